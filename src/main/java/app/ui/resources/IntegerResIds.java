/*
 * Maps ten names to int identifiers, numbered 2131296256 to 2131296265 in declaration order. The
 * two search zoom fields are blank finals that the static initializer assigns.
 */
package app.ui.resources;

/**
 * Resource ID constants.
 */
public final class IntegerResIds {

  public static final int lb_browse_header_unselect_alpha = 2131296256;
  public static final int lb_browse_rows_scale = 2131296257;
  public static final int lb_focus_zoom_factor_large = 2131296258;
  public static final int lb_focus_zoom_factor_medium = 2131296259;
  public static final int lb_focus_zoom_factor_small = 2131296260;
  public static final int lb_focus_zoom_factor_xsmall = 2131296261;
  /**
   * Receives 2131296262 in the static initializer, so it is not a compile-time constant.
   */
  public static final int lb_search_bar_speech_orb_max_level_zoom;
  public static final int lb_search_orb_focused_zoom;
  public static final int lb_view_active_level = 2131296264;
  public static final int lb_view_dimmed_level = 2131296265;

  static {
    lb_search_bar_speech_orb_max_level_zoom = 2131296262;
    lb_search_orb_focused_zoom = 2131296263;
  }
}
