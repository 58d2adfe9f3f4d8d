/*
 * Names each color resource with a unique int id constant. The 85 constants are listed by name and
 * use every value from 0x7f0c0000 to 0x7f0c0054 exactly once. The values do not rise with the
 * names, because two separately numbered runs are interleaved. The shared 0x7f0c prefix keeps
 * these ids apart from the string, array, menu and mipmap constants. Nothing here supports
 * comparing ids by order or range, only by equality.
 */
package kr.co.torsafen.gifcook;

/**
 * Resource mappings for the {@code color} tree.
 */
public final class ColorResources {
    /**
     * First entry of the second run. Values 0x7f0c0049 to 0x7f0c0054 go, in name order, to twelve
     * entries. So this value is higher than the one for abc_input_method_navigation_guard below
     * it.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 0x7f0c0049;
    public static final int abc_background_cache_hint_selector_material_light = 0x7f0c004a;
    public static final int abc_color_highlight_material = 0x7f0c004b;
    /**
     * Opens the first run at 0x7f0c0000. That run climbs by one per entry up to
     * switch_thumb_normal_material_light at 0x7f0c0048, skipping only the twelve second-run names.
     */
    public static final int abc_input_method_navigation_guard = 0x7f0c0000;
    public static final int abc_primary_text_disable_only_material_dark = 0x7f0c004c;
    public static final int abc_primary_text_disable_only_material_light = 0x7f0c004d;
    public static final int abc_primary_text_material_dark = 0x7f0c004e;
    public static final int abc_primary_text_material_light = 0x7f0c004f;
    /**
     * abc_search_url_text (0x7f0c0050) and its _normal, _pressed and _selected variants
     * (0x7f0c0001 to 0x7f0c0003) are neighbors by name but belong to different runs. A shared name
     * prefix says nothing about how close the values are.
     */
    public static final int abc_search_url_text = 0x7f0c0050;
    public static final int abc_search_url_text_normal = 0x7f0c0001;
    public static final int abc_search_url_text_pressed = 0x7f0c0002;
    public static final int abc_search_url_text_selected = 0x7f0c0003;
    public static final int abc_secondary_text_material_dark = 0x7f0c0051;
    public static final int abc_secondary_text_material_light = 0x7f0c0052;
    /**
     * Dark and light variants of one name take adjacent values, dark first, because _dark sorts
     * before _light: here 0x7f0c0004 and 0x7f0c0005. Every _dark/_light pair in the class follows
     * this pattern.
     */
    public static final int accent_material_dark = 0x7f0c0004;
    public static final int accent_material_light = 0x7f0c0005;
    public static final int background_floating_material_dark = 0x7f0c0006;
    public static final int background_floating_material_light = 0x7f0c0007;
    public static final int background_material_dark = 0x7f0c0008;
    public static final int background_material_light = 0x7f0c0009;
    public static final int bright_foreground_disabled_material_dark = 0x7f0c000a;
    public static final int bright_foreground_disabled_material_light = 0x7f0c000b;
    public static final int bright_foreground_inverse_material_dark = 0x7f0c000c;
    public static final int bright_foreground_inverse_material_light = 0x7f0c000d;
    public static final int bright_foreground_material_dark = 0x7f0c000e;
    public static final int bright_foreground_material_light = 0x7f0c000f;
    public static final int button_material_dark = 0x7f0c0010;
    public static final int button_material_light = 0x7f0c0011;
    /**
     * Mixed-case names sort among the snake_case ones by character order. colorAccent takes
     * 0x7f0c0012, right after button_material_light at 0x7f0c0011.
     */
    public static final int colorAccent = 0x7f0c0012;
    public static final int colorPrimary = 0x7f0c0013;
    public static final int colorPrimaryDark = 0x7f0c0014;
    public static final int design_fab_shadow_end_color = 0x7f0c0015;
    public static final int design_fab_shadow_mid_color = 0x7f0c0016;
    public static final int design_fab_shadow_start_color = 0x7f0c0017;
    public static final int design_fab_stroke_end_inner_color = 0x7f0c0018;
    public static final int design_fab_stroke_end_outer_color = 0x7f0c0019;
    public static final int design_fab_stroke_top_inner_color = 0x7f0c001a;
    public static final int design_fab_stroke_top_outer_color = 0x7f0c001b;
    public static final int design_snackbar_background_color = 0x7f0c001c;
    public static final int design_textinput_error_color_dark = 0x7f0c001d;
    public static final int design_textinput_error_color_light = 0x7f0c001e;
    public static final int dim_foreground_disabled_material_dark = 0x7f0c001f;
    public static final int dim_foreground_disabled_material_light = 0x7f0c0020;
    public static final int dim_foreground_material_dark = 0x7f0c0021;
    public static final int dim_foreground_material_light = 0x7f0c0022;
    public static final int foreground_material_dark = 0x7f0c0023;
    public static final int foreground_material_light = 0x7f0c0024;
    public static final int highlighted_text_material_dark = 0x7f0c0025;
    public static final int highlighted_text_material_light = 0x7f0c0026;
    public static final int hint_foreground_material_dark = 0x7f0c0027;
    public static final int hint_foreground_material_light = 0x7f0c0028;
    public static final int material_blue_grey_800 = 0x7f0c0029;
    public static final int material_blue_grey_900 = 0x7f0c002a;
    public static final int material_blue_grey_950 = 0x7f0c002b;
    public static final int material_deep_teal_200 = 0x7f0c002c;
    public static final int material_deep_teal_500 = 0x7f0c002d;
    public static final int material_grey_100 = 0x7f0c002e;
    public static final int material_grey_300 = 0x7f0c002f;
    /**
     * material_grey_50 gets 0x7f0c0030, between grey_300 (0x7f0c002f) and grey_600 (0x7f0c0031).
     * Names compare character by character, so the number in a name is not a numeric key.
     */
    public static final int material_grey_50 = 0x7f0c0030;
    public static final int material_grey_600 = 0x7f0c0031;
    public static final int material_grey_800 = 0x7f0c0032;
    public static final int material_grey_850 = 0x7f0c0033;
    public static final int material_grey_900 = 0x7f0c0034;
    public static final int mediaListBack = 0x7f0c0035;
    public static final int notCheckedTxtColor = 0x7f0c0036;
    public static final int primary_dark_material_dark = 0x7f0c0037;
    public static final int primary_dark_material_light = 0x7f0c0038;
    public static final int primary_material_dark = 0x7f0c0039;
    public static final int primary_material_light = 0x7f0c003a;
    public static final int primary_text_default_material_dark = 0x7f0c003b;
    public static final int primary_text_default_material_light = 0x7f0c003c;
    public static final int primary_text_disabled_material_dark = 0x7f0c003d;
    public static final int primary_text_disabled_material_light = 0x7f0c003e;
    public static final int ripple_material_dark = 0x7f0c003f;
    public static final int ripple_material_light = 0x7f0c0040;
    public static final int secondary_text_default_material_dark = 0x7f0c0041;
    public static final int secondary_text_default_material_light = 0x7f0c0042;
    public static final int secondary_text_disabled_material_dark = 0x7f0c0043;
    public static final int secondary_text_disabled_material_light = 0x7f0c0044;
    public static final int switch_thumb_disabled_material_dark = 0x7f0c0045;
    public static final int switch_thumb_disabled_material_light = 0x7f0c0046;
    /**
     * Jumps to 0x7f0c0053 because it belongs to the second run. The switch_thumb_normal entries
     * below still continue the first run at 0x7f0c0047 and 0x7f0c0048.
     */
    public static final int switch_thumb_material_dark = 0x7f0c0053;
    public static final int switch_thumb_material_light = 0x7f0c0054;
    public static final int switch_thumb_normal_material_dark = 0x7f0c0047;
    /**
     * Last entry by name, but not the largest value. The maximum, 0x7f0c0054, is
     * switch_thumb_material_light.
     */
    public static final int switch_thumb_normal_material_light = 0x7f0c0048;
}
