package com.peltatix.arxivchat;

/* 完整的资源R文件，包含所有资源常量 */
public final class R {
    
    private R() {}

    public static final class color {
        private color() {}
        public static int chat_bubble_bot = 2131034159;
        public static int chat_bubble_user = 2131034160;
        public static int chat_text_bot = 2131034161;
        public static int chat_text_user = 2131034162;
        public static int ic_launcher_background = 2131034222;
    }

    public static final class drawable {
        private drawable() {}
        public static int ax_chatlist_export = 2131165306;
        public static int ax_delete_account = 2131165307;
        public static int ax_setting_appearnce_day = 2131165308;
        public static int ax_setting_appearnce_night = 2131165309;
        public static int ax_setting_appearnce_system = 2131165310;
        public static int ax_setting_appstore_ic = 2131165311;
        public static int ax_setting_email = 2131165312;
        public static int ax_setting_feedback_ic = 2131165313;
        public static int ax_setting_language = 2131165314;
        public static int ax_setting_no_vip_bg = 2131165315;
        public static int ax_setting_privacy_ic = 2131165316;
        public static int ax_setting_share_ic = 2131165317;
        public static int ax_setting_vip_bg = 2131165318;
        public static int ax_setting_xieyi_ic = 2131165319;
        public static int cat_add_ic = 2131165328;
        public static int cat_plus_ic = 2131165329;
        public static int chat_ic = 2131165330;
        public static int detail_bottom_chat = 2131165361;
        public static int detail_bottom_html = 2131165362;
        public static int detail_bottom_pdf = 2131165363;
        public static int detail_bottom_tool_banana = 2131165364;
        public static int detail_bottom_tool_clab = 2131165365;
        public static int detail_bottom_tool_un_banana = 2131165366;
        public static int detail_bottom_tool_unclab = 2131165367;
        public static int detail_bottom_tool_unfavo = 2131165368;
        public static int detail_bottom_translate = 2131165369;
        public static int empty_data = 2131165370;
        public static int ic_google = 2131165382;
        public static int ic_google1 = 2131165383;
        public static int ic_launcher_background = 2131165385;
        public static int ic_launcher_foreground = 2131165386;
        public static int ic_wechat = 2131165398;
        public static int launch_des_icon_cn = 2131165401;
        public static int launch_icon_cn = 2131165402;
        public static int list_item_banner_ic = 2131165403;
        public static int list_item_clap_ic = 2131165404;
        public static int list_summary = 2131165405;
        public static int menu_bookmark_checked = 2131165427;
        public static int paywall_intro_mock = 2131165479;
        public static int arrow_back = 2131165480;
        public static int ic_arrow_left = 2131165481;
        public static int rec_icon = 2131165482;
        public static int safari_icon = 2131165483;
        public static int search = 2131165484;
        public static int translate = 2131165485;
        public static int upload_icon = 2131165486;
        public static int zh_icon = 2131165487;
    }

    public static final class font {
        private font() {}
        public static int alibaba_puhuiti_55_regular = 2131230720;
        public static int alibaba_puhuiti_75_semibold = 2131230721;
        public static int alibaba_puhuiti_85_bold = 2131230722;
        public static int semibold = 2131230723;
        public static int youshebiaotihei = 2131230724;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;
    }

    public static final class string {
        private string() {}
        public static int account = 2131820571;
        public static int action_collapse = 2131820572;
        public static int action_expand = 2131820573;
        public static int action_send_email = 2131820574;
        public static int action_share = 2131820575;
        public static int add_category = 2131820576;
        public static int agree_prefix = 2131820577;
        public static int agreement_prefix = 2131820578;
        public static int ai_intro = 2131820579;
        public static int alipay_pay = 2131820580;
        public static int all = 2131820581;
        public static int and = 2131820582;
        public static int annual_plan_desc = 2131820586;
        public static int annual_plan_subject = 2131820587;
        public static int annual_plan_title = 2131820588;
        public static int app_name = 2131820589;
        public static int app_version = 2131820590;
        public static int available_categories = 2131820592;
        public static int browsing_history_info = 2131820599;
        public static int button_continue = 2131820600;
        public static int cancel = 2131820608;
        public static int category_selection = 2131820609;
        public static int clear_history_button_title = 2131820613;
        public static int click_to_download = 2131820615;
        public static int click_to_login = 2131820616;
        public static int close = 2131820617;
        public static int close_category_selection = 2131820618;
        public static int confirm = 2131820639;
        public static int daily_report_overview = 2131820640;
        public static int daily_report_title = 2131820641;
        public static int dark_mode = 2131820642;
        public static int delete_account = 2131820645;
        public static int delete_account_confirm = 2131820646;
        public static int dialog_email_hint = 2131820647;
        public static int dialog_email_invalid = 2131820648;
        public static int dialog_email_send = 2131820649;
        public static int dialog_email_title = 2131820650;
        public static int done = 2131820651;
        public static int download_failed = 2131820652;
        public static int downloading = 2131820653;
        public static int drag_to_sort = 2131820654;
        public static int dual_pdf = 2131820656;
        public static int edit_email_title = 2131820657;
        public static int email_placeholder = 2131820658;
        public static int email_send_failed = 2131820659;
        public static int email_send_success = 2131820660;
        public static int email_sending = 2131820661;
        public static int estimated_reading_time = 2131820664;
        public static int favorite_papers_info = 2131820668;
        public static int feature_cancel_subscription = 2131820669;
        public static int feature_daily_report = 2131820670;
        public static int feature_no_ads = 2131820671;
        public static int feature_smart_analysis = 2131820672;
        public static int feature_summary_paper = 2131820673;
        public static int feature_translate = 2131820674;
        public static int feedback = 2131820675;
        public static int file_fetching = 2131820676;
        public static int follow_author_to_read_new_papers = 2131820677;
        public static int follow_system = 2131820678;
        public static int free_trial = 2131820679;
        public static int full_text = 2131820680;
        public static int generating = 2131820681;
        public static int google_pay = 2131820682;
        public static int group_about = 2131820683;
        public static int group_appearance = 2131820684;
        public static int group_support = 2131820685;
        public static int group_user_info = 2131820686;
        public static int group_version = 2131820687;
        public static int history_title = 2131820689;
        public static int input_placeholder = 2131820693;
        public static int language_setting = 2131820695;
        public static int lifetime_plan_desc = 2131820696;
        public static int lifetime_plan_subject = 2131820697;
        public static int lifetime_plan_title = 2131820698;
        public static int light_mode = 2131820699;
        public static int login_privacy_policy = 2131820703;
        public static int login_title = 2131820704;
        public static int login_to_subscribe = 2131820705;
        public static int login_with_google = 2131820706;
        public static int login_with_wechat = 2131820707;
        public static int logout_confirm_message = 2131820708;
        public static int logout_confirm_title = 2131820709;
        public static int logout_confirm_yes = 2131820710;
        public static int membership_agreement = 2131820806;
        public static int membership_info = 2131820807;
        public static int membership_unlockFeatures = 2131820808;
        public static int mono_pdf = 2131820809;
        public static int monthly_plan_desc = 2131820810;
        public static int monthly_plan_title = 2131820811;
        public static int no_authors_followed_yet = 2131820875;
        public static int no_browsing_history = 2131820876;
        public static int no_data = 2131820877;
        public static int no_favorite_papers = 2131820878;
        public static int no_selected_categories = 2131820879;
        public static int no_subscription = 2131820880;
        public static int origin_pdf = 2131820882;
        public static int page_title = 2131820883;
        public static int paper_attachment_message = 2131820884;
        public static int paper_receive_email = 2131820885;
        public static int pdf_download_failed = 2131820891;
        public static int pdf_not_found = 2131820892;
        public static int pdf_translation_notice = 2131820893;
        public static int popular_tags_title = 2131820894;
        public static int privacy_policy = 2131820895;
        public static int rate_us = 2131820898;
        public static int recommendedlist = 2131820899;
        public static int remove_category = 2131820900;
        public static int save = 2131820901;
        public static int search = 2131820902;
        public static int search_hint = 2131820903;
        public static int selected_categories = 2131820909;
        public static int settings_title = 2131820910;
        public static int share_with_friends = 2131820911;
        public static int summary_one_sentence = 2131820918;
        public static int tab_browsing_history = 2131820921;
        public static int tab_discover = 2131820922;
        public static int tab_follow = 2131820923;
        public static int tab_hot = 2131820924;
        public static int tab_latest = 2131820925;
        public static int tab_my_favorites = 2131820926;
        public static int tap_to_add = 2131820927;
        public static int task_created_at = 2131820928;
        public static int terms_of_service = 2131820930;
        public static int test_pay_page = 2131820931;
        public static int thinking = 2131820932;
        public static int toast_wechat_failed = 2131820933;
        public static int translate = 2131820936;
        public static int translate_history = 2131820937;
        public static int translate_status_expired = 2131820938;
        public static int translate_status_fail = 2131820939;
        public static int translate_status_progress = 2131820940;
        public static int translate_status_start = 2131820941;
        public static int translate_status_success = 2131820942;
        public static int translate_status_timeout = 2131820943;
        public static int translation_valid_until = 2131820944;
        public static int trial_member = 2131820945;
        public static int user_agreement = 2131820946;
        public static int vip_label = 2131820947;
        public static int vip_membership_message = 2131820948;
        public static int webpage = 2131820949;
        public static int wechat_pay = 2131820950;
        public static int welcome_message = 2131820951;
        public static int all_categories_title = 2131820952;
        public static int close_button = 2131820953;
        public static int read_less = 2131820954;
        public static int read_more = 2131820955;
        public static int selected_categories_title = 2131820956;
        public static int settings = 2131820957;
        public static int settings_aes_key = 2131820958;
        public static int settings_aes_iv = 2131820959;
        public static int backend_url = 2131820960;
        public static int wechat_app_id = 2131820961;
        public static int umeng_app_key = 2131820962;
        public static int google_web_client_id = 2131820963;
    }

    public static final class style {
        private style() {}
        public static int Theme_ArxivChat = 2131886642;
        public static int ChatDarkResReversedTheme = 2131886643;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017154;
        public static int file_paths = 2132017155;
        public static int network_security_config = 2132017156;
    }
}
