/*
 * Maps names to int identifiers, one public static final field per name, with no methods and no
 * instance state. Most fields get their number inline; eighteen are blank finals that the static
 * initializer at the end assigns, so they are set only when the class is initialized. The numbers
 * rise by one per field in declaration order from 2131165484, with a single jump of 100 before the
 * picker fields, so no two fields share a value.
 */
package app.ui.resources;

/**
 * Resource ID constants.
 */
public final class DimenResIds {

  /**
   * Start of the run: each field below is one above the field before it, so
   * lb_action_2_lines_height is 2131165484 + 1 = 2131165485. Inline values like this are
   * compile-time constants, which javac copies into every class that reads them. A renumbered
   * field reaches those classes only when they are recompiled, and inserting a field in the middle
   * would shift every later number.
   */
  public static final int lb_action_1_line_height = 2131165484;
  public static final int lb_action_2_lines_height = 2131165485;
  public static final int lb_action_button_corner_radius = 2131165486;
  public static final int lb_action_icon_margin = 2131165487;
  public static final int lb_action_padding_horizontal = 2131165488;
  public static final int lb_action_text_size = 2131165489;
  public static final int lb_action_with_icon_padding_end = 2131165490;
  public static final int lb_action_with_icon_padding_start = 2131165491;
  /**
   * The run carries straight across the change of name prefix: lb_action_with_icon_padding_start
   * ends the action names at 2131165491, and this field takes the next number, 2131165492.
   */
  public static final int lb_basic_card_content_text_size = 2131165492;
  public static final int lb_basic_card_info_badge_margin = 2131165493;
  public static final int lb_basic_card_info_badge_size = 2131165494;
  public static final int lb_basic_card_info_height = 2131165495;
  public static final int lb_basic_card_info_height_no_content = 2131165496;
  public static final int lb_basic_card_info_padding_bottom = 2131165497;
  public static final int lb_basic_card_info_padding_horizontal = 2131165498;
  public static final int lb_basic_card_info_padding_top = 2131165499;
  public static final int lb_basic_card_info_text_margin = 2131165500;
  public static final int lb_basic_card_main_height = 2131165501;
  public static final int lb_basic_card_main_width = 2131165502;
  public static final int lb_basic_card_title_text_size = 2131165503;
  public static final int lb_browse_expanded_row_no_hovercard_bottom_padding = 2131165504;
  public static final int lb_browse_expanded_selected_row_top_padding = 2131165505;
  public static final int lb_browse_header_description_text_size = 2131165506;
  public static final int lb_browse_header_fading_length = 2131165507;
  public static final int lb_browse_header_height = 2131165508;
  public static final int lb_browse_header_padding_end = 2131165509;
  /**
   * The int here is an identifier taken from the same run as its neighbours (2131165509 + 1), not
   * a length of time. The same holds for the scale field below.
   */
  public static final int lb_browse_header_select_duration = 2131165510;
  public static final int lb_browse_header_select_scale = 2131165511;
  public static final int lb_browse_header_text_size = 2131165512;
  public static final int lb_browse_headers_vertical_spacing = 2131165513;
  public static final int lb_browse_headers_width = 2131165514;
  /**
   * A z name still gets an ordinary sequence number, 2131165515, one above
   * lb_browse_headers_width. The field holds no depth itself.
   */
  public static final int lb_browse_headers_z = 2131165515;
  public static final int lb_browse_item_horizontal_spacing = 2131165516;
  public static final int lb_browse_item_vertical_spacing = 2131165517;
  public static final int lb_browse_padding_bottom = 2131165518;
  public static final int lb_browse_padding_end = 2131165519;
  public static final int lb_browse_padding_start = 2131165520;
  public static final int lb_browse_padding_top = 2131165521;
  public static final int lb_browse_row_hovercard_description_font_size = 2131165522;
  public static final int lb_browse_row_hovercard_max_width = 2131165523;
  public static final int lb_browse_row_hovercard_title_font_size = 2131165524;
  public static final int lb_browse_rows_fading_edge = 2131165525;
  public static final int lb_browse_rows_margin_start = 2131165526;
  public static final int lb_browse_rows_margin_top = 2131165527;
  public static final int lb_browse_section_header_text_size = 2131165528;
  public static final int lb_browse_selected_row_top_padding = 2131165529;
  public static final int lb_browse_title_height = 2131165530;
  public static final int lb_browse_title_icon_height = 2131165531;
  public static final int lb_browse_title_icon_max_width = 2131165532;
  public static final int lb_browse_title_text_size = 2131165533;
  public static final int lb_control_button_diameter = 2131165534;
  public static final int lb_control_button_height = 2131165535;
  public static final int lb_control_button_secondary_diameter = 2131165536;
  public static final int lb_control_button_secondary_height = 2131165537;
  public static final int lb_control_button_text_size = 2131165538;
  public static final int lb_control_icon_height = 2131165539;
  public static final int lb_control_icon_width = 2131165540;
  /**
   * The details fields start here and run unbroken from 2131165541 to
   * lb_details_v2_logo_max_height at 2131165583, one per field.
   */
  public static final int lb_details_cover_drawable_parallax_movement = 2131165541;
  public static final int lb_details_description_body_line_spacing = 2131165542;
  public static final int lb_details_description_body_text_size = 2131165543;
  public static final int lb_details_description_subtitle_text_size = 2131165544;
  public static final int lb_details_description_title_baseline = 2131165545;
  public static final int lb_details_description_title_line_spacing = 2131165546;
  public static final int lb_details_description_title_padding_adjust_bottom = 2131165547;
  public static final int lb_details_description_title_padding_adjust_top = 2131165548;
  public static final int lb_details_description_title_resized_text_size = 2131165549;
  public static final int lb_details_description_title_text_size = 2131165550;
  public static final int lb_details_description_under_subtitle_baseline_margin = 2131165551;
  public static final int lb_details_description_under_title_baseline_margin = 2131165552;
  public static final int lb_details_overview_action_items_spacing = 2131165553;
  public static final int lb_details_overview_action_select_duration = 2131165554;
  public static final int lb_details_overview_actions_fade_size = 2131165555;
  public static final int lb_details_overview_actions_height = 2131165556;
  public static final int lb_details_overview_actions_padding_end = 2131165557;
  public static final int lb_details_overview_actions_padding_start = 2131165558;
  public static final int lb_details_overview_description_margin_bottom = 2131165559;
  public static final int lb_details_overview_description_margin_end = 2131165560;
  public static final int lb_details_overview_description_margin_start = 2131165561;
  public static final int lb_details_overview_description_margin_top = 2131165562;
  public static final int lb_details_overview_height_large = 2131165563;
  public static final int lb_details_overview_height_small = 2131165564;
  public static final int lb_details_overview_image_margin_horizontal = 2131165565;
  public static final int lb_details_overview_image_margin_vertical = 2131165566;
  public static final int lb_details_overview_margin_bottom = 2131165567;
  public static final int lb_details_overview_margin_end = 2131165568;
  public static final int lb_details_overview_margin_start = 2131165569;
  /**
   * Another z name given the next sequence number, 2131165570. Reading this constant yields only
   * the identifier.
   */
  public static final int lb_details_overview_z = 2131165570;
  public static final int lb_details_rows_align_top = 2131165571;
  public static final int lb_details_v2_actions_height = 2131165572;
  public static final int lb_details_v2_align_pos_for_actions = 2131165573;
  public static final int lb_details_v2_align_pos_for_description = 2131165574;
  public static final int lb_details_v2_blank_height = 2131165575;
  public static final int lb_details_v2_card_height = 2131165576;
  public static final int lb_details_v2_description_margin_end = 2131165577;
  public static final int lb_details_v2_description_margin_start = 2131165578;
  public static final int lb_details_v2_description_margin_top = 2131165579;
  public static final int lb_details_v2_left = 2131165580;
  public static final int lb_details_v2_logo_margin_start = 2131165581;
  public static final int lb_details_v2_logo_max_height = 2131165582;
  public static final int lb_details_v2_logo_max_width = 2131165583;
  public static final int lb_error_image_max_height = 2131165584;
  public static final int lb_error_message_max_width = 2131165585;
  public static final int lb_error_message_text_size = 2131165586;
  public static final int lb_error_under_image_baseline_margin = 2131165587;
  public static final int lb_error_under_message_baseline_margin = 2131165588;
  public static final int lb_guidedactions_elevation = 2131165589;
  public static final int lb_guidedactions_item_bottom_padding = 2131165590;
  public static final int lb_guidedactions_item_checkmark_diameter = 2131165591;
  public static final int lb_guidedactions_item_delimiter_padding = 2131165592;
  public static final int lb_guidedactions_item_description_font_size = 2131165593;
  /**
   * The alpha names in this block are identifiers as well, counted on from 2131165593. Their
   * opacities are not stored in this class.
   */
  public static final int lb_guidedactions_item_disabled_chevron_alpha = 2131165594;
  public static final int lb_guidedactions_item_disabled_description_text_alpha = 2131165595;
  public static final int lb_guidedactions_item_disabled_text_alpha = 2131165596;
  public static final int lb_guidedactions_item_enabled_chevron_alpha = 2131165597;
  public static final int lb_guidedactions_item_end_padding = 2131165598;
  public static final int lb_guidedactions_item_icon_height = 2131165599;
  public static final int lb_guidedactions_item_icon_width = 2131165600;
  public static final int lb_guidedactions_item_space_between_title_and_description = 2131165601;
  public static final int lb_guidedactions_item_start_padding = 2131165602;
  public static final int lb_guidedactions_item_text_width = 2131165603;
  public static final int lb_guidedactions_item_text_width_no_icon = 2131165604;
  public static final int lb_guidedactions_item_title_font_size = 2131165605;
  public static final int lb_guidedactions_item_top_padding = 2131165606;
  public static final int lb_guidedactions_item_unselected_description_text_alpha = 2131165607;
  public static final int lb_guidedactions_item_unselected_text_alpha = 2131165608;
  public static final int lb_guidedactions_list_padding_end = 2131165609;
  public static final int lb_guidedactions_list_padding_start = 2131165610;
  public static final int lb_guidedactions_list_vertical_spacing = 2131165611;
  public static final int lb_guidedactions_section_shadow_width = 2131165612;
  public static final int lb_guidedactions_sublist_bottom_margin = 2131165613;
  public static final int lb_guidedactions_sublist_padding_bottom = 2131165614;
  public static final int lb_guidedactions_sublist_padding_top = 2131165615;
  public static final int lb_guidedactions_vertical_padding = 2131165616;
  /**
   * A weight name with a sequential identifier, 2131165617. The two fields after it take
   * 2131165618 and 2131165619 in turn.
   */
  public static final int lb_guidedactions_width_weight = 2131165617;
  public static final int lb_guidedactions_width_weight_two_panels = 2131165618;
  public static final int lb_guidedbuttonactions_width_weight = 2131165619;
  public static final int lb_guidedstep_height_weight = 2131165620;
  public static final int lb_guidedstep_height_weight_translucent = 2131165621;
  public static final int lb_guidedstep_keyline = 2131165622;
  public static final int lb_guidedstep_slide_ime_distance = 2131165623;
  public static final int lb_list_row_height = 2131165624;
  /**
   * The three shadow z identifiers run 2131165625, 2131165626 and 2131165627, in the order
   * details, focused, normal.
   */
  public static final int lb_material_shadow_details_z = 2131165625;
  public static final int lb_material_shadow_focused_z = 2131165626;
  public static final int lb_material_shadow_normal_z = 2131165627;
  public static final int lb_onboarding_content_margin_bottom = 2131165628;
  public static final int lb_onboarding_content_margin_top = 2131165629;
  public static final int lb_onboarding_content_width = 2131165630;
  public static final int lb_onboarding_header_height = 2131165631;
  public static final int lb_onboarding_header_margin_top = 2131165632;
  public static final int lb_onboarding_navigation_height = 2131165633;
  public static final int lb_onboarding_start_button_height = 2131165634;
  public static final int lb_onboarding_start_button_margin_bottom = 2131165635;
  public static final int lb_onboarding_start_button_translation_offset = 2131165636;
  /**
   * This is the first of six blank finals, arrow_gap through dot_radius, that the static
   * initializer sets to 2131165637 through 2131165642. Those are the slots between
   * lb_onboarding_start_button_translation_offset (2131165636) and
   * lb_playback_controls_card_height (2131165643). Because they are not constant expressions, they
   * cannot be switch case labels or annotation values, and a read from another class is a field
   * access at run time.
   */
  public static final int lb_page_indicator_arrow_gap;
  public static final int lb_page_indicator_arrow_radius;
  public static final int lb_page_indicator_arrow_shadow_offset;
  public static final int lb_page_indicator_arrow_shadow_radius;
  public static final int lb_page_indicator_dot_gap;
  public static final int lb_page_indicator_dot_radius;
  /**
   * Inline numbering resumes at 2131165643, seven above the last inline value, 2131165636. The six
   * blank fields above take the numbers in between.
   */
  public static final int lb_playback_controls_card_height = 2131165643;
  public static final int lb_playback_controls_child_margin_bigger = 2131165644;
  public static final int lb_playback_controls_child_margin_biggest = 2131165645;
  public static final int lb_playback_controls_child_margin_default = 2131165646;
  public static final int lb_playback_controls_margin_bottom = 2131165647;
  public static final int lb_playback_controls_margin_end = 2131165648;
  public static final int lb_playback_controls_margin_start = 2131165649;
  public static final int lb_playback_controls_padding_bottom = 2131165650;
  public static final int lb_playback_controls_time_text_size = 2131165651;
  public static final int lb_playback_controls_z = 2131165652;
  public static final int lb_playback_current_time_margin_start = 2131165653;
  public static final int lb_playback_description_margin_end = 2131165654;
  public static final int lb_playback_description_margin_start = 2131165655;
  public static final int lb_playback_description_margin_top = 2131165656;
  public static final int lb_playback_major_fade_translate_y = 2131165657;
  public static final int lb_playback_media_item_radio_icon_size = 2131165658;
  public static final int lb_playback_media_radio_width_with_padding = 2131165659;
  public static final int lb_playback_media_row_details_selector_width = 2131165660;
  public static final int lb_playback_media_row_horizontal_padding = 2131165661;
  public static final int lb_playback_media_row_radio_selector_width = 2131165662;
  public static final int lb_playback_media_row_selector_round_rect_radius = 2131165663;
  public static final int lb_playback_media_row_separator_height = 2131165664;
  public static final int lb_playback_minor_fade_translate_y = 2131165665;
  public static final int lb_playback_now_playing_bar_height = 2131165666;
  public static final int lb_playback_now_playing_bar_left_margin = 2131165667;
  public static final int lb_playback_now_playing_bar_margin = 2131165668;
  public static final int lb_playback_now_playing_bar_top_margin = 2131165669;
  public static final int lb_playback_now_playing_bar_width = 2131165670;
  public static final int lb_playback_now_playing_view_size = 2131165671;
  public static final int lb_playback_other_rows_center_to_bottom = 2131165672;
  public static final int lb_playback_play_icon_size = 2131165673;
  public static final int lb_playback_time_padding_top = 2131165674;
  public static final int lb_playback_total_time_margin_end = 2131165675;
  public static final int lb_playback_transport_control_info_margin_bottom = 2131165676;
  public static final int lb_playback_transport_control_row_padding_bottom = 2131165677;
  public static final int lb_playback_transport_controlbar_margin_start = 2131165678;
  /**
   * The hero thumbs height and width get 2131165679 and 2131165680 in the static initializer. The
   * inline neighbours, 2131165678 and 2131165681, leave exactly those two numbers free.
   */
  public static final int lb_playback_transport_hero_thumbs_height;
  public static final int lb_playback_transport_hero_thumbs_width;
  public static final int lb_playback_transport_image_height = 2131165681;
  public static final int lb_playback_transport_image_margin_end = 2131165682;
  /**
   * These three blank finals receive 2131165683, 2131165684 and 2131165685 from the static
   * initializer. That fills the space between lb_playback_transport_image_margin_end (2131165682)
   * and lb_playback_transport_progressbar_height (2131165686).
   */
  public static final int lb_playback_transport_progressbar_active_bar_height;
  public static final int lb_playback_transport_progressbar_active_radius;
  public static final int lb_playback_transport_progressbar_bar_height;
  public static final int lb_playback_transport_progressbar_height = 2131165686;
  public static final int lb_playback_transport_thumbs_bottom_margin = 2131165687;
  /**
   * The static initializer gives these three thumbs fields 2131165688 to 2131165690. They sit
   * between lb_playback_transport_thumbs_bottom_margin (2131165687) and
   * lb_playback_transport_time_margin (2131165691).
   */
  public static final int lb_playback_transport_thumbs_height;
  public static final int lb_playback_transport_thumbs_margin;
  public static final int lb_playback_transport_thumbs_width;
  public static final int lb_playback_transport_time_margin = 2131165691;
  public static final int lb_playback_transport_time_margin_top = 2131165692;
  public static final int lb_rounded_rect_corner_radius = 2131165693;
  public static final int lb_search_bar_edit_text_margin_start = 2131165694;
  /**
   * The only blank final in the search bar group gets 2131165695, between 2131165694 above and
   * 2131165696 below.
   */
  public static final int lb_search_bar_height;
  public static final int lb_search_bar_hint_margin_start = 2131165696;
  public static final int lb_search_bar_icon_height = 2131165697;
  public static final int lb_search_bar_icon_margin_start = 2131165698;
  public static final int lb_search_bar_icon_width = 2131165699;
  public static final int lb_search_bar_inner_margin_bottom = 2131165700;
  public static final int lb_search_bar_inner_margin_top = 2131165701;
  public static final int lb_search_bar_items_height = 2131165702;
  public static final int lb_search_bar_items_layout_margin_top = 2131165703;
  public static final int lb_search_bar_items_margin_start = 2131165704;
  public static final int lb_search_bar_items_width = 2131165705;
  public static final int lb_search_bar_padding_start = 2131165706;
  public static final int lb_search_bar_padding_top = 2131165707;
  public static final int lb_search_bar_speech_orb_margin_start = 2131165708;
  public static final int lb_search_bar_speech_orb_size = 2131165709;
  public static final int lb_search_bar_text_size = 2131165710;
  public static final int lb_search_bar_unfocused_text_size = 2131165711;
  public static final int lb_search_browse_row_padding_start = 2131165712;
  public static final int lb_search_browse_rows_align_top = 2131165713;
  /**
   * This field gets 2131165714 from the static initializer, the single free number between
   * lb_search_browse_rows_align_top (2131165713) and lb_search_orb_margin_bottom (2131165715).
   */
  public static final int lb_search_orb_focused_z;
  public static final int lb_search_orb_margin_bottom = 2131165715;
  public static final int lb_search_orb_margin_end = 2131165716;
  public static final int lb_search_orb_margin_start = 2131165717;
  public static final int lb_search_orb_margin_top = 2131165718;
  public static final int lb_search_orb_size = 2131165719;
  /**
   * This field gets 2131165720 from the static initializer, between lb_search_orb_size
   * (2131165719) and the next field (2131165721).
   */
  public static final int lb_search_orb_unfocused_z;
  /**
   * This field ends the unbroken run. 2131165721 - 2131165484 = 237, one step for each of the 237
   * fields after lb_action_1_line_height.
   */
  public static final int lb_vertical_grid_padding_bottom = 2131165721;
  /**
   * The numbers jump from 2131165721 to 2131165821, a gap of 100 that no field in this class
   * fills. Code that treats the values as one contiguous range from the first field to the last
   * would land on numbers that have no name here.
   */
  public static final int picker_column_horizontal_padding = 2131165821;
  /**
   * This blank final gets 2131165822 from the static initializer, between 2131165821 and
   * 2131165823. It is the only static-initializer value after the gap.
   */
  public static final int picker_item_height;
  public static final int picker_item_spacing = 2131165823;
  public static final int picker_separator_horizontal_padding = 2131165824;
  /**
   * Highest number in the class, 2131165825, four above the first field after the gap.
   */
  public static final int pinpicker_text_size = 2131165825;

  static {
    // Runs once when the class is initialized, before any of the eighteen blank finals can be
    // read. Each blank final must be assigned exactly once in this block, or the class does not
    // compile. None of the assignments reads another field, so their order does not change any
    // value.
    lb_page_indicator_arrow_gap = 2131165637;
    lb_page_indicator_arrow_radius = 2131165638;
    lb_page_indicator_arrow_shadow_offset = 2131165639;
    lb_page_indicator_arrow_shadow_radius = 2131165640;
    lb_page_indicator_dot_gap = 2131165641;
    lb_page_indicator_dot_radius = 2131165642;
    // The values here rise in the same order as the fields are declared. Each one equals the
    // number its declaration slot would carry in the inline run.
    lb_playback_transport_hero_thumbs_height = 2131165679;
    lb_playback_transport_hero_thumbs_width = 2131165680;
    lb_playback_transport_progressbar_active_bar_height = 2131165683;
    lb_playback_transport_progressbar_active_radius = 2131165684;
    lb_playback_transport_progressbar_bar_height = 2131165685;
    lb_playback_transport_thumbs_height = 2131165688;
    lb_playback_transport_thumbs_margin = 2131165689;
    lb_playback_transport_thumbs_width = 2131165690;
    lb_search_bar_height = 2131165695;
    lb_search_orb_focused_z = 2131165714;
    lb_search_orb_unfocused_z = 2131165720;
    picker_item_height = 2131165822;
  }
}
