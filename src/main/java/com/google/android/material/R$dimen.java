/*
 * Supplies a static table of named int values, in the shape Android uses for an R class of
 * dimension entries, for other code to reference by name. No method reads or changes them. The
 * only code that runs is the static initializer, which sets some of the fields when the class is
 * first initialized. Most fields carry their value in the declaration and so are compile-time
 * constants; the rest are blank finals filled in by that initializer. In declaration order all
 * values are distinct and rise strictly, with the initializer's values filling gaps between
 * declared neighbors.
 */
package com.google.android.material;

/**
 * Final with a private constructor, so it is used only through its static fields. There is nothing
 * to subclass or instantiate, and any instance member added here could never be reached.
 */
public final class R$dimen {
    /**
     * A field initialized with a literal like this is a constant variable in Java. Other classes
     * that read it get the value copied in when they are built, and reading it does not trigger
     * initialization of this class. A changed value reaches those readers only after they are
     * rebuilt as well.
     */
    public static final int abc_action_bar_content_inset_material = 0x7f070294;
    public static final int abc_action_bar_content_inset_with_nav = 0x7f070295;
    public static final int abc_action_bar_default_height_material = 0x7f070296;
    public static final int abc_action_bar_default_padding_end_material = 0x7f070297;
    public static final int abc_action_bar_default_padding_start_material = 0x7f070298;
    public static final int abc_action_bar_elevation_material = 0x7f070299;
    public static final int abc_action_bar_icon_vertical_padding_material = 0x7f07029a;
    public static final int abc_action_bar_overflow_padding_end_material = 0x7f07029b;
    public static final int abc_action_bar_overflow_padding_start_material = 0x7f07029c;
    public static final int abc_action_bar_stacked_max_height = 0x7f07029d;
    public static final int abc_action_bar_stacked_tab_max_width = 0x7f07029e;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f07029f;
    public static final int abc_action_bar_subtitle_top_margin_material = 0x7f0702a0;
    public static final int abc_action_button_min_height_material = 0x7f0702a1;
    public static final int abc_action_button_min_width_material = 0x7f0702a2;
    public static final int abc_action_button_min_width_overflow_material = 0x7f0702a3;
    public static final int abc_alert_dialog_button_bar_height = 0x7f0702a4;
    public static final int abc_alert_dialog_button_dimen = 0x7f0702a5;
    public static final int abc_button_inset_horizontal_material = 0x7f0702a6;
    public static final int abc_button_inset_vertical_material = 0x7f0702a7;
    public static final int abc_button_padding_horizontal_material = 0x7f0702a8;
    public static final int abc_button_padding_vertical_material = 0x7f0702a9;
    public static final int abc_cascading_menus_min_smallest_width = 0x7f0702aa;
    public static final int abc_config_prefDialogWidth = 0x7f0702ab;
    public static final int abc_control_corner_material = 0x7f0702ac;
    public static final int abc_control_inset_material = 0x7f0702ad;
    public static final int abc_control_padding_material = 0x7f0702ae;
    public static final int abc_dialog_corner_radius_material = 0x7f0702af;
    public static final int abc_dialog_fixed_height_major = 0x7f0702b0;
    public static final int abc_dialog_fixed_height_minor = 0x7f0702b1;
    public static final int abc_dialog_fixed_width_major = 0x7f0702b2;
    public static final int abc_dialog_fixed_width_minor = 0x7f0702b3;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7f0702b4;
    public static final int abc_dialog_list_padding_top_no_title = 0x7f0702b5;
    public static final int abc_dialog_min_width_major = 0x7f0702b6;
    public static final int abc_dialog_min_width_minor = 0x7f0702b7;
    public static final int abc_dialog_padding_material = 0x7f0702b8;
    public static final int abc_dialog_padding_top_material = 0x7f0702b9;
    public static final int abc_dialog_title_divider_material = 0x7f0702ba;
    public static final int abc_disabled_alpha_material_dark = 0x7f0702bb;
    public static final int abc_disabled_alpha_material_light = 0x7f0702bc;
    public static final int abc_dropdownitem_icon_width = 0x7f0702bd;
    public static final int abc_dropdownitem_text_padding_left = 0x7f0702be;
    public static final int abc_dropdownitem_text_padding_right = 0x7f0702bf;
    public static final int abc_edit_text_inset_bottom_material = 0x7f0702c0;
    public static final int abc_edit_text_inset_horizontal_material = 0x7f0702c1;
    public static final int abc_edit_text_inset_top_material = 0x7f0702c2;
    public static final int abc_floating_window_z = 0x7f0702c3;
    public static final int abc_list_item_padding_horizontal_material = 0x7f0702c4;
    public static final int abc_panel_menu_list_width = 0x7f0702c5;
    public static final int abc_progress_bar_height_material = 0x7f0702c6;
    public static final int abc_search_view_preferred_height = 0x7f0702c7;
    public static final int abc_search_view_preferred_width = 0x7f0702c8;
    public static final int abc_seekbar_track_background_height_material = 0x7f0702c9;
    public static final int abc_seekbar_track_progress_height_material = 0x7f0702ca;
    public static final int abc_select_dialog_padding_start_material = 0x7f0702cb;
    public static final int abc_switch_padding = 0x7f0702cc;
    public static final int abc_text_size_body_1_material = 0x7f0702cd;
    public static final int abc_text_size_body_2_material = 0x7f0702ce;
    public static final int abc_text_size_button_material = 0x7f0702cf;
    public static final int abc_text_size_caption_material = 0x7f0702d0;
    public static final int abc_text_size_display_1_material = 0x7f0702d1;
    public static final int abc_text_size_display_2_material = 0x7f0702d2;
    public static final int abc_text_size_display_3_material = 0x7f0702d3;
    public static final int abc_text_size_display_4_material = 0x7f0702d4;
    public static final int abc_text_size_headline_material = 0x7f0702d5;
    public static final int abc_text_size_large_material = 0x7f0702d6;
    public static final int abc_text_size_medium_material = 0x7f0702d7;
    public static final int abc_text_size_menu_header_material = 0x7f0702d8;
    public static final int abc_text_size_menu_material = 0x7f0702d9;
    public static final int abc_text_size_small_material = 0x7f0702da;
    public static final int abc_text_size_subhead_material = 0x7f0702db;
    public static final int abc_text_size_subtitle_material_toolbar = 0x7f0702dc;
    public static final int abc_text_size_title_material = 0x7f0702dd;
    /**
     * All abc_ entries, from the first down to this one, use consecutive values with no gaps,
     * running from 0x7f070294 to 0x7f0702de.
     */
    public static final int abc_text_size_title_material_toolbar = 0x7f0702de;
    /**
     * The sequence jumps here from 0x7f0702de to 0x7f0702e1, leaving two values unused within this
     * class. Nothing in this class shows whether those values are free, so a new entry should not
     * take one just because it fits the order.
     */
    public static final int cardview_compat_inset_shadow = 0x7f0702e1;
    public static final int cardview_default_elevation = 0x7f0702e2;
    public static final int cardview_default_radius = 0x7f0702e3;
    /**
     * Another jump, from 0x7f0702e3 to 0x7f0702f4. The compat_ entries that follow are again
     * consecutive.
     */
    public static final int compat_button_inset_horizontal_material = 0x7f0702f4;
    public static final int compat_button_inset_vertical_material = 0x7f0702f5;
    public static final int compat_button_padding_horizontal_material = 0x7f0702f6;
    public static final int compat_button_padding_vertical_material = 0x7f0702f7;
    public static final int compat_control_corner_material = 0x7f0702f8;
    public static final int compat_notification_large_icon_max_height = 0x7f0702f9;
    public static final int compat_notification_large_icon_max_width = 0x7f0702fa;
    /**
     * This is the last literal value, 0x7f0702fd, before the first blank final. The next two
     * fields take 0x7f0702fe and 0x7f0702ff from the static initializer, which keeps the strict
     * rise in declaration order.
     */
    public static final int design_appbar_elevation = 0x7f0702fd;
    /**
     * A blank final with no initializer, which Java requires to be assigned exactly once in the
     * static initializer below or the class will not compile. Because it is not a constant
     * variable, each read goes to this field at run time, and the first such read initializes the
     * class. It also cannot serve as a case label in a switch or as an annotation element value.
     */
    public static final int design_bottom_navigation_active_item_max_width;
    public static final int design_bottom_navigation_active_item_min_width;
    /**
     * Back to a literal, 0x7f070300, directly after the value 0x7f0702ff given to the field above.
     * Both kinds of field share one numbering with no overlap.
     */
    public static final int design_bottom_navigation_active_text_size = 0x7f070300;
    public static final int design_bottom_navigation_elevation = 0x7f070301;
    /**
     * Start of a run of six blank finals, assigned 0x7f070302 through 0x7f070307 in order below.
     * The next literal, 0x7f070308, continues from the last of them.
     */
    public static final int design_bottom_navigation_height;
    public static final int design_bottom_navigation_icon_size;
    public static final int design_bottom_navigation_item_max_width;
    public static final int design_bottom_navigation_item_min_width;
    public static final int design_bottom_navigation_margin;
    public static final int design_bottom_navigation_shadow_height;
    public static final int design_bottom_navigation_text_size = 0x7f070308;
    public static final int design_bottom_sheet_modal_elevation = 0x7f070309;
    /**
     * Blank final set to 0x7f07030a, the one value between its literal neighbors 0x7f070309 and
     * 0x7f07030b.
     */
    public static final int design_bottom_sheet_peek_height_min;
    public static final int design_fab_border_width = 0x7f07030b;
    public static final int design_fab_elevation = 0x7f07030c;
    public static final int design_fab_image_size = 0x7f07030d;
    /**
     * This pair receives 0x7f07030e and 0x7f07030f in the static initializer. Those values fall
     * between design_fab_image_size at 0x7f07030d and the literal 0x7f070310 that follows.
     */
    public static final int design_fab_size_mini;
    public static final int design_fab_size_normal;
    public static final int design_fab_translation_z_hovered_focused = 0x7f070310;
    public static final int design_fab_translation_z_pressed = 0x7f070311;
    public static final int design_navigation_elevation = 0x7f070312;
    public static final int design_navigation_icon_padding = 0x7f070313;
    public static final int design_navigation_icon_size;
    public static final int design_navigation_item_horizontal_padding = 0x7f070315;
    public static final int design_navigation_item_icon_padding = 0x7f070316;
    public static final int design_navigation_max_width = 0x7f070317;
    public static final int design_navigation_padding_bottom = 0x7f070318;
    public static final int design_navigation_separator_vertical_padding;
    public static final int design_snackbar_action_inline_max_width = 0x7f07031a;
    public static final int design_snackbar_action_text_color_alpha = 0x7f07031b;
    public static final int design_snackbar_background_corner_radius = 0x7f07031c;
    public static final int design_snackbar_elevation = 0x7f07031d;
    public static final int design_snackbar_extra_spacing_horizontal = 0x7f07031e;
    public static final int design_snackbar_max_width = 0x7f07031f;
    public static final int design_snackbar_min_width = 0x7f070320;
    public static final int design_snackbar_padding_horizontal = 0x7f070321;
    /**
     * These two are set to 0x7f070322 and 0x7f070323, so the padding entries stay in value order
     * between 0x7f070321 and 0x7f070324.
     */
    public static final int design_snackbar_padding_vertical;
    public static final int design_snackbar_padding_vertical_2lines;
    public static final int design_snackbar_text_size = 0x7f070324;
    public static final int design_tab_max_width = 0x7f070325;
    public static final int design_tab_scrollable_min_width;
    public static final int design_tab_text_size = 0x7f070327;
    public static final int design_tab_text_size_2line;
    /**
     * Last design_ blank final, given 0x7f070329. The literal on the next line, 0x7f07032a,
     * follows it directly.
     */
    public static final int design_textinput_caption_translate_y;
    public static final int disabled_alpha_material_dark = 0x7f07032a;
    public static final int disabled_alpha_material_light = 0x7f07032b;
    /**
     * The values skip from 0x7f07032b to 0x7f07032e here, another break in the sequence like those
     * before the cardview_ and compat_ entries.
     */
    public static final int fastscroll_default_thickness = 0x7f07032e;
    public static final int fastscroll_margin = 0x7f07032f;
    public static final int fastscroll_minimum_range = 0x7f070330;
    public static final int highlight_alpha_material_colored = 0x7f070331;
    public static final int highlight_alpha_material_dark = 0x7f070332;
    public static final int highlight_alpha_material_light = 0x7f070333;
    public static final int hint_alpha_material_dark = 0x7f070334;
    public static final int hint_alpha_material_light = 0x7f070335;
    public static final int hint_pressed_alpha_material_dark = 0x7f070336;
    public static final int hint_pressed_alpha_material_light = 0x7f070337;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f070338;
    public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f070339;
    public static final int item_touch_helper_swipe_escape_velocity = 0x7f07033a;
    /**
     * The largest jump in the class, from 0x7f07033a to 0x7f070349, comes at the start of the
     * mtrl_ entries.
     */
    public static final int mtrl_alert_dialog_background_inset_bottom = 0x7f070349;
    public static final int mtrl_alert_dialog_background_inset_end = 0x7f07034a;
    public static final int mtrl_alert_dialog_background_inset_start = 0x7f07034b;
    public static final int mtrl_alert_dialog_background_inset_top = 0x7f07034c;
    public static final int mtrl_alert_dialog_picker_background_inset = 0x7f07034d;
    /**
     * Set to 0x7f07034e, between the inset at 0x7f07034d above and 0x7f07034f below. Its
     * mixed-case name is a plain Java identifier and is referenced exactly as written.
     */
    public static final int mtrl_bottomappbar_fabOffsetEndMode;
    public static final int mtrl_bottomappbar_fab_cradle_margin = 0x7f07034f;
    public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 0x7f070350;
    public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 0x7f070351;
    public static final int mtrl_bottomappbar_height = 0x7f070352;
    public static final int mtrl_btn_corner_radius = 0x7f070353;
    public static final int mtrl_btn_dialog_btn_min_width = 0x7f070354;
    public static final int mtrl_btn_disabled_elevation = 0x7f070355;
    public static final int mtrl_btn_disabled_z = 0x7f070356;
    public static final int mtrl_btn_elevation = 0x7f070357;
    public static final int mtrl_btn_focused_z = 0x7f070358;
    public static final int mtrl_btn_hovered_z = 0x7f070359;
    public static final int mtrl_btn_icon_btn_padding_left = 0x7f07035a;
    public static final int mtrl_btn_icon_padding = 0x7f07035b;
    public static final int mtrl_btn_inset = 0x7f07035c;
    public static final int mtrl_btn_letter_spacing = 0x7f07035d;
    public static final int mtrl_btn_padding_bottom = 0x7f07035e;
    public static final int mtrl_btn_padding_left = 0x7f07035f;
    public static final int mtrl_btn_padding_right = 0x7f070360;
    public static final int mtrl_btn_padding_top = 0x7f070361;
    public static final int mtrl_btn_pressed_z = 0x7f070362;
    public static final int mtrl_btn_stroke_size = 0x7f070363;
    public static final int mtrl_btn_text_btn_icon_padding = 0x7f070364;
    public static final int mtrl_btn_text_btn_padding_left = 0x7f070365;
    public static final int mtrl_btn_text_btn_padding_right = 0x7f070366;
    public static final int mtrl_btn_text_size = 0x7f070367;
    public static final int mtrl_btn_z = 0x7f070368;
    /**
     * Both card icon fields are blank finals, receiving 0x7f070369 and 0x7f07036a, between
     * mtrl_btn_z and mtrl_card_corner_radius.
     */
    public static final int mtrl_card_checked_icon_margin;
    public static final int mtrl_card_checked_icon_size;
    public static final int mtrl_card_corner_radius = 0x7f07036b;
    public static final int mtrl_card_elevation = 0x7f07036c;
    public static final int mtrl_card_spacing = 0x7f07036d;
    public static final int mtrl_chip_pressed_translation_z = 0x7f07036e;
    public static final int mtrl_chip_text_size = 0x7f07036f;
    public static final int mtrl_emphasis_disabled = 0x7f070370;
    public static final int mtrl_emphasis_high_type = 0x7f070371;
    public static final int mtrl_emphasis_medium = 0x7f070372;
    public static final int mtrl_fab_elevation = 0x7f070373;
    /**
     * Blank final set to 0x7f070374. The separately named literal mtrl_min_touch_target_size a few
     * lines down has its own value, 0x7f070377.
     */
    public static final int mtrl_fab_min_touch_target;
    public static final int mtrl_fab_translation_z_hovered_focused = 0x7f070375;
    public static final int mtrl_fab_translation_z_pressed = 0x7f070376;
    public static final int mtrl_min_touch_target_size = 0x7f070377;
    public static final int mtrl_navigation_elevation = 0x7f070378;
    public static final int mtrl_navigation_item_horizontal_padding = 0x7f070379;
    public static final int mtrl_navigation_item_icon_padding = 0x7f07037a;
    public static final int mtrl_shape_corner_size_large_component = 0x7f07037b;
    public static final int mtrl_shape_corner_size_medium_component = 0x7f07037c;
    public static final int mtrl_shape_corner_size_small_component = 0x7f07037d;
    public static final int mtrl_snackbar_action_text_color_alpha = 0x7f07037e;
    public static final int mtrl_snackbar_background_corner_radius = 0x7f07037f;
    public static final int mtrl_snackbar_background_overlay_color_alpha = 0x7f070380;
    public static final int mtrl_snackbar_margin = 0x7f070381;
    /**
     * The text input box group mixes both kinds. Four of its fields are blank finals set to
     * 0x7f070382, 0x7f070385, 0x7f070387 and 0x7f070388, and the others carry literals between
     * them.
     */
    public static final int mtrl_textinput_box_bottom_offset;
    public static final int mtrl_textinput_box_corner_radius_medium = 0x7f070383;
    public static final int mtrl_textinput_box_corner_radius_small = 0x7f070384;
    public static final int mtrl_textinput_box_label_cutout_padding;
    public static final int mtrl_textinput_box_padding_end = 0x7f070386;
    public static final int mtrl_textinput_box_stroke_width_default;
    public static final int mtrl_textinput_box_stroke_width_focused;
    public static final int mtrl_textinput_outline_box_expanded_padding = 0x7f070389;
    public static final int mtrl_toolbar_default_height = 0x7f07038a;
    /**
     * The sequence skips 0x7f07038b between the toolbar height above and this entry.
     */
    public static final int notification_action_icon_size = 0x7f07038c;
    public static final int notification_action_text_size = 0x7f07038d;
    public static final int notification_big_circle_margin = 0x7f07038e;
    public static final int notification_content_margin_start = 0x7f07038f;
    public static final int notification_large_icon_height = 0x7f070390;
    public static final int notification_large_icon_width = 0x7f070391;
    public static final int notification_main_column_padding_top = 0x7f070392;
    public static final int notification_media_narrow_margin = 0x7f070393;
    public static final int notification_right_icon_size = 0x7f070394;
    public static final int notification_right_side_padding_top = 0x7f070395;
    public static final int notification_small_icon_background_padding = 0x7f070396;
    public static final int notification_small_icon_size_as_large = 0x7f070397;
    public static final int notification_subtext_size = 0x7f070398;
    public static final int notification_top_pad = 0x7f070399;
    public static final int notification_top_pad_large_text = 0x7f07039a;
    /**
     * Values skip from 0x7f07039a to 0x7f0703a2 before the tooltip_ entries, which are then
     * consecutive.
     */
    public static final int tooltip_corner_radius = 0x7f0703a2;
    public static final int tooltip_horizontal_padding = 0x7f0703a3;
    public static final int tooltip_margin = 0x7f0703a4;
    public static final int tooltip_precise_anchor_extra_offset = 0x7f0703a5;
    public static final int tooltip_precise_anchor_threshold = 0x7f0703a6;
    public static final int tooltip_vertical_padding = 0x7f0703a7;
    public static final int tooltip_y_offset_non_touch = 0x7f0703a8;
    /**
     * Highest value in the class, 0x7f0703a9.
     */
    public static final int tooltip_y_offset_touch = 0x7f0703a9;

    static {
        // Runs once, when the class is initialized, and assigns each blank final declared above
        // exactly once. No code here reads these fields during initialization, so the order of the
        // assignments does not change the result. Each value sits in the slot between its declared
        // neighbors, which keeps every value in the class distinct.
        design_bottom_navigation_active_item_max_width = 0x7f0702fe;
        design_bottom_navigation_active_item_min_width = 0x7f0702ff;
        design_bottom_navigation_height = 0x7f070302;
        design_bottom_navigation_icon_size = 0x7f070303;
        design_bottom_navigation_item_max_width = 0x7f070304;
        design_bottom_navigation_item_min_width = 0x7f070305;
        design_bottom_navigation_margin = 0x7f070306;
        design_bottom_navigation_shadow_height = 0x7f070307;
        design_bottom_sheet_peek_height_min = 0x7f07030a;
        design_fab_size_mini = 0x7f07030e;
        design_fab_size_normal = 0x7f07030f;
        design_navigation_icon_size = 0x7f070314;
        design_navigation_separator_vertical_padding = 0x7f070319;
        design_snackbar_padding_vertical = 0x7f070322;
        design_snackbar_padding_vertical_2lines = 0x7f070323;
        design_tab_scrollable_min_width = 0x7f070326;
        design_tab_text_size_2line = 0x7f070328;
        design_textinput_caption_translate_y = 0x7f070329;
        // The mtrl_ blank finals start here. This first one takes 0x7f07034e, and the rest follow
        // the same gap-filling pattern.
        mtrl_bottomappbar_fabOffsetEndMode = 0x7f07034e;
        mtrl_card_checked_icon_margin = 0x7f070369;
        mtrl_card_checked_icon_size = 0x7f07036a;
        mtrl_fab_min_touch_target = 0x7f070374;
        mtrl_textinput_box_bottom_offset = 0x7f070382;
        mtrl_textinput_box_label_cutout_padding = 0x7f070385;
        mtrl_textinput_box_stroke_width_default = 0x7f070387;
        // Last assignment. Once the initializer completes, every blank final holds its value, and
        // Java's class initialization rules make those values visible to any thread that later
        // reads them.
        mtrl_textinput_box_stroke_width_focused = 0x7f070388;
    }

    /**
     * Private and empty, so no instance can be created from outside. The class exists only as a
     * holder of static values.
     */
    private R$dimen() {
    }
}
