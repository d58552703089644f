package com.fyber.mediation.admob;

public final class R {
    public static final class attr {
        public static final int adSize = 2130903074;
        public static final int adSizes = 2130903075;
        public static final int adUnitId = 2130903076;
        public static final int font = 2130903266;
        public static final int fontProviderAuthority = 2130903268;
        public static final int fontProviderCerts = 2130903269;
        public static final int fontProviderFetchStrategy = 2130903270;
        public static final int fontProviderFetchTimeout = 2130903271;
        public static final int fontProviderPackage = 2130903272;
        public static final int fontProviderQuery = 2130903273;
        public static final int fontStyle = 2130903274;
        public static final int fontWeight = 2130903276;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034307;
        public static final int notification_icon_bg_color = 2131034308;
        public static final int notification_material_background_media_default_color = 2131034309;
        public static final int primary_text_default_material_dark = 2131034314;
        public static final int ripple_material_light = 2131034319;
        public static final int secondary_text_default_material_dark = 2131034320;
        public static final int secondary_text_default_material_light = 2131034321;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099751;
        public static final int compat_button_inset_vertical_material = 2131099752;
        public static final int compat_button_padding_horizontal_material = 2131099753;
        public static final int compat_button_padding_vertical_material = 2131099754;
        public static final int compat_control_corner_material = 2131099755;
        public static final int notification_action_icon_size = 2131099901;
        public static final int notification_action_text_size = 2131099902;
        public static final int notification_big_circle_margin = 2131099903;
        public static final int notification_content_margin_start = 2131099904;
        public static final int notification_large_icon_height = 2131099905;
        public static final int notification_large_icon_width = 2131099906;
        public static final int notification_main_column_padding_top = 2131099907;
        public static final int notification_media_narrow_margin = 2131099908;
        public static final int notification_right_icon_size = 2131099909;
        public static final int notification_right_side_padding_top = 2131099910;
        public static final int notification_small_icon_background_padding = 2131099911;
        public static final int notification_small_icon_size_as_large = 2131099912;
        public static final int notification_subtext_size = 2131099913;
        public static final int notification_top_pad = 2131099914;
        public static final int notification_top_pad_large_text = 2131099915;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165443;
        public static final int notification_bg = 2131165444;
        public static final int notification_bg_low = 2131165445;
        public static final int notification_bg_low_normal = 2131165446;
        public static final int notification_bg_low_pressed = 2131165447;
        public static final int notification_bg_normal = 2131165448;
        public static final int notification_bg_normal_pressed = 2131165449;
        public static final int notification_icon_background = 2131165450;
        public static final int notification_template_icon_bg = 2131165451;
        public static final int notification_template_icon_low_bg = 2131165452;
        public static final int notification_tile_bg = 2131165453;
        public static final int notify_panel_notification_icon_bg = 2131165454;
    }

    public static final class id {
        public static final int action0 = 2131230726;
        public static final int action_container = 2131230738;
        public static final int action_divider = 2131230740;
        public static final int action_image = 2131230741;
        public static final int action_text = 2131230747;
        public static final int actions = 2131230748;
        public static final int async = 2131230766;
        public static final int blocking = 2131230774;
        public static final int cancel_action = 2131230796;
        public static final int chronometer = 2131230803;
        public static final int end_padder = 2131230854;
        public static final int forever = 2131230872;
        public static final int icon = 2131230943;
        public static final int icon_group = 2131230945;
        public static final int info = 2131230952;
        public static final int italic = 2131230959;
        public static final int line1 = 2131230967;
        public static final int line3 = 2131230968;
        public static final int media_actions = 2131230975;
        public static final int normal = 2131231002;
        public static final int notification_background = 2131231003;
        public static final int notification_main_column = 2131231004;
        public static final int notification_main_column_container = 2131231005;
        public static final int right_icon = 2131231068;
        public static final int right_side = 2131231069;
        public static final int status_bar_latest_event_content = 2131231124;
        public static final int text = 2131231134;
        public static final int text2 = 2131231135;
        public static final int time = 2131231146;
        public static final int title = 2131231147;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131296277;
        public static final int cancel_button_image_alpha = 2131296260;
        public static final int google_play_services_version = 2131296264;
    }

    public static final class layout {
        public static final int notification_action = 2131427452;
        public static final int notification_action_tombstone = 2131427453;
        public static final int notification_media_action = 2131427454;
        public static final int notification_media_cancel_action = 2131427455;
        public static final int notification_template_big_media = 2131427456;
        public static final int notification_template_big_media_custom = 2131427457;
        public static final int notification_template_big_media_narrow = 2131427458;
        public static final int notification_template_big_media_narrow_custom = 2131427459;
        public static final int notification_template_custom_big = 2131427460;
        public static final int notification_template_icon_group = 2131427461;
        public static final int notification_template_lines_media = 2131427462;
        public static final int notification_template_media = 2131427463;
        public static final int notification_template_media_custom = 2131427464;
        public static final int notification_template_part_chronometer = 2131427465;
        public static final int notification_template_part_time = 2131427466;
    }

    public static final class string {
        public static final int common_google_play_services_unknown_issue = 2131689549;
        public static final int s1 = 2131689721;
        public static final int s2 = 2131689722;
        public static final int s3 = 2131689723;
        public static final int s4 = 2131689724;
        public static final int s5 = 2131689725;
        public static final int s6 = 2131689726;
        public static final int s7 = 2131689727;
        public static final int status_bar_notification_info_overflow = 2131689729;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131755392;
        public static final int TextAppearance_Compat_Notification = 2131755329;
        public static final int TextAppearance_Compat_Notification_Info = 2131755330;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755331;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755332;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755333;
        public static final int TextAppearance_Compat_Notification_Media = 2131755334;
        public static final int TextAppearance_Compat_Notification_Time = 2131755335;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755336;
        public static final int TextAppearance_Compat_Notification_Title = 2131755337;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755338;
        public static final int Widget_Compat_NotificationActionContainer = 2131755505;
        public static final int Widget_Compat_NotificationActionText = 2131755506;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int[] FontFamily = new int[]{R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, 2130903275, R.attr.fontWeight, 2130903573};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
