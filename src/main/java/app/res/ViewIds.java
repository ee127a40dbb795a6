/*
 * Maps names to fixed int identifiers, one public static final int per name, with no methods and
 * no mutable state. Most fields carry their value in the declaration, which makes them
 * compile-time constants that javac copies into every class reading them, so reading them never
 * initializes this class. The rest are blank finals given their values in the static block at the
 * end, and reading one of those runs class initialization once. The values rise together with the
 * names sorted by character code, with gaps between some neighbours.
 */
package app.res;

/**
 * Declared final so it cannot be subclassed; with no explicit constructor Java supplies a public
 * no-argument one, but every member is static, so an instance carries nothing.
 */
public final class ViewIds {
    /**
     * This is the smallest value in the table, 2131361803, and wrap_content holds the largest,
     * 2131362621; both stay below Integer.MAX_VALUE, 2147483647, so every id here is positive.
     */
    public static final int accessibility_action_clickable_span = 2131361803;
    /**
     * The custom action ids follow the string order of their names, not the numeric order of their
     * suffixes: _0 is 2131361804 and _1 is 2131361805, then _10 to _19 take 2131361806 to
     * 2131361815 before _2 lands on 2131361816. Adding n to accessibility_custom_action_0
     * therefore gives action n only for n of 0 or 1; for n = 2 it gives 2131361806, the value of
     * _10.
     */
    public static final int accessibility_custom_action_0 = 2131361804;
    public static final int accessibility_custom_action_1 = 2131361805;
    public static final int accessibility_custom_action_10 = 2131361806;
    public static final int accessibility_custom_action_11 = 2131361807;
    public static final int accessibility_custom_action_12 = 2131361808;
    public static final int accessibility_custom_action_13 = 2131361809;
    public static final int accessibility_custom_action_14 = 2131361810;
    public static final int accessibility_custom_action_15 = 2131361811;
    public static final int accessibility_custom_action_16 = 2131361812;
    public static final int accessibility_custom_action_17 = 2131361813;
    public static final int accessibility_custom_action_18 = 2131361814;
    public static final int accessibility_custom_action_19 = 2131361815;
    public static final int accessibility_custom_action_2 = 2131361816;
    public static final int accessibility_custom_action_20 = 2131361817;
    public static final int accessibility_custom_action_21 = 2131361818;
    public static final int accessibility_custom_action_22 = 2131361819;
    public static final int accessibility_custom_action_23 = 2131361820;
    public static final int accessibility_custom_action_24 = 2131361821;
    public static final int accessibility_custom_action_25 = 2131361822;
    public static final int accessibility_custom_action_26 = 2131361823;
    public static final int accessibility_custom_action_27 = 2131361824;
    public static final int accessibility_custom_action_28 = 2131361825;
    public static final int accessibility_custom_action_29 = 2131361826;
    /**
     * _3 at 2131361827 sits right after _29 at 2131361826, and _30, _31 and then _4 through _9
     * continue the same string ordering up to 2131361835.
     */
    public static final int accessibility_custom_action_3 = 2131361827;
    public static final int accessibility_custom_action_30 = 2131361828;
    public static final int accessibility_custom_action_31 = 2131361829;
    public static final int accessibility_custom_action_4 = 2131361830;
    public static final int accessibility_custom_action_5 = 2131361831;
    public static final int accessibility_custom_action_6 = 2131361832;
    public static final int accessibility_custom_action_7 = 2131361833;
    public static final int accessibility_custom_action_8 = 2131361834;
    public static final int accessibility_custom_action_9 = 2131361835;
    /**
     * Values jump here from 2131361835 to 2131361838, and again from action_divider at 2131361847
     * to action_image at 2131361851, so neighbouring names do not always differ by one.
     */
    public static final int action_bar = 2131361838;
    public static final int action_bar_activity_content = 2131361839;
    public static final int action_bar_container = 2131361840;
    public static final int action_bar_root = 2131361841;
    public static final int action_bar_spinner = 2131361842;
    public static final int action_bar_subtitle = 2131361843;
    public static final int action_bar_title = 2131361844;
    public static final int action_container = 2131361845;
    public static final int action_context_bar = 2131361846;
    public static final int action_divider = 2131361847;
    public static final int action_image = 2131361851;
    public static final int action_menu_divider = 2131361852;
    public static final int action_menu_presenter = 2131361853;
    public static final int action_mode_bar = 2131361854;
    public static final int action_mode_bar_stub = 2131361855;
    public static final int action_mode_close_button = 2131361856;
    public static final int action_text = 2131361857;
    public static final int actions = 2131361858;
    public static final int activity_chooser_view_content = 2131361860;
    public static final int add = 2131361879;
    /**
     * alertTitle at 2131361880 follows add at 2131361879 because names sort by character code,
     * letter by letter.
     */
    public static final int alertTitle = 2131361880;
    public static final int alignBounds = 2131361881;
    public static final int alignMargins = 2131361882;
    public static final int async = 2131361885;
    /**
     * First blank final: it has no initializer here and gets 2131361898 in the static block, which
     * still puts it between async at 2131361885 and blocking at 2131361899. Not being a constant
     * expression, it cannot serve as a switch case label, whereas blocking can.
     */
    public static final int bg_view;
    /**
     * Changing a constant's value requires recompiling every class that reads it, because javac
     * copied the old number into them; a changed blank final is picked up at run time without
     * that.
     */
    public static final int blocking = 2131361899;
    public static final int bottom = 2131361900;
    public static final int bottom_text = 2131361902;
    /**
     * The four bringt_ ids are consecutive, 2131361903 to 2131361906, in the order add, dec,
     * seek_bar, seek_indicate.
     */
    public static final int bringt_add = 2131361903;
    public static final int bringt_dec = 2131361904;
    public static final int bringt_seek_bar = 2131361905;
    public static final int bringt_seek_indicate = 2131361906;
    public static final int button = 2131361930;
    public static final int button1 = 2131361931;
    public static final int button2 = 2131361932;
    public static final int button3 = 2131361933;
    /**
     * buttonPanel at 2131361934 lies between button3 and button_center because an upper-case
     * letter has a lower character code than an underscore.
     */
    public static final int buttonPanel = 2131361934;
    public static final int button_center = 2131361935;
    public static final int button_layout = 2131361936;
    public static final int button_left = 2131361937;
    public static final int button_name = 2131361938;
    public static final int button_parent = 2131361939;
    public static final int button_right = 2131361940;
    public static final int button_scroll_parent = 2131361941;
    /**
     * These three camera_ entries are blank finals assigned 2131361945, 2131361946 and 2131361947
     * in the static block, filling the slots just below camera_keyboard_bt_0.
     */
    public static final int camera_control_direction_tips_view;
    public static final int camera_float_confirm;
    public static final int camera_float_info;
    /**
     * The ten key ids form one unbroken run from 2131361948 for bt_0 to 2131361957 for bt_9, so
     * bt_0 plus a digit d equals bt_d; for d = 7 that is 2131361955. A new name sorting among them
     * would split that run.
     */
    public static final int camera_keyboard_bt_0 = 2131361948;
    public static final int camera_keyboard_bt_1 = 2131361949;
    public static final int camera_keyboard_bt_2 = 2131361950;
    public static final int camera_keyboard_bt_3 = 2131361951;
    public static final int camera_keyboard_bt_4 = 2131361952;
    public static final int camera_keyboard_bt_5 = 2131361953;
    public static final int camera_keyboard_bt_6 = 2131361954;
    public static final int camera_keyboard_bt_7 = 2131361955;
    public static final int camera_keyboard_bt_8 = 2131361956;
    public static final int camera_keyboard_bt_9 = 2131361957;
    /**
     * iv_del and iv_wipe, 2131361958 and 2131361959, sort after the digit keys because 'i' follows
     * 'b', and tv1 to tv4 continue at 2131361960 to 2131361963.
     */
    public static final int camera_keyboard_iv_del = 2131361958;
    public static final int camera_keyboard_iv_wipe = 2131361959;
    public static final int camera_keyboard_tv1 = 2131361960;
    public static final int camera_keyboard_tv2 = 2131361961;
    public static final int camera_keyboard_tv3 = 2131361962;
    public static final int camera_keyboard_tv4 = 2131361963;
    public static final int camera_loading = 2131361964;
    /**
     * Gets 2131361965 in the static block, and no field holds 2131361966 before cancel_btn at
     * 2131361967.
     */
    public static final int camera_name;
    public static final int cancel_btn = 2131361967;
    public static final int card_head = 2131361968;
    public static final int card_item_divider = 2131361969;
    public static final int card_item_parent = 2131361970;
    public static final int card_mask = 2131361971;
    public static final int card_to_animate = 2131361972;
    public static final int checkbox = 2131361978;
    public static final int checked = 2131361979;
    public static final int chronometer = 2131361980;
    public static final int circle_pad = 2131361982;
    public static final int clamp = 2131361983;
    /**
     * close_content and container are blank finals, 2131361986 and 2131361993, while content just
     * after them is a constant, 2131361996; a switch over the three compiles only with content as
     * a case label.
     */
    public static final int close_content;
    public static final int container;
    public static final int content = 2131361996;
    public static final int contentPanel = 2131361998;
    public static final int content_wrapper = 2131362003;
    /**
     * controlView at 2131362004 and control_view at 2131362018 differ only in case and separator
     * yet hold different values, so the wrong spelling silently reads another id.
     */
    public static final int controlView = 2131362004;
    public static final int control_bright_indicate = 2131362006;
    public static final int control_button_container = 2131362007;
    public static final int control_button_top = 2131362008;
    public static final int control_colorpicker = 2131362009;
    public static final int control_colorpointer = 2131362010;
    public static final int control_guide_image = 2131362011;
    public static final int control_root = 2131362012;
    public static final int control_top_colorsunshine = 2131362013;
    public static final int control_top_flow = 2131362014;
    public static final int control_top_flow_layout = 2131362015;
    public static final int control_top_flow_pointer = 2131362016;
    public static final int control_top_flow_seekbar = 2131362017;
    public static final int control_view = 2131362018;
    /**
     * Assigned 2131362023 in the static block, between control_view at 2131362018 and custom at
     * 2131362025.
     */
    public static final int cover;
    public static final int custom = 2131362025;
    public static final int customPanel = 2131362026;
    public static final int decor_content_parent = 2131362027;
    public static final int default_activity_button = 2131362028;
    public static final int desc = 2131362029;
    public static final int description = 2131362030;
    public static final int determinate_progress = 2131362049;
    /**
     * deviceTitle at 2131362050 sorts before device_name at 2131362055 because 'T' has a lower
     * character code than '_'; both are set in the static block, unlike device_name_divider at
     * 2131362056.
     */
    public static final int deviceTitle;
    public static final int device_name;
    public static final int device_name_divider = 2131362056;
    public static final int device_status_info;
    public static final int device_update_info;
    public static final int dialog_button = 2131362063;
    public static final int dialog_container = 2131362064;
    public static final int divide_line = 2131362069;
    public static final int divider = 2131362070;
    public static final int download_progress = 2131362071;
    public static final int dpb_enter_device = 2131362072;
    public static final int edit_query = 2131362074;
    public static final int empty_view = 2131362075;
    public static final int end = 2131362076;
    public static final int enter_device_bt = 2131362079;
    public static final int enter_device_divider = 2131362080;
    public static final int enter_device_layout = 2131362081;
    public static final int error_info = 2131362083;
    /**
     * Set to 2131362084 in the static block, one above error_info, which is declared as a constant
     * at 2131362083.
     */
    public static final int error_info_layout;
    public static final int expand_activities_button = 2131362085;
    public static final int expanded_menu = 2131362086;
    public static final int first = 2131362093;
    public static final int fl_root = 2131362095;
    /**
     * float_click_mask and float_edit_view, 2131362096 and 2131362097, are blank finals; the first
     * read of either runs the whole static block, assigning every blank final in this class before
     * the value is returned.
     */
    public static final int float_click_mask;
    public static final int float_edit_view;
    public static final int focus_bg = 2131362098;
    public static final int forever = 2131362100;
    public static final int fragment_container_view_tag = 2131362102;
    public static final int glide_custom_view_target_tag = 2131362103;
    public static final int group_divider = 2131362106;
    public static final int home = 2131362134;
    /**
     * Blank final at 2131362139, between home at 2131362134 and horizontal at 2131362147.
     */
    public static final int home_name;
    public static final int horizontal = 2131362147;
    public static final int icon = 2131362149;
    public static final int icon_container = 2131362150;
    /**
     * icon_down at 2131362151 and icon_top at 2131362158 are blank finals interleaved with the
     * constants of the icon group, which spans 2131362149 to 2131362159.
     */
    public static final int icon_down;
    public static final int icon_group = 2131362152;
    public static final int icon_static = 2131362157;
    public static final int icon_top;
    public static final int icon_video = 2131362159;
    public static final int image = 2131362161;
    /**
     * image_1 to image_6 run contiguously from 2131362162 to 2131362167, as do item_1 to item_6
     * from 2131362182 and text_1 to text_6 from 2131362523; in each set index i maps to the _1
     * value plus i minus 1, so item_4 is 2131362182 + 3 = 2131362185.
     */
    public static final int image_1 = 2131362162;
    public static final int image_2 = 2131362163;
    public static final int image_3 = 2131362164;
    public static final int image_4 = 2131362165;
    public static final int image_5 = 2131362166;
    public static final int image_6 = 2131362167;
    public static final int indeterminate_progress = 2131362171;
    public static final int info = 2131362172;
    public static final int input_text = 2131362178;
    public static final int italic = 2131362180;
    public static final int item_1 = 2131362182;
    public static final int item_2 = 2131362183;
    public static final int item_3 = 2131362184;
    public static final int item_4 = 2131362185;
    public static final int item_5 = 2131362186;
    public static final int item_6 = 2131362187;
    public static final int item_touch_helper_previous_elevation = 2131362194;
    /**
     * ivConnectRetry and ivConnectRetryImageView take 2131362196 and 2131362197, sorting before
     * iv_bar_bg at 2131362198 since 'C' precedes '_'.
     */
    public static final int ivConnectRetry;
    public static final int ivConnectRetryImageView;
    public static final int iv_bar_bg = 2131362198;
    public static final int iv_close_report = 2131362199;
    public static final int iv_report = 2131362209;
    public static final int iv_robot_bg = 2131362210;
    public static final int iv_robot_circle = 2131362211;
    public static final int iv_scroll_icon = 2131362212;
    /**
     * The layout_ blank finals get 2131362218 and then 2131362222 to 2131362226, interleaved with
     * the constants layout_bottom at 2131362219 and layout_content at 2131362221.
     */
    public static final int layout_all_camera;
    public static final int layout_bottom = 2131362219;
    public static final int layout_content = 2131362221;
    public static final int layout_controller;
    public static final int layout_direction;
    public static final int layout_float_window;
    public static final int layout_float_window_close;
    public static final int layout_move;
    public static final int layout_report = 2131362227;
    public static final int layout_title = 2131362228;
    public static final int led_warning = 2131362261;
    public static final int left = 2131362262;
    public static final int line = 2131362264;
    public static final int line1 = 2131362265;
    public static final int line3 = 2131362266;
    public static final int listMode = 2131362269;
    public static final int list_item = 2131362270;
    public static final int ll_bottom = 2131362276;
    public static final int ll_container = 2131362279;
    public static final int ll_content = 2131362281;
    public static final int ll_input = 2131362285;
    public static final int ll_key_board = 2131362287;
    public static final int ll_layout_bottom = 2131362288;
    /**
     * The seven ll_layout_ ids are consecutive, 2131362288 to 2131362294, ordered bottom,
     * bottomleft, bottomright, center, top, topleft, topright.
     */
    public static final int ll_layout_bottomleft = 2131362289;
    public static final int ll_layout_bottomright = 2131362290;
    public static final int ll_layout_center = 2131362291;
    public static final int ll_layout_top = 2131362292;
    public static final int ll_layout_topleft = 2131362293;
    public static final int ll_layout_topright = 2131362294;
    public static final int ll_left = 2131362295;
    public static final int ll_loading = 2131362296;
    public static final int ll_no_controller = 2131362297;
    public static final int ll_particle = 2131362299;
    public static final int ll_right = 2131362301;
    public static final int ll_root = 2131362302;
    public static final int ll_scroll_desc = 2131362305;
    public static final int ll_title_content = 2131362306;
    public static final int ll_top = 2131362307;
    /**
     * loading_anim and loading_progress, 2131362308 and 2131362309, sit directly below the
     * constant loading_title at 2131362310.
     */
    public static final int loading_anim;
    public static final int loading_progress;
    public static final int loading_title = 2131362310;
    public static final int main_root = 2131362317;
    public static final int menu_list_view;
    /**
     * The menu_quality_ ids follow name order, 2131362330 for auto through 2131362334 for
     * super_high, with high, low and normal in between, so comparing these values says nothing
     * about which quality is higher.
     */
    public static final int menu_quality_auto;
    public static final int menu_quality_high;
    public static final int menu_quality_low;
    public static final int menu_quality_normal;
    public static final int menu_quality_super_high;
    public static final int message = 2131362335;
    public static final int minus = 2131362337;
    public static final int mirror = 2131362347;
    /**
     * monitorLayout at 2131362351 and msg at 2131362353 are blank finals, while mirror at
     * 2131362347 and multiply at 2131362360 around them are constants.
     */
    public static final int monitorLayout;
    public static final int msg;
    public static final int multiply = 2131362360;
    public static final int none = 2131362366;
    public static final int normal = 2131362367;
    public static final int not_support = 2131362368;
    public static final int notification_background = 2131362369;
    public static final int notification_main_column = 2131362370;
    public static final int notification_main_column_container = 2131362371;
    public static final int off = 2131362372;
    public static final int on = 2131362373;
    public static final int parentPanel = 2131362389;
    public static final int partical_content = 2131362390;
    /**
     * pincodeStub, pincodeText and pincodeView take the consecutive values 2131362394 to
     * 2131362396, all set in the static block.
     */
    public static final int pincodeStub;
    public static final int pincodeText;
    public static final int pincodeView;
    public static final int play_button = 2131362397;
    public static final int play_view;
    public static final int plus = 2131362404;
    public static final int power_btn_wrapper = 2131362407;
    public static final int progress = 2131362410;
    public static final int progress_circular = 2131362412;
    public static final int progress_enter_device = 2131362413;
    public static final int progress_horizontal = 2131362414;
    public static final int progress_message = 2131362415;
    public static final int progress_number = 2131362416;
    public static final int progress_percent = 2131362417;
    public static final int progress_progress = 2131362418;
    public static final int progress_text = 2131362419;
    public static final int radio = 2131362421;
    public static final int recycler_view;
    public static final int repeat = 2131362424;
    public static final int retry_btn = 2131362426;
    /**
     * Blank final at 2131362427 while left is a constant at 2131362262, so a switch over the two
     * can use left as a case label but not right.
     */
    public static final int right;
    public static final int right_icon = 2131362429;
    public static final int right_side = 2131362430;
    /**
     * Gets 2131362434, sorting ahead of rl_item at 2131362436 under the same
     * capital-before-underscore rule.
     */
    public static final int rlRetry;
    public static final int rl_item = 2131362436;
    public static final int rl_partical_parent = 2131362437;
    public static final int rl_root = 2131362438;
    public static final int rl_title_root = 2131362439;
    public static final int screen = 2131362453;
    public static final int scrollIndicatorDown = 2131362454;
    public static final int scrollIndicatorUp = 2131362455;
    public static final int scrollView = 2131362456;
    public static final int search_badge = 2131362457;
    public static final int search_bar = 2131362458;
    public static final int search_button = 2131362459;
    public static final int search_close_btn = 2131362460;
    public static final int search_edit_frame = 2131362461;
    public static final int search_go_btn = 2131362462;
    public static final int search_mag_icon = 2131362463;
    public static final int search_plate = 2131362465;
    public static final int search_src_text = 2131362466;
    public static final int search_voice_btn = 2131362467;
    public static final int second = 2131362468;
    public static final int seek_layout = 2131362470;
    public static final int seekbar = 2131362471;
    public static final int select_dialog_listview = 2131362472;
    public static final int select_icon = 2131362473;
    public static final int shift_chooser = 2131362477;
    public static final int shift_chooser_layout = 2131362478;
    public static final int shortcut = 2131362479;
    public static final int slide_btn = 2131362483;
    public static final int spacer = 2131362484;
    public static final int special_effects_controller_view_tag = 2131362485;
    public static final int split_action_bar = 2131362486;
    public static final int src_atop = 2131362489;
    public static final int src_in = 2131362490;
    public static final int src_over = 2131362491;
    public static final int start = 2131362493;
    /**
     * Blank final at 2131362497, between start at 2131362493 and submenuarrow at 2131362498.
     */
    public static final int stub_view;
    public static final int submenuarrow = 2131362498;
    public static final int submit_area = 2131362499;
    public static final int tabMode = 2131362502;
    /**
     * The tag_ ids run from 2131362504 to 2131362517 with gaps; tag_accessibility_pane_title at
     * 2131362507 is followed by tag_on_apply_window_listener at 2131362509.
     */
    public static final int tag_accessibility_actions = 2131362504;
    public static final int tag_accessibility_clickable_spans = 2131362505;
    public static final int tag_accessibility_heading = 2131362506;
    public static final int tag_accessibility_pane_title = 2131362507;
    public static final int tag_on_apply_window_listener = 2131362509;
    public static final int tag_on_receive_content_listener = 2131362510;
    public static final int tag_on_receive_content_mime_types = 2131362511;
    public static final int tag_screen_reader_focusable = 2131362512;
    public static final int tag_state_description = 2131362513;
    public static final int tag_transition_group = 2131362514;
    public static final int tag_unhandled_key_event_manager = 2131362515;
    public static final int tag_unhandled_key_listeners = 2131362516;
    public static final int tag_window_insets_animation_callback = 2131362517;
    public static final int text = 2131362518;
    public static final int text1 = 2131362519;
    public static final int text2 = 2131362520;
    public static final int textSpacerNoButtons = 2131362521;
    public static final int textSpacerNoTitle = 2131362522;
    public static final int text_1 = 2131362523;
    public static final int text_2 = 2131362524;
    public static final int text_3 = 2131362525;
    public static final int text_4 = 2131362526;
    public static final int text_5 = 2131362527;
    public static final int text_6 = 2131362528;
    public static final int third = 2131362529;
    public static final int three_point_loading = 2131362530;
    public static final int time = 2131362532;
    /**
     * Gets 2131362533 in the static block and sorts before titleDividerNoCustom at 2131362534,
     * since a name that is a prefix of another comes first.
     */
    public static final int title;
    public static final int titleDividerNoCustom = 2131362534;
    public static final int title_divider_line = 2131362536;
    public static final int title_divider_line_bottom = 2131362537;
    public static final int title_template = 2131362539;
    public static final int top = 2131362541;
    public static final int topPanel = 2131362542;
    /**
     * tvConnectError at 2131362549 precedes tv_device_name at 2131362561 because capitals sort
     * before the underscore.
     */
    public static final int tvConnectError;
    public static final int tv_device_name = 2131362561;
    public static final int tv_error_tips = 2131362565;
    public static final int tv_offline = 2131362569;
    /**
     * Gets 2131362583 in the static block, four below the constant tv_title at 2131362587.
     */
    public static final int tv_text_input;
    public static final int tv_title = 2131362587;
    public static final int unchecked = 2131362589;
    public static final int uniform = 2131362590;
    public static final int unit = 2131362591;
    public static final int unsupport_text = 2131362592;
    public static final int up = 2131362593;
    /**
     * The v_move_ ids are consecutive, 2131362595 for down, 2131362596 for left, 2131362597 for
     * right and 2131362598 for up, in name order rather than any directional sequence.
     */
    public static final int v_move_down;
    public static final int v_move_left;
    public static final int v_move_right;
    public static final int v_move_up;
    public static final int value = 2131362599;
    public static final int vertical = 2131362600;
    /**
     * video_frame, video_frame_first_cover and video_frame_move_cover take 2131362602 to
     * 2131362604, while video_view_container and video_view_cover are constants at 2131362607 and
     * 2131362608.
     */
    public static final int video_frame;
    public static final int video_frame_first_cover;
    public static final int video_frame_move_cover;
    public static final int video_view_container = 2131362607;
    public static final int video_view_cover = 2131362608;
    /**
     * view_bg and view_float_top, 2131362610 and 2131362611, are the last blank finals and the
     * last two assignments in the static block.
     */
    public static final int view_bg;
    public static final int view_float_top;
    public static final int view_particle_bottom = 2131362612;
    public static final int view_particle_top = 2131362613;
    /**
     * The three view_tree_ ids are consecutive, 2131362614 to 2131362616, and
     * visible_removing_fragment_view_tag follows at 2131362617.
     */
    public static final int view_tree_lifecycle_owner = 2131362614;
    public static final int view_tree_saved_state_registry_owner = 2131362615;
    public static final int view_tree_view_model_store_owner = 2131362616;
    public static final int visible_removing_fragment_view_tag = 2131362617;
    public static final int wrap_content = 2131362621;

    static {
        // Runs once, when ViewIds is initialized, and assigns each blank final exactly once; Java
        // rejects a missing or second assignment, so a new blank final must get its value here.
        // The assignments follow name order, so their values rise from 2131361898 to 2131362611.
        bg_view = 2131361898;
        camera_control_direction_tips_view = 2131361945;
        camera_float_confirm = 2131361946;
        camera_float_info = 2131361947;
        camera_name = 2131361965;
        close_content = 2131361986;
        container = 2131361993;
        cover = 2131362023;
        deviceTitle = 2131362050;
        device_name = 2131362055;
        device_status_info = 2131362059;
        device_update_info = 2131362062;
        error_info_layout = 2131362084;
        float_click_mask = 2131362096;
        float_edit_view = 2131362097;
        home_name = 2131362139;
        icon_down = 2131362151;
        icon_top = 2131362158;
        ivConnectRetry = 2131362196;
        ivConnectRetryImageView = 2131362197;
        layout_all_camera = 2131362218;
        layout_controller = 2131362222;
        layout_direction = 2131362223;
        layout_float_window = 2131362224;
        layout_float_window_close = 2131362225;
        layout_move = 2131362226;
        loading_anim = 2131362308;
        loading_progress = 2131362309;
        menu_list_view = 2131362329;
        menu_quality_auto = 2131362330;
        menu_quality_high = 2131362331;
        menu_quality_low = 2131362332;
        menu_quality_normal = 2131362333;
        menu_quality_super_high = 2131362334;
        monitorLayout = 2131362351;
        msg = 2131362353;
        pincodeStub = 2131362394;
        pincodeText = 2131362395;
        pincodeView = 2131362396;
        play_view = 2131362398;
        recycler_view = 2131362423;
        right = 2131362427;
        rlRetry = 2131362434;
        stub_view = 2131362497;
        title = 2131362533;
        tvConnectError = 2131362549;
        tv_text_input = 2131362583;
        v_move_down = 2131362595;
        v_move_left = 2131362596;
        v_move_right = 2131362597;
        v_move_up = 2131362598;
        video_frame = 2131362602;
        video_frame_first_cover = 2131362603;
        video_frame_move_cover = 2131362604;
        view_bg = 2131362610;
        view_float_top = 2131362611;
    }
}
