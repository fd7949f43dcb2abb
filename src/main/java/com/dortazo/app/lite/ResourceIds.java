package com.dortazo.app.lite;

/**
 * Holds the int ids that the app's resource lookups use, such as findViewById. Each value is an
 * Android resource id in the 0xPPTTEEEE layout: package byte 0x7f, type byte 0x09 for every entry
 * here, and a 16-bit entry index. The fields are static final ints with constant initialisers, so
 * javac copies each value into every class that reads it. Changing a value here does nothing for
 * callers that are not recompiled. Those same constants can also serve as switch case labels.
 * Every value must match the id that the packaged resource table gives the same name. Otherwise a
 * lookup returns null or a different view.
 */
public final class ResourceIds {
    /**
     * All 364 entries share the prefix 0x7f09 and use entry indexes 0x0000 to 0x016b, with no gaps
     * and no repeats. Names are sorted by plain character code, not alphabetically ignoring case,
     * and each index is one more than the one above it. A new name placed in that order shifts the
     * value of every entry after it by one. That is why code must refer to these fields by name
     * and never store or compare the raw numbers across builds.
     */
    public final static class ViewIds {
        /**
         * This is entry index 0. The names in capitals and with a leading capital come first
         * because uppercase letters have lower character codes than lowercase ones. So
         * CropOverlayView and ImageView_image sort before action0.
         */
        public static final int ALT = 0x7f090000;
        public static final int CTRL = 0x7f090001;
        public static final int CropOverlayView = 0x7f090002;
        public static final int FUNCTION = 0x7f090003;
        public static final int ImageView_image = 0x7f090004;
        public static final int META = 0x7f090005;
        public static final int SHIFT = 0x7f090006;
        public static final int SYM = 0x7f090007;
        /**
         * action0 comes before action_bar because the digit '0' (0x30) sorts below '_' (0x5F). The
         * shorter action_bar then precedes every longer name that starts with it.
         */
        public static final int action0 = 0x7f090008;
        public static final int action_bar = 0x7f090009;
        public static final int action_bar_activity_content = 0x7f09000a;
        public static final int action_bar_container = 0x7f09000b;
        public static final int action_bar_root = 0x7f09000c;
        public static final int action_bar_spinner = 0x7f09000d;
        public static final int action_bar_subtitle = 0x7f09000e;
        public static final int action_bar_title = 0x7f09000f;
        public static final int action_container = 0x7f090010;
        public static final int action_context_bar = 0x7f090011;
        public static final int action_divider = 0x7f090012;
        public static final int action_image = 0x7f090013;
        public static final int action_menu_divider = 0x7f090014;
        public static final int action_menu_presenter = 0x7f090015;
        public static final int action_mode_bar = 0x7f090016;
        public static final int action_mode_bar_stub = 0x7f090017;
        public static final int action_mode_close_button = 0x7f090018;
        public static final int action_text = 0x7f090019;
        public static final int actions = 0x7f09001a;
        public static final int activity_chooser_view_content = 0x7f09001b;
        public static final int adView = 0x7f09001c;
        public static final int adViewLayout = 0x7f09001d;
        public static final int add = 0x7f09001e;
        public static final int adjust_height = 0x7f09001f;
        public static final int adjust_width = 0x7f090020;
        public static final int alertTitle = 0x7f090021;
        public static final int all = 0x7f090022;
        public static final int always = 0x7f090023;
        public static final int async = 0x7f090024;
        public static final int auto = 0x7f090025;
        public static final int barrier = 0x7f090026;
        public static final int beginning = 0x7f090027;
        public static final int bgOverlay = 0x7f090028;
        public static final int birthdateLayout = 0x7f090029;
        public static final int blockLayout = 0x7f09002a;
        public static final int blocking = 0x7f09002b;
        public static final int bottom = 0x7f09002c;
        public static final int browser_actions_header_text = 0x7f09002d;
        public static final int browser_actions_menu_item_icon = 0x7f09002e;
        public static final int browser_actions_menu_item_text = 0x7f09002f;
        public static final int browser_actions_menu_items = 0x7f090030;
        public static final int browser_actions_menu_view = 0x7f090031;
        public static final int btnAccept = 0x7f090032;
        public static final int btnBlocks = 0x7f090033;
        public static final int btnCancel = 0x7f090034;
        public static final int btnCountry = 0x7f090035;
        public static final int btnDelete = 0x7f090036;
        public static final int btnDialPad = 0x7f090037;
        public static final int btnDownload = 0x7f090038;
        public static final int btnImage = 0x7f090039;
        public static final int btnNotifications = 0x7f09003a;
        public static final int btnProfile = 0x7f09003b;
        public static final int btnRequest = 0x7f09003c;
        public static final int btnRequests = 0x7f09003d;
        public static final int btnRetry = 0x7f09003e;
        public static final int btnRotate = 0x7f09003f;
        public static final int btnSave = 0x7f090040;
        public static final int btnSearch = 0x7f090041;
        public static final int btnSentRequests = 0x7f090042;
        public static final int btnStart = 0x7f090043;
        public static final int btnVerify = 0x7f090044;
        public static final int buttonPanel = 0x7f090045;
        public static final int callLayout = 0x7f090046;
        public static final int cancel_action = 0x7f090047;
        public static final int center = 0x7f090048;
        public static final int center_horizontal = 0x7f090049;
        public static final int center_vertical = 0x7f09004a;
        public static final int chains = 0x7f09004b;
        public static final int checkbox = 0x7f09004c;
        public static final int chronometer = 0x7f09004d;
        public static final int clip_horizontal = 0x7f09004e;
        public static final int clip_vertical = 0x7f09004f;
        public static final int collapseActionView = 0x7f090050;
        /**
         * The com_accountkit_ names share the same id space and index sequence as the app's own
         * names. A name may appear only once per type, and the prefix keeps these apart from
         * similar short names. For example, com_accountkit_country_code is 0x7f090063 and
         * country_code is 0x7f09007b.
         */
        public static final int com_accountkit_accountkit_check_sms_box = 0x7f090051;
        public static final int com_accountkit_accountkit_verify_number = 0x7f090052;
        public static final int com_accountkit_background = 0x7f090053;
        public static final int com_accountkit_check_email_button = 0x7f090054;
        /**
         * The six confirmation_code fields have consecutive values, 0x7f090055 to 0x7f09005a, only
         * because their names sort next to each other. Code that steps through them by adding 1 to
         * the first id depends on that sort order staying intact.
         */
        public static final int com_accountkit_confirmation_code_1 = 0x7f090055;
        public static final int com_accountkit_confirmation_code_2 = 0x7f090056;
        public static final int com_accountkit_confirmation_code_3 = 0x7f090057;
        public static final int com_accountkit_confirmation_code_4 = 0x7f090058;
        public static final int com_accountkit_confirmation_code_5 = 0x7f090059;
        public static final int com_accountkit_confirmation_code_6 = 0x7f09005a;
        public static final int com_accountkit_confirmation_code_agreement = 0x7f09005b;
        public static final int com_accountkit_content_bottom_fragment = 0x7f09005c;
        public static final int com_accountkit_content_bottom_keyboard_fragment = 0x7f09005d;
        public static final int com_accountkit_content_bottom_text_fragment = 0x7f09005e;
        public static final int com_accountkit_content_center_fragment = 0x7f09005f;
        public static final int com_accountkit_content_top_fragment = 0x7f090060;
        public static final int com_accountkit_content_top_text_fragment = 0x7f090061;
        public static final int com_accountkit_content_view = 0x7f090062;
        public static final int com_accountkit_country_code = 0x7f090063;
        public static final int com_accountkit_email = 0x7f090064;
        public static final int com_accountkit_email_layout = 0x7f090065;
        public static final int com_accountkit_footer_fragment = 0x7f090066;
        public static final int com_accountkit_header_fragment = 0x7f090067;
        public static final int com_accountkit_icon_view = 0x7f090068;
        public static final int com_accountkit_next_button = 0x7f090069;
        public static final int com_accountkit_other_ways_textview = 0x7f09006a;
        public static final int com_accountkit_phone_number = 0x7f09006b;
        public static final int com_accountkit_resend_button = 0x7f09006c;
        public static final int com_accountkit_retry_button = 0x7f09006d;
        public static final int com_accountkit_retry_email_button = 0x7f09006e;
        public static final int com_accountkit_scroll_view = 0x7f09006f;
        public static final int com_accountkit_send_in_fb_button = 0x7f090070;
        public static final int com_accountkit_send_in_phone_call = 0x7f090071;
        public static final int com_accountkit_space = 0x7f090072;
        public static final int com_accountkit_start_over_button = 0x7f090073;
        public static final int com_accountkit_text = 0x7f090074;
        public static final int com_accountkit_title = 0x7f090075;
        public static final int container = 0x7f090076;
        public static final int content = 0x7f090077;
        public static final int contentPanel = 0x7f090078;
        public static final int controlsLayout = 0x7f090079;
        public static final int coordinator = 0x7f09007a;
        public static final int country_code = 0x7f09007b;
        public static final int cropImageView = 0x7f09007c;
        public static final int custom = 0x7f09007d;
        public static final int customPanel = 0x7f09007e;
        public static final int dark = 0x7f09007f;
        public static final int decor_content_parent = 0x7f090080;
        public static final int default_activity_button = 0x7f090081;
        public static final int design_bottom_sheet = 0x7f090082;
        public static final int design_menu_item_action_area = 0x7f090083;
        public static final int design_menu_item_action_area_stub = 0x7f090084;
        public static final int design_menu_item_text = 0x7f090085;
        public static final int design_navigation_view = 0x7f090086;
        public static final int dimensions = 0x7f090087;
        public static final int direct = 0x7f090088;
        public static final int disableHome = 0x7f090089;
        public static final int divider = 0x7f09008a;
        public static final int edit_query = 0x7f09008b;
        public static final int emailDivider = 0x7f09008c;
        public static final int emailLayout = 0x7f09008d;
        public static final int end = 0x7f09008e;
        public static final int end_padder = 0x7f09008f;
        public static final int enterAlways = 0x7f090090;
        public static final int enterAlwaysCollapsed = 0x7f090091;
        public static final int exitUntilCollapsed = 0x7f090092;
        public static final int expand_activities_button = 0x7f090093;
        public static final int expanded_menu = 0x7f090094;
        public static final int fill = 0x7f090095;
        public static final int fill_horizontal = 0x7f090096;
        public static final int fill_vertical = 0x7f090097;
        public static final int filled = 0x7f090098;
        public static final int fixed = 0x7f090099;
        public static final int flag = 0x7f09009a;
        public static final int forever = 0x7f09009b;
        public static final int fullVersionLayout = 0x7f09009c;
        public static final int ghost_view = 0x7f09009d;
        public static final int gone = 0x7f09009e;
        public static final int group_divider = 0x7f09009f;
        public static final int headerLayout = 0x7f0900a0;
        public static final int home = 0x7f0900a1;
        public static final int homeAsUp = 0x7f0900a2;
        public static final int icon = 0x7f0900a3;
        public static final int icon_group = 0x7f0900a4;
        public static final int icon_only = 0x7f0900a5;
        public static final int ifRoom = 0x7f0900a6;
        public static final int image = 0x7f0900a7;
        public static final int imgArrow = 0x7f0900a8;
        public static final int imgBlock = 0x7f0900a9;
        public static final int imgCall = 0x7f0900aa;
        public static final int imgCallLogs = 0x7f0900ab;
        public static final int imgCallerId = 0x7f0900ac;
        public static final int imgChat = 0x7f0900ad;
        public static final int imgFlag = 0x7f0900ae;
        public static final int imgIcon = 0x7f0900af;
        public static final int imgLayout = 0x7f0900b0;
        public static final int imgLogo = 0x7f0900b1;
        public static final int imgLogoText = 0x7f0900b2;
        public static final int imgMessage = 0x7f0900b3;
        public static final int imgNotification = 0x7f0900b4;
        public static final int imgProgress = 0x7f0900b5;
        public static final int imgSave = 0x7f0900b6;
        public static final int imgUser = 0x7f0900b7;
        public static final int imgUserLayout = 0x7f0900b8;
        public static final int imgVerified = 0x7f0900b9;
        public static final int info = 0x7f0900ba;
        public static final int infoLayout = 0x7f0900bb;
        public static final int invisible = 0x7f0900bc;
        public static final int italic = 0x7f0900bd;
        public static final int itemProgress = 0x7f0900be;
        public static final int item_touch_helper_previous_elevation = 0x7f0900bf;
        public static final int jobDivider = 0x7f0900c0;
        public static final int jobLayout = 0x7f0900c1;
        public static final int label = 0x7f0900c2;
        public static final int labelBirthdate = 0x7f0900c3;
        public static final int labelEmail = 0x7f0900c4;
        public static final int labelJob = 0x7f0900c5;
        public static final int labelMobile = 0x7f0900c6;
        public static final int labelRecentSearches = 0x7f0900c7;
        public static final int labelRequestMobile = 0x7f0900c8;
        public static final int labeled = 0x7f0900c9;
        public static final int largeLabel = 0x7f0900ca;
        public static final int left = 0x7f0900cb;
        public static final int light = 0x7f0900cc;
        public static final int line1 = 0x7f0900cd;
        /**
         * line1 is followed directly by line3 at 0x7f0900ce. The sequence numbers names that
         * exist, so a missing line2 leaves no gap in the values.
         */
        public static final int line3 = 0x7f0900ce;
        public static final int listMode = 0x7f0900cf;
        public static final int list_item = 0x7f0900d0;
        public static final int lvCountries = 0x7f0900d1;
        public static final int lvHistory = 0x7f0900d2;
        public static final int lvHistoryLayout = 0x7f0900d3;
        public static final int lvNotifications = 0x7f0900d4;
        public static final int lvPhoneNumbers = 0x7f0900d5;
        public static final int lvRequests = 0x7f0900d6;
        public static final int lvResults = 0x7f0900d7;
        public static final int main_content = 0x7f0900d8;
        public static final int masked = 0x7f0900d9;
        public static final int media_actions = 0x7f0900da;
        public static final int message = 0x7f0900db;
        public static final int middle = 0x7f0900dc;
        public static final int mini = 0x7f0900dd;
        public static final int mobileDivider = 0x7f0900de;
        public static final int mobileLayout = 0x7f0900df;
        public static final int mtrl_child_content_container = 0x7f0900e0;
        public static final int mtrl_internal_children_alpha_tag = 0x7f0900e1;
        public static final int multiply = 0x7f0900e2;
        public static final int navigation_header_container = 0x7f0900e3;
        public static final int never = 0x7f0900e4;
        public static final int none = 0x7f0900e5;
        public static final int normal = 0x7f0900e6;
        public static final int notificationLayout = 0x7f0900e7;
        public static final int notification_background = 0x7f0900e8;
        public static final int notification_main_column = 0x7f0900e9;
        public static final int notification_main_column_container = 0x7f0900ea;
        public static final int off = 0x7f0900eb;
        public static final int on = 0x7f0900ec;
        public static final int onTouch = 0x7f0900ed;
        public static final int outline = 0x7f0900ee;
        public static final int packed = 0x7f0900ef;
        public static final int parallax = 0x7f0900f0;
        public static final int parent = 0x7f0900f1;
        public static final int parentPanel = 0x7f0900f2;
        public static final int parent_matrix = 0x7f0900f3;
        public static final int percent = 0x7f0900f4;
        public static final int pin = 0x7f0900f5;
        public static final int proBadge = 0x7f0900f6;
        public static final int profileLayout = 0x7f0900f7;
        public static final int progress = 0x7f0900f8;
        public static final int progress_circular = 0x7f0900f9;
        public static final int progress_horizontal = 0x7f0900fa;
        public static final int radio = 0x7f0900fb;
        public static final int rbFemale = 0x7f0900fc;
        public static final int rbGender = 0x7f0900fd;
        public static final int rbMale = 0x7f0900fe;
        public static final int rbNotSpecified = 0x7f0900ff;
        public static final int requestDivider = 0x7f090100;
        public static final int requestLayout = 0x7f090101;
        public static final int right = 0x7f090102;
        public static final int right_icon = 0x7f090103;
        public static final int right_side = 0x7f090104;
        public static final int saveLayout = 0x7f090105;
        public static final int save_image_matrix = 0x7f090106;
        public static final int save_non_transition_alpha = 0x7f090107;
        public static final int save_scale_type = 0x7f090108;
        public static final int screen = 0x7f090109;
        public static final int scroll = 0x7f09010a;
        public static final int scrollIndicatorDown = 0x7f09010b;
        public static final int scrollIndicatorUp = 0x7f09010c;
        public static final int scrollView = 0x7f09010d;
        public static final int scrollable = 0x7f09010e;
        public static final int search_badge = 0x7f09010f;
        public static final int search_bar = 0x7f090110;
        public static final int search_button = 0x7f090111;
        public static final int search_close_btn = 0x7f090112;
        public static final int search_edit_frame = 0x7f090113;
        public static final int search_go_btn = 0x7f090114;
        public static final int search_mag_icon = 0x7f090115;
        public static final int search_plate = 0x7f090116;
        public static final int search_src_text = 0x7f090117;
        public static final int search_voice_btn = 0x7f090118;
        public static final int select_dialog_listview = 0x7f090119;
        public static final int selected = 0x7f09011a;
        public static final int shortcut = 0x7f09011b;
        public static final int showCustom = 0x7f09011c;
        public static final int showHome = 0x7f09011d;
        public static final int showTitle = 0x7f09011e;
        public static final int smallLabel = 0x7f09011f;
        public static final int smsLayout = 0x7f090120;
        public static final int snackbar_action = 0x7f090121;
        public static final int snackbar_text = 0x7f090122;
        public static final int snap = 0x7f090123;
        public static final int snapMargins = 0x7f090124;
        public static final int spacer = 0x7f090125;
        public static final int split_action_bar = 0x7f090126;
        public static final int spread = 0x7f090127;
        public static final int spread_inside = 0x7f090128;
        public static final int src_atop = 0x7f090129;
        public static final int src_in = 0x7f09012a;
        public static final int src_over = 0x7f09012b;
        public static final int standard = 0x7f09012c;
        public static final int start = 0x7f09012d;
        public static final int status_bar_latest_event_content = 0x7f09012e;
        public static final int stretch = 0x7f09012f;
        public static final int submenuarrow = 0x7f090130;
        public static final int submit_area = 0x7f090131;
        public static final int tabMode = 0x7f090132;
        public static final int tag_transition_group = 0x7f090133;
        public static final int tag_unhandled_key_event_manager = 0x7f090134;
        public static final int tag_unhandled_key_listeners = 0x7f090135;
        /**
         * This shows the ordering inside one prefix: text, then text2 ('2' is 0x32), then
         * textSpacerNoButtons, textSpacerNoTitle and textStart ('S' is 0x53). After those come
         * text_input_password_toggle ('_' is 0x5F) and then textinput_counter ('i' is 0x69). The
         * result is 0x7f090136 through 0x7f09013c in that order.
         */
        public static final int text = 0x7f090136;
        public static final int text2 = 0x7f090137;
        public static final int textSpacerNoButtons = 0x7f090138;
        public static final int textSpacerNoTitle = 0x7f090139;
        public static final int textStart = 0x7f09013a;
        public static final int text_input_password_toggle = 0x7f09013b;
        public static final int textinput_counter = 0x7f09013c;
        public static final int textinput_error = 0x7f09013d;
        public static final int textinput_helper_text = 0x7f09013e;
        public static final int time = 0x7f09013f;
        public static final int title = 0x7f090140;
        public static final int titleDividerNoCustom = 0x7f090141;
        public static final int title_template = 0x7f090142;
        public static final int toolbar = 0x7f090143;
        public static final int top = 0x7f090144;
        public static final int topPanel = 0x7f090145;
        public static final int touch_outside = 0x7f090146;
        public static final int transition_current_scene = 0x7f090147;
        public static final int transition_layout_save = 0x7f090148;
        public static final int transition_position = 0x7f090149;
        public static final int transition_scene_layoutid_cache = 0x7f09014a;
        public static final int transition_transform = 0x7f09014b;
        public static final int txtBirthdate = 0x7f09014c;
        public static final int txtCountryCode = 0x7f09014d;
        public static final int txtDate = 0x7f09014e;
        public static final int txtDescription = 0x7f09014f;
        public static final int txtDialCode = 0x7f090150;
        public static final int txtEmail = 0x7f090151;
        public static final int txtEula = 0x7f090152;
        public static final int txtJob = 0x7f090153;
        public static final int txtLetters = 0x7f090154;
        public static final int txtName = 0x7f090155;
        public static final int txtNotification = 0x7f090156;
        public static final int txtNumber = 0x7f090157;
        public static final int txtPhoneNumber = 0x7f090158;
        public static final int txtRequestNumber = 0x7f090159;
        public static final int txtSearch = 0x7f09015a;
        public static final int txtSearchLayout = 0x7f09015b;
        public static final int txtSecondaryName = 0x7f09015c;
        public static final int txtStatus = 0x7f09015d;
        public static final int txtTitle = 0x7f09015e;
        public static final int uniform = 0x7f09015f;
        public static final int unlabeled = 0x7f090160;
        public static final int up = 0x7f090161;
        public static final int useLogo = 0x7f090162;
        public static final int verifyLayout = 0x7f090163;
        public static final int vgDetails = 0x7f090164;
        public static final int vgNotificationBadge = 0x7f090165;
        public static final int view_offset_helper = 0x7f090166;
        public static final int visible = 0x7f090167;
        public static final int wide = 0x7f090168;
        public static final int withText = 0x7f090169;
        public static final int wrap = 0x7f09016a;
        /**
         * This is the last entry, with index 0x016b = 363, so the table holds 363 + 1 = 364 ids.
         * The next id of this type would be 0x7f09016c, and it could only go here if its name
         * sorted after wrap_content.
         */
        public static final int wrap_content = 0x7f09016b;
    }
}
