package com.example.myapplication;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int fade_in = 2130771996;
        public static int fade_in_text = 2130771997;
        public static int fade_out = 2130771998;
        public static int logo_glow = 2130772004;
        public static int pulse = 2130772016;
        public static int rotate = 2130772017;
        public static int scale_up = 2130772018;
    }

    public static final class color {
        private color() {}

        public static int black = 2131099681;
        public static int darker_gray = 2131099696;
        public static int ic_launcher_background = 2131099753;
        public static int purple_200 = 2131100419;
        public static int purple_500 = 2131100420;
        public static int purple_700 = 2131100421;
        public static int teal_200 = 2131100434;
        public static int teal_700 = 2131100435;
        public static int white = 2131100440;
    }

    public static final class drawable {
        private drawable() {}

        public static int badge_background = 2131230842;
        public static int badge_bg = 2131230843;
        public static int badge_red = 2131230844;
        public static int baseline_arrow_drop_down_24 = 2131230845;
        public static int baseline_arrow_drop_up_24 = 2131230846;
        public static int baseline_home_24 = 2131230847;
        public static int baseline_menu_book_24 = 2131230848;
        public static int baseline_person_24 = 2131230849;
        public static int baseline_settings_24 = 2131230850;
        public static int bg_category_normal = 2131230851;
        public static int bg_category_selected = 2131230852;
        public static int bg_dialog_rounded = 2131230853;
        public static int bg_splash = 2131230854;
        public static int category_badge_bg = 2131230863;
        public static int chapter_bg = 2131230864;
        public static int circle_bg_gray = 2131230865;
        public static int circle_icon_bg_email = 2131230866;
        public static int circle_icon_bg_phone = 2131230867;
        public static int circle_icon_bg_telegram = 2131230868;
        public static int circle_icon_bg_whatsapp = 2131230869;
        public static int daily_tip_bg = 2131230870;
        public static int dialog_bg = 2131230876;
        public static int edit_text_background = 2131230877;
        public static int fade_bottom = 2131230957;
        public static int fade_top = 2131230958;
        public static int featured_course_bg = 2131230959;
        public static int gradient_bottom_overlay = 2131230960;
        public static int gradient_button_email = 2131230961;
        public static int gradient_button_phone = 2131230962;
        public static int gradient_button_telegram = 2131230963;
        public static int gradient_button_whatsapp = 2131230964;
        public static int ic_arrow_r = 2131230966;
        public static int ic_arrow_right = 2131230967;
        public static int ic_cbe = 2131230974;
        public static int ic_email = 2131230977;
        public static int ic_eye_off = 2131230978;
        public static int ic_eye_on = 2131230979;
        public static int ic_launcher_background = 2131230981;
        public static int ic_launcher_foreground = 2131230982;
        public static int ic_phone = 2131230990;
        public static int ic_play_circle = 2131230991;
        public static int ic_profile_placeholder = 2131230992;
        public static int ic_telebirr = 2131230994;
        public static int ic_telegram = 2131230995;
        public static int ic_whatsapp = 2131230996;
        public static int icon = 2131230997;
        public static int iconold = 2131230998;
        public static int imageplaceholder = 2131230999;
        public static int lesson_bg = 2131231001;
        public static int premium_badge_bg = 2131231074;
        public static int price_badge_bg = 2131231075;
        public static int video_placeholder = 2131231079;
        public static int videoplaceholder = 2131231080;
    }

    public static final class id {
        private id() {}

        public static int action_clear_cache = 2131361848;
        public static int appName = 2131361869;
        public static int badge = 2131361877;
        public static int bottomNavigation = 2131361884;
        public static int btnCancel = 2131361886;
        public static int btnConfirm = 2131361887;
        public static int btnEmail = 2131361888;
        public static int btnKgToPound = 2131361889;
        public static int btnLogin = 2131361890;
        public static int btnLogout = 2131361891;
        public static int btnNo = 2131361892;
        public static int btnPhone = 2131361893;
        public static int btnPoundToKg = 2131361894;
        public static int btnRefresh = 2131361895;
        public static int btnRegister = 2131361896;
        public static int btnReset = 2131361897;
        public static int btnSendReset = 2131361898;
        public static int btnSubmitQuiz = 2131361899;
        public static int btnTelegram = 2131361900;
        public static int btnWhatsapp = 2131361901;
        public static int btnYes = 2131361902;
        public static int chapterArrow = 2131361913;
        public static int chapterContainer = 2131361914;
        public static int chapterProgress = 2131361915;
        public static int chapterRecycler = 2131361916;
        public static int chapterRecyclerView = 2131361917;
        public static int chapterRendererRoot = 2131361918;
        public static int chapterTitle = 2131361919;
        public static int chapterViewPager = 2131361920;
        public static int chkRememberMe = 2131361923;
        public static int container = 2131361935;
        public static int courseComingSoon = 2131361942;
        public static int courseDesc = 2131361943;
        public static int courseDescription = 2131361944;
        public static int courseImage = 2131361945;
        public static int courseProgress = 2131361946;
        public static int courseStatus = 2131361947;
        public static int courseTitle = 2131361948;
        public static int dailyTipCard = 2131361953;
        public static int dotsLayout = 2131361972;
        public static int drawerLayout = 2131361979;
        public static int edtConfirmPassword = 2131361987;
        public static int edtEmail = 2131361988;
        public static int edtLoginEmail = 2131361989;
        public static int edtLoginPassword = 2131361990;
        public static int edtName = 2131361991;
        public static int edtNewPassword = 2131361992;
        public static int edtPassword = 2131361993;
        public static int enrollBtn = 2131361999;
        public static int etKg = 2131362003;
        public static int etPound = 2131362004;
        public static int expandableListView = 2131362056;
        public static int fadeBottom = 2131362059;
        public static int fadeTop = 2131362060;
        public static int faqA1 = 2131362061;
        public static int faqA2 = 2131362062;
        public static int faqA3 = 2131362063;
        public static int faqA4 = 2131362064;
        public static int faqAns1 = 2131362065;
        public static int faqAns2 = 2131362066;
        public static int faqAns3 = 2131362067;
        public static int faqAns4 = 2131362068;
        public static int faqQ1 = 2131362069;
        public static int faqQ2 = 2131362070;
        public static int faqQ3 = 2131362071;
        public static int faqQ4 = 2131362072;
        public static int faqTitle = 2131362073;
        public static int footerText = 2131362089;
        public static int imgCBE = 2131362114;
        public static int imgTeleBirr = 2131362115;
        public static int langLabel = 2131362127;
        public static int langSwitch = 2131362128;
        public static int lastUpdatedText = 2131362129;
        public static int lessonImage = 2131362134;
        public static int lessonTitle = 2131362135;
        public static int loginLayout = 2131362141;
        public static int logoImage = 2131362142;
        public static int mainScroll = 2131362144;
        public static int mediaImage = 2131362169;
        public static int mediaPlay = 2131362170;
        public static int mediaRecycler = 2131362171;
        public static int mediaText = 2131362172;
        public static int myCoursesRecyclerView = 2131362209;
        public static int nav_courses = 2131362210;
        public static int nav_home = 2131362211;
        public static int nav_profile = 2131362212;
        public static int nav_settings = 2131362213;
        public static int nextBtn = 2131362222;
        public static int noCoursesText = 2131362223;
        public static int poweredBy = 2131362264;
        public static int prevBtn = 2131362266;
        public static int priceBadge = 2131362267;
        public static int profileImage = 2131362268;
        public static int profileLayout = 2131362269;
        public static int progressAll = 2131362270;
        public static int progressBar = 2131362271;
        public static int progressFeatured = 2131362272;
        public static int radioGroup = 2131362276;
        public static int raysImage = 2131362278;
        public static int readMoreBtn = 2131362279;
        public static int recyclerCategories = 2131362281;
        public static int recyclerChapters = 2131362282;
        public static int recyclerCourses = 2131362283;
        public static int recyclerFeatured = 2131362284;
        public static int recyclerViewQuiz = 2131362285;
        public static int refreshButton = 2131362286;
        public static int scrollView = 2131362303;
        public static int searchView = 2131362305;
        public static int sidebarLayout = 2131362323;
        public static int subscriptionContainer = 2131362354;
        public static int supportScroll = 2131362355;
        public static int topControls = 2131362394;
        public static int tvAllMessage = 2131362408;
        public static int tvCategory = 2131362409;
        public static int tvDailyTipMessage = 2131362410;
        public static int tvDailyTipTitle = 2131362411;
        public static int tvFeaturedLabel = 2131362412;
        public static int tvFeaturedMessage = 2131362413;
        public static int tvFeaturedSeeAll = 2131362414;
        public static int tvLastSync = 2131362415;
        public static int tvLogoutMessage = 2131362416;
        public static int tvLogoutTitle = 2131362417;
        public static int tvResult = 2131362418;
        public static int tvTitle = 2131362419;
        public static int txtAppVersion = 2131362420;
        public static int txtEmail = 2131362421;
        public static int txtForgotPassword = 2131362422;
        public static int txtInfo = 2131362423;
        public static int txtLoginLink = 2131362424;
        public static int txtName = 2131362425;
        public static int txtQuestion = 2131362426;
        public static int txtRegisterLink = 2131362427;
        public static int txtStatus = 2131362428;
        public static int webView = 2131362442;
        public static int youtubePlayerView = 2131362450;
    }

    public static final class layout {
        private layout() {}

        public static int active = 2131558428;
        public static int activity_chapter_list = 2131558429;
        public static int activity_content = 2131558430;
        public static int activity_course_detail = 2131558431;
        public static int activity_forgot_password = 2131558432;
        public static int activity_home = 2131558433;
        public static int activity_login = 2131558434;
        public static int activity_main = 2131558435;
        public static int activity_media_content = 2131558436;
        public static int activity_pending = 2131558437;
        public static int activity_quiz = 2131558438;
        public static int activity_register = 2131558439;
        public static int activity_reset_password = 2131558440;
        public static int activity_splash = 2131558441;
        public static int activity_video_lesson = 2131558442;
        public static int activity_video_player = 2131558443;
        public static int chapter_renderer_layout = 2131558444;
        public static int dialog_exit = 2131558461;
        public static int dialog_logout = 2131558462;
        public static int fragment_home = 2131558473;
        public static int fragment_profile = 2131558474;
        public static int fragment_settings = 2131558475;
        public static int fragment_support = 2131558476;
        public static int fragment_user_courses = 2131558477;
        public static int item_category = 2131558480;
        public static int item_chapter = 2131558481;
        public static int item_chapter_renderer = 2131558482;
        public static int item_course = 2131558483;
        public static int item_course_horizontal = 2131558484;
        public static int item_lesson = 2131558485;
        public static int item_media_generic = 2131558486;
        public static int item_my_course = 2131558487;
        public static int item_question = 2131558488;
        public static int styles = 2131558558;
        public static int view_media_renderer = 2131558560;
    }

    public static final class menu {
        private menu() {}

        public static int bottom_nav_menu = 2131689472;
        public static int video_lesson_menu = 2131689473;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131755008;
        public static int ic_launcher_foreground = 2131755009;
        public static int ic_launcher_round = 2131755010;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131951644;
        public static int help = 2131951765;
        public static int home = 2131951767;
        public static int logout = 2131951772;
        public static int mycource = 2131951874;
        public static int navigation_drawer_close = 2131951875;
        public static int navigation_drawer_open = 2131951876;
        public static int no_subscriptions = 2131951878;
        public static int profile = 2131951887;
        public static int switch_lang = 2131951901;
        public static int user_email = 2131951919;
        public static int user_name = 2131951920;
        public static int welcome_title = 2131951921;
    }

    public static final class style {
        private style() {}

        public static int CircleImageViewStyle = 2132017442;
        public static int Theme_MyApplication = 2132017821;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2132148224;
        public static int data_extraction_rules = 2132148225;
    }
}
