package com.p.inemu.tiktoksaver;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int ad_notification_view = 2131296326;
        public static final int app = 2131296339;
        public static final int appIcon = 2131296340;
        public static final int buttonAuthor = 2131296364;
        public static final int buttonBack = 2131296365;
        public static final int buttonCancel = 2131296366;
        public static final int buttonClearField = 2131296367;
        public static final int buttonCopyURL = 2131296368;
        public static final int buttonDelete = 2131296369;
        public static final int buttonDownload = 2131296370;
        public static final int buttonDownloads = 2131296371;
        public static final int buttonExit = 2131296372;
        public static final int buttonGuide = 2131296373;
        public static final int buttonMenu = 2131296374;
        public static final int buttonMute = 2131296375;
        public static final int buttonPrivacyPolicy = 2131296377;
        public static final int buttonRate = 2131296378;
        public static final int buttonShareURL = 2131296379;
        public static final int buttonShowInTikTok = 2131296380;
        public static final int buttonSideMenu = 2131296381;
        public static final int buttonTabDownload = 2131296382;
        public static final int buttonTabDownloadContent = 2131296383;
        public static final int buttonTabHome = 2131296384;
        public static final int buttonTabHomeContent = 2131296385;
        public static final int buttonTabHot = 2131296386;
        public static final int buttonTabHotContent = 2131296387;
        public static final int buttonTikTok = 2131296388;
        public static final int buttonTryAgain = 2131296389;
        public static final int buttonWallpaper = 2131296390;
        public static final int callToActionButton = 2131296393;
        public static final int callToActionText = 2131296394;
        public static final int card = 2131296396;
        public static final int dialogContent = 2131296451;
        public static final int downloadBarField = 2131296460;
        public static final int downloadProgressBar = 2131296461;
        public static final int downloadProgressText = 2131296462;
        public static final int drawerLayout = 2131296471;
        public static final int emptyFieldView = 2131296484;
        public static final int field = 2131296493;
        public static final int footer = 2131296506;
        public static final int header = 2131296520;
        public static final int horizontalScrollView = 2131296527;
        public static final int icon = 2131296529;
        public static final int imageAuthorAvatar = 2131296536;
        public static final int imageVideoCover = 2131296537;
        public static final int incorrectUrlView = 2131296540;
        public static final int loadProgressBar = 2131296564;
        public static final int media = 2131296588;
        public static final int nativeAdView = 2131296623;
        public static final int nativeAdViewHandler = 2131296624;
        public static final int recyclerView = 2131296668;
        public static final int root = 2131296674;
        public static final int scrollView2 = 2131296686;
        public static final int sideMenu = 2131296707;
        public static final int sideMenuBlurView = 2131296708;
        public static final int subtitle = 2131296740;
        public static final int switchMute = 2131296742;
        public static final int textAuthorId = 2131296763;
        public static final int textTitle = 2131296768;
        public static final int textVideoTitle = 2131296770;
        public static final int title = 2131296781;
        public static final int urlField = 2131296800;
        public static final int videoItemView = 2131296806;
        public static final int videoLoadedView = 2131296807;
        public static final int videoLoadingErrorView = 2131296808;
        public static final int videoLoadingView = 2131296809;
        public static final int viewPager = 2131296810;
        public static final int webView = 2131296818;

        private id() {
        }
    }

    public static final class color {
        public static final int accent = 2131034137;
        public static final int accentFg = 2131034138;
        public static final int background = 2131034143;
        public static final int black = 2131034148;
        public static final int foreground = 2131034221;
        public static final int ic_launcher_background = 2131034226;
        public static final int mid = 2131034649;
        public static final int sideMenuBg = 2131034718;
        public static final int tiktokBlack = 2131034728;
        public static final int tiktokCyan = 2131034729;
        public static final int tiktokPink = 2131034730;
        public static final int transparent = 2131034733;
        public static final int ui = 2131034734;
        public static final int white = 2131034735;

        private color() {
        }
    }

    public static final class drawable {
        public static final int guide_img_1 = 2131165308;
        public static final int guide_img_2 = 2131165309;
        public static final int guide_img_3 = 2131165310;
        public static final int ic_arrow_down = 2131165311;
        public static final int ic_arrow_left_circle = 2131165312;
        public static final int ic_author = 2131165313;
        public static final int ic_back = 2131165314;
        public static final int ic_delete = 2131165317;
        public static final int ic_download = 2131165318;
        public static final int ic_gallery = 2131165319;
        public static final int ic_hamburger = 2131165320;
        public static final int ic_home = 2131165321;
        public static final int ic_hot = 2131165322;
        public static final int ic_icon = 2131165323;
        public static final int ic_incorrect_url_marker = 2131165324;
        public static final int ic_link = 2131165326;
        public static final int ic_menu = 2131165330;
        public static final int ic_paper = 2131165335;
        public static final int ic_placeholder = 2131165336;
        public static final int ic_round_close_24 = 2131165337;
        public static final int ic_round_help_24 = 2131165338;
        public static final int ic_round_help_outline_24 = 2131165339;
        public static final int ic_share = 2131165340;
        public static final int ic_star = 2131165341;
        public static final int ic_tiktok = 2131165342;
        public static final int rounded_tn_top = 2131165395;
        public static final int switch_thumb = 2131165396;
        public static final int switch_track = 2131165397;

        private drawable() {
        }
    }

    public static final class font {
        public static final int montserrat_medium = 2131230720;
        public static final int montserrat_regular = 2131230721;
        public static final int montserrat_semi_bold = 2131230722;

        private font() {
        }
    }

    public static final class layout {
        public static final int activity_guide = 2131492892;
        public static final int activity_main = 2131492893;
        public static final int activity_splash = 2131492894;
        public static final int activity_wallpaper_settings = 2131492895;
        public static final int app_dialog = 2131492896;
        public static final int app_dialog_bottom = 2131492897;
        public static final int app_dialog_bottom_sheet = 2131492898;
        public static final int app_dialog_text = 2131492899;
        public static final int app_native_ad_layout_1 = 2131492900;
        public static final int app_native_ad_layout_2 = 2131492901;
        public static final int exit = 2131492922;
        public static final int fragment_page_downloads = 2131492923;
        public static final int fragment_page_hot = 2131492924;
        public static final int fragment_page_main = 2131492925;
        public static final int sidemenu = 2131492986;
        public static final int tiktok_copied_notification = 2131493005;
        public static final int video_item = 2131493006;
        public static final int video_menu = 2131493007;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_foreground = 2131623937;
        public static final int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820572;
        public static final int are_you_sure_you_want_to_exit = 2131820574;
        public static final int cancel = 2131820577;
        public static final int completed = 2131820601;
        public static final int copy_url = 2131820602;
        public static final int delete = 2131820603;
        public static final int download = 2131820604;
        public static final int downloading_progress = 2131820605;
        public static final int downloads = 2131820606;
        public static final int enterURL = 2131820607;
        public static final int exit = 2131820609;
        public static final int guide1 = 2131820614;
        public static final int guide2 = 2131820615;
        public static final int guide3 = 2131820616;
        public static final int guide4 = 2131820617;
        public static final int guide5 = 2131820618;
        public static final int guideTitle = 2131820619;
        public static final int help = 2131820620;
        public static final int home = 2131820622;
        public static final int hot = 2131820623;
        public static final int link_copied = 2131820627;
        public static final int mute = 2131820699;
        public static final int not_yet_permission = 2131820700;
        public static final int or = 2131820708;
        public static final int press_to_download = 2131820714;
        public static final int privacy_policy = 2131820715;
        public static final int rate_us = 2131820716;
        public static final int save_failed = 2131820724;
        public static final int saved = 2131820725;
        public static final int set_as_wallpaper = 2131820727;
        public static final int share_url = 2131820728;
        public static final int show_in_tiktok = 2131820729;
        public static final int something_went_wrong = 2131820730;
        public static final int sound = 2131820731;
        public static final int suitable_application_not_found = 2131820733;
        public static final int tiktok_link_copied = 2131820734;
        public static final int tiktok_video_wallpaper_choose = 2131820735;
        public static final int tiktok_video_wallpaper_name = 2131820736;
        public static final int try_again = 2131820737;
        public static final int video_already_in_gallery = 2131820738;
        public static final int video_downloading_error = 2131820739;
        public static final int video_is_not_downloaded = 2131820740;
        public static final int video_was_deleted = 2131820741;
        public static final int wallpaper_settings = 2131820742;
        public static final int wallpaper_updated = 2131820743;

        private string() {
        }
    }

    public static final class style {
        public static final int Switch = 2131886454;
        public static final int TextMedium = 2131886586;
        public static final int TextRegular = 2131886587;
        public static final int TextSemiBold = 2131886588;
        public static final int Theme_TikTokSaver = 2131886692;
        public static final int roundedImageViewRounded = 2131887143;

        private style() {
        }
    }

    public static final class xml {
        public static final int data_extraction_rules = 2132017152;
        public static final int live_wallpaper = 2132017153;

        private xml() {
        }
    }
}
