/*
 * Holds int constants that give each listed name its own number, so other code can refer to a view
 * or tag by field name rather than by a raw literal. The values run without gaps from 2131230720
 * upward in declaration order. The fields are declared in character-code order of their names, so
 * each value equals 2131230720 plus the field's position in the list. Most fields carry their
 * value in the declaration; the rest are left blank and receive their value in the static
 * initializer at the end, which changes how other classes may use them.
 */
package app.download;

/**
 * Resource ids of the application's views.
 */
public final class ViewIds {
    /**
     * Uppercase names come first because the ordering follows character codes, where 'A' through
     * 'Z' sort before every lowercase letter; ALT takes the base value 2131230720 and each later
     * field adds one.
     */
    public static final int ALT = 2131230720;
    public static final int CTRL = 2131230721;
    public static final int FUNCTION = 2131230722;
    public static final int META = 2131230723;
    public static final int SHIFT = 2131230724;
    /**
     * SYM is the sixth field, so its value is 2131230720 + 5 = 2131230725; the next field
     * continues at 2131230726 with no gap between the uppercase and lowercase groups.
     */
    public static final int SYM = 2131230725;
    public static final int accessibility_action_clickable_span = 2131230726;
    /**
     * Numbered names sort as text, not as numbers: _1 is 2131230728, then _10 through _19 take
     * 2131230729 to 2131230738, and only then does _2 get 2131230739. Adding an index to
     * accessibility_custom_action_0 therefore does not reach the matching field (0 + 2 gives
     * 2131230729, which is _10), so look each one up by name.
     */
    public static final int accessibility_custom_action_0 = 2131230727;
    public static final int accessibility_custom_action_1 = 2131230728;
    public static final int accessibility_custom_action_10 = 2131230729;
    public static final int accessibility_custom_action_11 = 2131230730;
    public static final int accessibility_custom_action_12 = 2131230731;
    public static final int accessibility_custom_action_13 = 2131230732;
    public static final int accessibility_custom_action_14 = 2131230733;
    public static final int accessibility_custom_action_15 = 2131230734;
    public static final int accessibility_custom_action_16 = 2131230735;
    public static final int accessibility_custom_action_17 = 2131230736;
    public static final int accessibility_custom_action_18 = 2131230737;
    public static final int accessibility_custom_action_19 = 2131230738;
    public static final int accessibility_custom_action_2 = 2131230739;
    public static final int accessibility_custom_action_20 = 2131230740;
    public static final int accessibility_custom_action_21 = 2131230741;
    public static final int accessibility_custom_action_22 = 2131230742;
    public static final int accessibility_custom_action_23 = 2131230743;
    public static final int accessibility_custom_action_24 = 2131230744;
    public static final int accessibility_custom_action_25 = 2131230745;
    public static final int accessibility_custom_action_26 = 2131230746;
    public static final int accessibility_custom_action_27 = 2131230747;
    public static final int accessibility_custom_action_28 = 2131230748;
    public static final int accessibility_custom_action_29 = 2131230749;
    public static final int accessibility_custom_action_3 = 2131230750;
    public static final int accessibility_custom_action_30 = 2131230751;
    public static final int accessibility_custom_action_31 = 2131230752;
    public static final int accessibility_custom_action_4 = 2131230753;
    public static final int accessibility_custom_action_5 = 2131230754;
    public static final int accessibility_custom_action_6 = 2131230755;
    public static final int accessibility_custom_action_7 = 2131230756;
    public static final int accessibility_custom_action_8 = 2131230757;
    /**
     * This run covers indexes 0 through 31 and spans 2131230727 to 2131230758, but the values are
     * assigned in text order of the names, not in index order.
     */
    public static final int accessibility_custom_action_9 = 2131230758;
    /**
     * action0 precedes action_bar because the digit '0' has a lower character code than the
     * underscore.
     */
    public static final int action0 = 2131230759;
    public static final int action_bar = 2131230760;
    public static final int action_bar_activity_content = 2131230761;
    public static final int action_bar_container = 2131230762;
    public static final int action_bar_root = 2131230763;
    public static final int action_bar_spinner = 2131230764;
    public static final int action_bar_subtitle = 2131230765;
    public static final int action_bar_title = 2131230766;
    public static final int action_container = 2131230767;
    public static final int action_context_bar = 2131230768;
    public static final int action_delete = 2131230769;
    public static final int action_divider = 2131230770;
    public static final int action_image = 2131230771;
    public static final int action_menu_divider = 2131230772;
    public static final int action_menu_presenter = 2131230773;
    public static final int action_mode_bar = 2131230774;
    public static final int action_mode_bar_stub = 2131230775;
    public static final int action_mode_close_button = 2131230776;
    public static final int action_save = 2131230777;
    public static final int action_share = 2131230778;
    public static final int action_text = 2131230779;
    public static final int actions = 2131230780;
    public static final int activity_chooser_view_content = 2131230781;
    /**
     * Declared without an initializer; the static block sets it to 2131230782, the slot between
     * activity_chooser_view_content (2131230781) and add (2131230783), so the sequence stays
     * unbroken. Because the value is not part of the declaration, this field is not a compile-time
     * constant: it cannot appear as a switch case label or annotation argument, and other classes
     * read it at run time instead of copying the number into their own code.
     */
    public static final int adViewMain;
    /**
     * add sorts after adViewMain because uppercase 'V' has a lower character code than lowercase
     * 'd'.
     */
    public static final int add = 2131230783;
    public static final int adjust_height = 2131230784;
    public static final int adjust_width = 2131230785;
    public static final int alertTitle = 2131230786;
    public static final int all = 2131230787;
    public static final int always = 2131230788;
    public static final int appBarLayout = 2131230789;
    public static final int app_icon = 2131230790;
    public static final int async = 2131230791;
    public static final int auto = 2131230792;
    public static final int barrier = 2131230793;
    public static final int beginning = 2131230794;
    public static final int blocking = 2131230795;
    public static final int bottom = 2131230796;
    public static final int browser_actions_header_text = 2131230797;
    public static final int browser_actions_menu_item_icon = 2131230798;
    public static final int browser_actions_menu_item_text = 2131230799;
    public static final int browser_actions_menu_items = 2131230800;
    public static final int browser_actions_menu_view = 2131230801;
    public static final int buttonPanel = 2131230802;
    public static final int cancel_action = 2131230803;
    /**
     * Like adViewMain, this field is blank here and gets 2131230804 in the static block, one above
     * cancel_action at 2131230803.
     */
    public static final int cancel_button;
    public static final int center = 2131230805;
    public static final int center_horizontal = 2131230806;
    public static final int center_vertical = 2131230807;
    public static final int chains = 2131230808;
    public static final int change_source_btn;
    /**
     * checkBox and checkbox are separate fields because Java names are case-sensitive. checkBox
     * gets 2131230810 from the static block and checkbox holds 2131230811, so mixing them up
     * refers to a different id.
     */
    public static final int checkBox;
    public static final int checkbox = 2131230811;
    public static final int checked = 2131230812;
    public static final int chip = 2131230813;
    public static final int chronometer = 2131230814;
    public static final int click_to_chat_btn;
    public static final int clip_horizontal = 2131230816;
    public static final int clip_vertical = 2131230817;
    public static final int collapseActionView = 2131230818;
    public static final int container = 2131230819;
    public static final int content = 2131230820;
    public static final int contentPanel = 2131230821;
    public static final int coordinator = 2131230822;
    public static final int custom = 2131230823;
    public static final int customPanel = 2131230824;
    public static final int dark = 2131230825;
    public static final int decor_content_parent = 2131230826;
    public static final int default_activity_button = 2131230827;
    /**
     * del_button, delete_btn and delete_text_view are all blank and take the consecutive values
     * 2131230828 to 2131230830 in the static block; the following design_bottom_sheet resumes
     * inline at 2131230831.
     */
    public static final int del_button;
    public static final int delete_btn;
    public static final int delete_text_view;
    public static final int design_bottom_sheet = 2131230831;
    public static final int design_menu_item_action_area = 2131230832;
    public static final int design_menu_item_action_area_stub = 2131230833;
    public static final int design_menu_item_text = 2131230834;
    public static final int design_navigation_view = 2131230835;
    /**
     * The dialog_ names that follow occupy 2131230836 through 2131230847 in a single run, because
     * their shared prefix keeps them adjacent in the ordering.
     */
    public static final int dialog_button = 2131230836;
    public static final int dialog_rating_button_feedback_cancel = 2131230837;
    public static final int dialog_rating_button_feedback_submit = 2131230838;
    public static final int dialog_rating_button_negative = 2131230839;
    public static final int dialog_rating_button_positive = 2131230840;
    public static final int dialog_rating_buttons = 2131230841;
    public static final int dialog_rating_feedback = 2131230842;
    public static final int dialog_rating_feedback_buttons = 2131230843;
    public static final int dialog_rating_feedback_title = 2131230844;
    public static final int dialog_rating_icon = 2131230845;
    public static final int dialog_rating_rating_bar = 2131230846;
    public static final int dialog_rating_title = 2131230847;
    public static final int dimensions = 2131230848;
    public static final int direct = 2131230849;
    public static final int disableHome = 2131230850;
    /**
     * drawer_layout is assigned 2131230851 in the static block, so code in other classes that
     * branches on ids has to compare it in an if chain rather than in a switch case label.
     */
    public static final int drawer_layout;
    public static final int edit_query = 2131230852;
    /**
     * emailEditText (2131230853) precedes emailInputLayout (2131230854) because 'E' sorts before
     * 'I'; both are blank here and set in the static block.
     */
    public static final int emailEditText;
    public static final int emailInputLayout;
    public static final int end = 2131230855;
    public static final int end_padder = 2131230856;
    public static final int enterAlways = 2131230857;
    public static final int enterAlwaysCollapsed = 2131230858;
    public static final int exitUntilCollapsed = 2131230859;
    public static final int expand_activities_button = 2131230860;
    public static final int expanded_menu = 2131230861;
    public static final int fill = 2131230862;
    public static final int fill_horizontal = 2131230863;
    public static final int fill_vertical = 2131230864;
    public static final int filled = 2131230865;
    public static final int fixed = 2131230866;
    public static final int floatingActionButton;
    public static final int forever = 2131230868;
    public static final int ghost_view = 2131230869;
    public static final int gone = 2131230870;
    public static final int group_divider = 2131230871;
    public static final int groups = 2131230872;
    public static final int home = 2131230873;
    public static final int homeAsUp = 2131230874;
    /**
     * how_to_use_btn holds its value inline at 2131230875, while the nearby info_btn is blank.
     * Whether a field is blank therefore does not follow from its name pattern; check the
     * declaration before using one in a constant expression.
     */
    public static final int how_to_use_btn = 2131230875;
    public static final int icon = 2131230876;
    public static final int icon_group = 2131230877;
    public static final int icon_only = 2131230878;
    public static final int ifRoom = 2131230879;
    public static final int image = 2131230880;
    /**
     * imageView (blank, 2131230881) sorts ahead of imageView2 (2131230882) because a name that is
     * a prefix of another comes first.
     */
    public static final int imageView;
    public static final int imageView2 = 2131230882;
    public static final int imageView4 = 2131230883;
    public static final int info = 2131230884;
    public static final int info_btn;
    public static final int info_txt_view;
    public static final int insta_save_switch = 2131230887;
    public static final int invisible = 2131230888;
    public static final int italic = 2131230889;
    public static final int item_touch_helper_previous_elevation = 2131230890;
    public static final int labeled = 2131230891;
    /**
     * lang_rv (2131230892) sorts before largeLabel (2131230893) because 'n' has a lower character
     * code than 'r'.
     */
    public static final int lang_rv;
    public static final int largeLabel = 2131230893;
    public static final int left = 2131230894;
    public static final int light = 2131230895;
    public static final int line1 = 2131230896;
    public static final int line3 = 2131230897;
    public static final int listMode = 2131230898;
    public static final int list_item = 2131230899;
    public static final int masked = 2131230900;
    public static final int media_actions = 2131230901;
    public static final int message = 2131230902;
    public static final int message_edt_txt = 2131230903;
    public static final int middle = 2131230904;
    public static final int middle_btn;
    public static final int middle_text_view;
    public static final int mini = 2131230907;
    public static final int monthlyVIP = 2131230908;
    public static final int msgEditText;
    public static final int msgInputLayout;
    public static final int mtrl_child_content_container = 2131230911;
    public static final int mtrl_internal_children_alpha_tag = 2131230912;
    public static final int multiply = 2131230913;
    public static final int nameEditText;
    public static final int nameInputLayout;
    /**
     * The nav_ names take 2131230916 through 2131230923 in text order; nav_view is blank and lands
     * at 2131230924, right after them.
     */
    public static final int nav_click_2_chat = 2131230916;
    public static final int nav_contact_us = 2131230917;
    public static final int nav_donate = 2131230918;
    public static final int nav_lang = 2131230919;
    public static final int nav_premium_forever = 2131230920;
    public static final int nav_premium_monthly = 2131230921;
    public static final int nav_rate_app = 2131230922;
    public static final int nav_share = 2131230923;
    public static final int nav_view;
    public static final int navigation_header_container = 2131230925;
    public static final int never = 2131230926;
    public static final int next_arrow;
    public static final int none = 2131230928;
    public static final int normal = 2131230929;
    public static final int notification_background = 2131230930;
    public static final int notification_main_column = 2131230931;
    public static final int notification_main_column_container = 2131230932;
    public static final int off = 2131230933;
    public static final int on = 2131230934;
    public static final int openIgBtn = 2131230935;
    public static final int open_folder = 2131230936;
    public static final int outline = 2131230937;
    /**
     * The four names sharing the p_space_ prefix stay adjacent in the ordering and take 2131230938
     * to 2131230941.
     */
    public static final int p_space_lite_stock_whatsapp_radio_btn = 2131230938;
    public static final int p_space_lite_whatsapp_business_radio_btn = 2131230939;
    public static final int p_space_stock_whatsapp_radio_btn = 2131230940;
    public static final int p_space_whatsapp_business_radio_btn = 2131230941;
    public static final int packed = 2131230942;
    public static final int parallax = 2131230943;
    public static final int parent = 2131230944;
    public static final int parentPanel = 2131230945;
    public static final int parent_matrix = 2131230946;
    public static final int percent = 2131230947;
    public static final int permanentVIP = 2131230948;
    public static final int phone_no_edt_txt = 2131230949;
    public static final int phone_no_text_input_layout = 2131230950;
    public static final int pickContactsBtn = 2131230951;
    public static final int pin = 2131230952;
    /**
     * play and play_icon are set in the static block to 2131230953 and 2131230954. Reading either
     * one from another class first initializes this class, so the caller gets the assigned value,
     * not the default 0.
     */
    public static final int play;
    public static final int play_icon;
    public static final int premium_item = 2131230955;
    public static final int previous_arrow;
    public static final int privacy_policy = 2131230957;
    public static final int progress_circular;
    public static final int progress_horizontal = 2131230959;
    public static final int radio = 2131230960;
    public static final int radioGroup = 2131230961;
    public static final int right = 2131230962;
    public static final int right_icon = 2131230963;
    public static final int right_side = 2131230964;
    /**
     * root_container gets 2131230965 in the static block, between right_side (2131230964) and
     * save_image_matrix (2131230966).
     */
    public static final int root_container;
    public static final int save_image_matrix = 2131230966;
    public static final int save_non_transition_alpha = 2131230967;
    public static final int save_scale_type = 2131230968;
    /**
     * save_status (blank, 2131230969) follows the three inline save_ fields, which end at
     * 2131230968, because "save_st" sorts after "save_sc".
     */
    public static final int save_status;
    public static final int screen = 2131230970;
    public static final int scroll = 2131230971;
    public static final int scrollIndicatorDown = 2131230972;
    public static final int scrollIndicatorUp = 2131230973;
    public static final int scrollView = 2131230974;
    public static final int scrollable = 2131230975;
    public static final int search_badge = 2131230976;
    public static final int search_bar = 2131230977;
    public static final int search_button = 2131230978;
    public static final int search_close_btn = 2131230979;
    public static final int search_edit_frame = 2131230980;
    public static final int search_go_btn = 2131230981;
    public static final int search_mag_icon = 2131230982;
    public static final int search_plate = 2131230983;
    public static final int search_src_text = 2131230984;
    public static final int search_voice_btn = 2131230985;
    public static final int select_dialog_listview = 2131230986;
    public static final int selected = 2131230987;
    /**
     * The four blank fields from selected_image_indicator through share_text_view get 2131230988
     * to 2131230991 in the static block, and the inline shortcut resumes at 2131230992.
     */
    public static final int selected_image_indicator;
    public static final int send_btn;
    public static final int share_btn;
    public static final int share_text_view;
    public static final int shortcut = 2131230992;
    public static final int showCustom = 2131230993;
    public static final int showHome = 2131230994;
    public static final int showTitle = 2131230995;
    public static final int smallLabel = 2131230996;
    public static final int snackbar_action = 2131230997;
    public static final int snackbar_text = 2131230998;
    public static final int snap = 2131230999;
    public static final int snapMargins = 2131231000;
    public static final int spacer = 2131231001;
    public static final int split_action_bar = 2131231002;
    public static final int spread = 2131231003;
    public static final int spread_inside = 2131231004;
    public static final int src_atop = 2131231005;
    public static final int src_in = 2131231006;
    public static final int src_over = 2131231007;
    public static final int standard = 2131231008;
    public static final int start = 2131231009;
    public static final int status_bar_latest_event_content = 2131231010;
    /**
     * status_notif_switch keeps its value inline at 2131231011, while status_rv right after it is
     * blank and set to 2131231012 in the static block.
     */
    public static final int status_notif_switch = 2131231011;
    public static final int status_rv;
    public static final int stock_whatsapp_radio_btn = 2131231013;
    public static final int stretch = 2131231014;
    public static final int submenuarrow = 2131231015;
    public static final int submit_area = 2131231016;
    public static final int switch1 = 2131231017;
    /**
     * tabLayout (blank, 2131231018) precedes tabMode (2131231019) because 'L' has a lower
     * character code than 'M'.
     */
    public static final int tabLayout;
    public static final int tabMode = 2131231019;
    public static final int tag_accessibility_actions = 2131231020;
    public static final int tag_accessibility_clickable_spans = 2131231021;
    public static final int tag_accessibility_heading = 2131231022;
    public static final int tag_accessibility_pane_title = 2131231023;
    public static final int tag_screen_reader_focusable = 2131231024;
    public static final int tag_transition_group = 2131231025;
    public static final int tag_unhandled_key_event_manager = 2131231026;
    public static final int tag_unhandled_key_listeners = 2131231027;
    public static final int text = 2131231028;
    public static final int text2 = 2131231029;
    public static final int textSpacerNoButtons = 2131231030;
    public static final int textSpacerNoTitle = 2131231031;
    public static final int textStart = 2131231032;
    public static final int textView = 2131231033;
    public static final int textView2 = 2131231034;
    public static final int text_input_password_toggle = 2131231035;
    public static final int textinput_counter = 2131231036;
    public static final int textinput_error = 2131231037;
    public static final int textinput_helper_text = 2131231038;
    public static final int time = 2131231039;
    public static final int title = 2131231040;
    public static final int titleDividerNoCustom = 2131231041;
    public static final int title_bar = 2131231042;
    public static final int title_template = 2131231043;
    public static final int toast_icon = 2131231044;
    public static final int toast_root = 2131231045;
    public static final int toast_text = 2131231046;
    /**
     * toolbar gets 2131231047 in the static block, which keeps the run from toast_text
     * (2131231046) to top (2131231048) contiguous.
     */
    public static final int toolbar;
    public static final int top = 2131231048;
    public static final int topPanel = 2131231049;
    public static final int touch_outside = 2131231050;
    public static final int transition_current_scene = 2131231051;
    public static final int transition_layout_save = 2131231052;
    public static final int transition_position = 2131231053;
    public static final int transition_scene_layoutid_cache = 2131231054;
    public static final int transition_transform = 2131231055;
    public static final int unchecked = 2131231056;
    public static final int uniform = 2131231057;
    public static final int unlabeled = 2131231058;
    public static final int up = 2131231059;
    public static final int useLogo = 2131231060;
    /**
     * version, videoFrameLayout and videoView are blank and get 2131231061 to 2131231063; useLogo,
     * just above, ends the inline run at 2131231060.
     */
    public static final int version;
    public static final int videoFrameLayout;
    public static final int videoView;
    public static final int view_offset_helper = 2131231064;
    /**
     * view_pager gets 2131231065 in the static block, between view_offset_helper (2131231064) and
     * visible (2131231066).
     */
    public static final int view_pager;
    public static final int visible = 2131231066;
    public static final int whatsapp_business_radio_btn = 2131231067;
    public static final int wide = 2131231068;
    public static final int withText = 2131231069;
    public static final int wrap = 2131231070;
    /**
     * wrap_content is the last field, at 2131230720 + 351 = 2131231071, so the range 2131230720 to
     * 2131231071 holds 352 values, one per field, with none shared.
     */
    public static final int wrap_content = 2131231071;

    static {
        // These assignments run in textual order when the class is first initialized. Java
        // requires each blank static final field to be assigned exactly once before the
        // initializer ends, so leaving one out or assigning one twice is a compile error. None of
        // the lines reads another field, so reordering them would not change any value.
        adViewMain = 2131230782;
        cancel_button = 2131230804;
        change_source_btn = 2131230809;
        checkBox = 2131230810;
        click_to_chat_btn = 2131230815;
        del_button = 2131230828;
        delete_btn = 2131230829;
        delete_text_view = 2131230830;
        drawer_layout = 2131230851;
        emailEditText = 2131230853;
        emailInputLayout = 2131230854;
        // floatingActionButton gets 2131230867, which fills the slot between fixed (2131230866)
        // and forever (2131230868).
        floatingActionButton = 2131230867;
        imageView = 2131230881;
        info_btn = 2131230885;
        info_txt_view = 2131230886;
        lang_rv = 2131230892;
        middle_btn = 2131230905;
        middle_text_view = 2131230906;
        // msgEditText and msgInputLayout take 2131230909 and 2131230910, directly after monthlyVIP
        // at 2131230908, because "ms" sorts after "mo".
        msgEditText = 2131230909;
        msgInputLayout = 2131230910;
        nameEditText = 2131230914;
        nameInputLayout = 2131230915;
        nav_view = 2131230924;
        // next_arrow (2131230927) and previous_arrow (2131230956) are far apart because their
        // positions come from alphabetical order, not from any pairing in meaning.
        next_arrow = 2131230927;
        play = 2131230953;
        play_icon = 2131230954;
        previous_arrow = 2131230956;
        progress_circular = 2131230958;
        root_container = 2131230965;
        save_status = 2131230969;
        selected_image_indicator = 2131230988;
        send_btn = 2131230989;
        share_btn = 2131230990;
        share_text_view = 2131230991;
        status_rv = 2131231012;
        tabLayout = 2131231018;
        toolbar = 2131231047;
        version = 2131231061;
        videoFrameLayout = 2131231062;
        videoView = 2131231063;
        // view_pager is the last assignment; once this block finishes, every field in the class
        // holds a value in the range 2131230720 to 2131231071.
        view_pager = 2131231065;
    }
}
