package com.draratix.android;

public final class R {
    public static final class xml {
        public static final int draratix_provider_paths = 2131886081;
    }

    public static final class style {
        public static final int draratix_ActivityTheme = 2131755563;
        public static final int draratix_RequiredInfoTheme = 2131755564;
    }

    public static final class string {
        public static final int draratix_MSG_PLEASE_FILL_IN_ALL_FIELDS = 2131689699;
        public static final int draratix_MSG_PLEASE_WAIT = 2131689700;
        public static final int draratix_SUBMIT = 2131689701;
        public static final int draratix_close_offer_button = 2131689702;
        public static final int draratix_count_down = 2131689703;
        public static final int draratix_finish_the_offer = 2131689704;
        public static final int draratix_go_to_next_offer = 2131689705;
        public static final int draratix_hello_blank_fragment = 2131689706;
        public static final int draratix_navigate_back = 2131689707;
        public static final int draratix_navigate_forward = 2131689708;
        public static final int draratix_no_ad_title = 2131689709;
        public static final int draratix_title_activity_web_traffic = 2131689710;
    }

    public static final class layout {
        public static final int draratix_base_webview_layout = 2131427427;
        public static final int draratix_edit_text_with_error = 2131427428;
        public static final int draratix_footer = 2131427429;
        public static final int draratix_header = 2131427430;
        public static final int draratix_header_finish = 2131427431;
        public static final int draratix_header_next = 2131427432;
        public static final int draratix_no_ad = 2131427433;
        public static final int draratix_page_count_indicator = 2131427434;
        public static final int draratix_prequal_layout = 2131427435;
        public static final int draratix_web_traffic = 2131427436;
        public static final int draratix_webview_with_nav = 2131427437;
    }

    public static final class id {
        public static final int fullScreenVideoContainer = 2131230873;
        public static final int header_fragment = 2131230876;
        public static final int draratix_close_button = 2131230905;
        public static final int draratix_countdown = 2131230906;
        public static final int draratix_editText = 2131230907;
        public static final int draratix_errorView = 2131230908;
        public static final int draratix_finish = 2131230909;
        public static final int draratix_finish_chevron = 2131230910;
        public static final int draratix_finish_container = 2131230911;
        public static final int draratix_footer = 2131230912;
        public static final int draratix_footer_fragment = 2131230913;
        public static final int draratix_footer_text = 2131230914;
        public static final int draratix_form_container = 2131230915;
        public static final int draratix_header = 2131230916;
        public static final int draratix_image_icon_1 = 2131230917;
        public static final int draratix_image_icon_2 = 2131230918;
        public static final int draratix_info_background = 2131230919;
        public static final int draratix_info_container = 2131230920;
        public static final int draratix_nav = 2131230921;
        public static final int draratix_navigate_back = 2131230922;
        public static final int draratix_navigate_forward = 2131230923;
        public static final int draratix_navigation_view = 2131230924;
        public static final int draratix_next = 2131230925;
        public static final int draratix_next_chevron = 2131230926;
        public static final int draratix_next_container = 2131230927;
        public static final int draratix_no_ad_title = 2131230928;
        public static final int draratix_page_count = 2131230929;
        public static final int draratix_primary_web_view = 2131230930;
        public static final int draratix_progress = 2131230931;
        public static final int draratix_progress_spinner = 2131230932;
        public static final int draratix_scroller = 2131230933;
        public static final int draratix_submit_button = 2131230934;
        public static final int draratix_title = 2131230935;
        public static final int draratix_titleView = 2131230936;
        public static final int draratix_title_background = 2131230937;
        public static final int draratix_title_textview = 2131230938;
        public static final int draratix_title_transition = 2131230939;
        public static final int draratix_webtraffic = 2131230940;
        public static final int draratix_webview = 2131230941;
        public static final int draratix_webview_container = 2131230942;
        public static final int offer_container = 2131231006;
        public static final int page_count_line = 2131231011;
        public static final int webtraffic_container = 2131231181;
        public static final int webview_stub = 2131231182;
    }

    public static final class drawable {
        public static final int draratix_active_back_arrow = 2131165376;
        public static final int draratix_active_forward_arrow = 2131165377;
        public static final int draratix_back_button_selector = 2131165378;
        public static final int draratix_chevron = 2131165379;
        public static final int draratix_close_button = 2131165380;
        public static final int draratix_forward_button_selector = 2131165381;
        public static final int draratix_inactive_back_arrow = 2131165382;
        public static final int draratix_inactive_forward_arrow = 2131165383;
        public static final int draratix_rounded_corner = 2131165384;
    }

    public static final class dimen {
        public static final int draratix_footer_icon_padding_left_right = 2131099831;
        public static final int draratix_footer_icon_padding_top_bottom = 2131099832;
        public static final int draratix_footer_nav_padding_left_right = 2131099833;
        public static final int draratix_footer_nav_padding_top_bottom = 2131099834;
        public static final int draratix_footer_text_margin_left_right = 2131099835;
        public static final int draratix_footer_text_margin_top_bottom = 2131099836;
        public static final int draratix_header_countdown_text_size = 2131099837;
        public static final int draratix_header_finish_text_size = 2131099838;
        public static final int draratix_header_next_text_size = 2131099839;
        public static final int draratix_header_title_text_size = 2131099840;
        public static final int draratix_header_title_text_size_small_screen = 2131099841;
        public static final int draratix_loading_screen_image_margin = 2131099842;
        public static final int draratix_page_count_indicator_bottom_margin = 2131099843;
        public static final int draratix_page_count_indicator_height = 2131099844;
        public static final int draratix_page_count_indicator_left_margin = 2131099845;
        public static final int draratix_page_count_indicator_right_margin = 2131099846;
        public static final int draratix_page_count_indicator_top_margin = 2131099847;
        public static final int draratix_page_count_indicator_width = 2131099848;
    }

    public static final class color {
        public static final int draratix_edit_text_grey = 2131034254;
        public static final int draratix_prequal_background_white = 2131034255;
        public static final int draratix_prequal_header_grey = 2131034256;
        public static final int draratix_prequal_radio_button = 2131034257;
        public static final int draratix_submit_red = 2131034258;
    }
}
