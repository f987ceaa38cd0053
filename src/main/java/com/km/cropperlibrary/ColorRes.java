/*
 * Int constants named after colours. The activity passes uppar_background to
 * getResources().getColor, so that value has to be an ID in the app's resource table for the
 * lookup to resolve.
 */
package com.km.cropperlibrary;

/**
 * Holds only static final ints and computes nothing, so changing a value changes only which
 * resource a lookup by that name resolves to.
 */
public final class ColorRes {
    /**
     * The _dark and _light suffixes come in pairs, one constant for each variant of the same
     * colour name.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131099787;
    public static final int abc_background_cache_hint_selector_material_light = 2131099788;
    public static final int abc_btn_colored_borderless_text_material = 2131099789;
    public static final int abc_btn_colored_text_material = 2131099790;
    public static final int abc_color_highlight_material = 2131099791;
    public static final int abc_hint_foreground_material_dark = 2131099794;
    public static final int abc_hint_foreground_material_light = 2131099795;
    public static final int abc_primary_text_disable_only_material_dark = 2131099796;
    public static final int abc_primary_text_disable_only_material_light = 2131099797;
    public static final int abc_primary_text_material_dark = 2131099798;
    public static final int abc_primary_text_material_light = 2131099799;
    public static final int abc_search_url_text = 2131099800;
    public static final int abc_search_url_text_normal = 2131099801;
    public static final int abc_search_url_text_pressed = 2131099802;
    public static final int abc_search_url_text_selected = 2131099803;
    public static final int abc_secondary_text_material_dark = 2131099804;
    public static final int abc_secondary_text_material_light = 2131099805;
    public static final int abc_tint_btn_checkable = 2131099806;
    public static final int abc_tint_default = 2131099807;
    public static final int abc_tint_edittext = 2131099808;
    public static final int abc_tint_seek_thumb = 2131099809;
    public static final int abc_tint_spinner = 2131099810;
    public static final int abc_tint_switch_track = 2131099811;
    public static final int accent_material_dark = 2131099812;
    public static final int accent_material_light = 2131099813;
    public static final int background_floating_material_dark = 2131099818;
    public static final int background_floating_material_light = 2131099819;
    public static final int background_material_dark = 2131099820;
    public static final int background_material_light = 2131099821;
    public static final int bright_foreground_disabled_material_dark = 2131099823;
    public static final int bright_foreground_disabled_material_light = 2131099824;
    public static final int bright_foreground_inverse_material_dark = 2131099825;
    public static final int bright_foreground_inverse_material_light = 2131099826;
    public static final int bright_foreground_material_dark = 2131099827;
    public static final int bright_foreground_material_light = 2131099828;
    public static final int button_background = 2131099829;
    public static final int button_material_dark = 2131099830;
    public static final int button_material_light = 2131099831;
    public static final int colorAccent = 2131099837;
    public static final int colorPrimary = 2131099844;
    public static final int colorPrimaryDark = 2131099845;
    public static final int color_app4_theme1_text_color = 2131099850;
    public static final int color_app4_theme2_text_color = 2131099851;
    public static final int color_app4_theme3_text_color = 2131099852;
    public static final int color_app9_theme1_text_color = 2131099853;
    public static final int color_app9_theme2_text_color = 2131099854;
    public static final int color_app9_theme3_text_color = 2131099855;
    public static final int color_background = 2131099856;
    public static final int color_background_theme3 = 2131099857;
    public static final int color_bottom_line_theme_one = 2131099858;
    public static final int color_bottom_line_theme_three = 2131099859;
    public static final int color_bottom_line_theme_two = 2131099860;
    public static final int color_text_app_color = 2131099865;
    public static final int color_top = 2131099868;
    public static final int crop_rotate_bg = 2131099869;
    public static final int crop_tool_bg = 2131099870;
    public static final int dim_foreground_disabled_material_dark = 2131099909;
    public static final int dim_foreground_disabled_material_light = 2131099910;
    public static final int dim_foreground_material_dark = 2131099911;
    public static final int dim_foreground_material_light = 2131099912;
    public static final int error_color_material_dark = 2131099913;
    public static final int error_color_material_light = 2131099914;
    public static final int foreground_material_dark = 2131099915;
    public static final int foreground_material_light = 2131099916;
    public static final int highlighted_text_material_dark = 2131099919;
    public static final int highlighted_text_material_light = 2131099920;
    public static final int material_blue_grey_800 = 2131099923;
    public static final int material_blue_grey_900 = 2131099924;
    public static final int material_blue_grey_950 = 2131099925;
    public static final int material_deep_teal_200 = 2131099926;
    public static final int material_deep_teal_500 = 2131099927;
    public static final int material_grey_100 = 2131099928;
    public static final int material_grey_300 = 2131099929;
    public static final int material_grey_50 = 2131099930;
    public static final int material_grey_600 = 2131099931;
    public static final int material_grey_800 = 2131099932;
    public static final int material_grey_850 = 2131099933;
    public static final int material_grey_900 = 2131099934;
    public static final int nine_one_bg_color = 2131100003;
    public static final int nine_one_bottom_color = 2131100004;
    public static final int nine_one_button_color = 2131100005;
    public static final int nine_one_title_color = 2131100006;
    public static final int nine_three_bg_button = 2131100007;
    public static final int nine_three_bg_main = 2131100008;
    public static final int nine_three_bg_top = 2131100009;
    public static final int nine_two_button_color = 2131100010;
    public static final int nine_two_color = 2131100011;
    public static final int notification_action_color_filter = 2131100012;
    public static final int notification_icon_bg_color = 2131100013;
    public static final int notification_material_background_media_default_color = 2131100014;
    public static final int primary_dark_material_dark = 2131100015;
    public static final int primary_dark_material_light = 2131100016;
    public static final int primary_material_dark = 2131100017;
    public static final int primary_material_light = 2131100018;
    public static final int primary_text_default_material_dark = 2131100019;
    public static final int primary_text_default_material_light = 2131100020;
    public static final int primary_text_disabled_material_dark = 2131100021;
    public static final int primary_text_disabled_material_light = 2131100022;
    public static final int ratio_text_color = 2131100024;
    public static final int ripple_material_dark = 2131100025;
    public static final int ripple_material_light = 2131100026;
    public static final int secondary_text_default_material_dark = 2131100028;
    public static final int secondary_text_default_material_light = 2131100029;
    public static final int secondary_text_disabled_material_dark = 2131100030;
    public static final int secondary_text_disabled_material_light = 2131100031;
    public static final int switch_thumb_disabled_material_dark = 2131100044;
    public static final int switch_thumb_disabled_material_light = 2131100045;
    public static final int switch_thumb_material_dark = 2131100046;
    public static final int switch_thumb_material_light = 2131100047;
    public static final int switch_thumb_normal_material_dark = 2131100048;
    public static final int switch_thumb_normal_material_light = 2131100049;
    public static final int tooltip_background_dark = 2131100055;
    public static final int tooltip_background_light = 2131100056;
    /**
     * Read in CropperLibMainActivity.onCreate as the fallback when the intent has no "top bar
     * background" extra. Renaming or removing it breaks that call.
     */
    public static final int uppar_background = 2131100059;
}
