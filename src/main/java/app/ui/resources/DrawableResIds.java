/*
 * Maps 50 names to int identifiers, numbered 2131231080 to 2131231129 by one per field in
 * declaration order with no gaps. All of them lie above every number in DimenResIds. Six fields
 * are blank finals that the static initializer fills in, and the rest are inline compile-time
 * constants.
 */
package app.ui.resources;

/**
 * Resource ID constants.
 */
public final class DrawableResIds {

  public static final int lb_action_bg = 2131231080;
  public static final int lb_action_bg_focused = 2131231081;
  public static final int lb_background = 2131231082;
  public static final int lb_card_foreground = 2131231083;
  public static final int lb_card_shadow_focused = 2131231084;
  public static final int lb_card_shadow_normal = 2131231085;
  public static final int lb_control_button_primary = 2131231086;
  public static final int lb_control_button_secondary = 2131231087;
  public static final int lb_headers_right_fading = 2131231088;
  public static final int lb_ic_actions_right_arrow = 2131231089;
  public static final int lb_ic_cc = 2131231090;
  public static final int lb_ic_fast_forward = 2131231091;
  public static final int lb_ic_fast_rewind = 2131231092;
  public static final int lb_ic_guidedactions_item_chevron = 2131231093;
  public static final int lb_ic_hq = 2131231094;
  /**
   * This is a blank final, so it is not a constant expression. The static initializer gives it
   * 2131231095, the number between lb_ic_hq (2131231094) and lb_ic_loop (2131231096).
   */
  public static final int lb_ic_in_app_search;
  public static final int lb_ic_loop = 2131231096;
  public static final int lb_ic_loop_one = 2131231097;
  public static final int lb_ic_more = 2131231098;
  public static final int lb_ic_nav_arrow;
  public static final int lb_ic_pause = 2131231100;
  public static final int lb_ic_pip = 2131231101;
  public static final int lb_ic_play = 2131231102;
  public static final int lb_ic_play_fit = 2131231103;
  public static final int lb_ic_playback_loop = 2131231104;
  public static final int lb_ic_replay = 2131231105;
  public static final int lb_ic_sad_cloud = 2131231106;
  /**
   * The two mic fields receive 2131231107 and 2131231108 in the static initializer, after
   * lb_ic_sad_cloud at 2131231106.
   */
  public static final int lb_ic_search_mic;
  public static final int lb_ic_search_mic_out;
  public static final int lb_ic_shuffle = 2131231109;
  public static final int lb_ic_skip_next = 2131231110;
  public static final int lb_ic_skip_previous = 2131231111;
  public static final int lb_ic_stop = 2131231112;
  public static final int lb_ic_thumb_down = 2131231113;
  public static final int lb_ic_thumb_down_outline = 2131231114;
  public static final int lb_ic_thumb_up = 2131231115;
  public static final int lb_ic_thumb_up_outline = 2131231116;
  public static final int lb_in_app_search_bg = 2131231117;
  public static final int lb_in_app_search_shadow_focused = 2131231118;
  public static final int lb_in_app_search_shadow_normal = 2131231119;
  public static final int lb_onboarding_start_button_background = 2131231120;
  public static final int lb_playback_now_playing_bar = 2131231121;
  public static final int lb_playback_progress_bar = 2131231122;
  public static final int lb_search_orb = 2131231123;
  public static final int lb_selectable_item_rounded_rect = 2131231124;
  public static final int lb_speech_orb = 2131231125;
  /**
   * The two dot fields alternate with inline ones: one gets 2131231126 and two gets 2131231128,
   * each just below its small variant.
   */
  public static final int lb_text_dot_one;
  public static final int lb_text_dot_one_small = 2131231127;
  public static final int lb_text_dot_two;
  public static final int lb_text_dot_two_small = 2131231129;

  static {
    // Runs once at class initialization and assigns each of the six blank finals exactly once.
    // Every value fits its declaration slot in the ascending run.
    lb_ic_in_app_search = 2131231095;
    lb_ic_nav_arrow = 2131231099;
    lb_ic_search_mic = 2131231107;
    lb_ic_search_mic_out = 2131231108;
    lb_text_dot_one = 2131231126;
    lb_text_dot_two = 2131231128;
  }
}
