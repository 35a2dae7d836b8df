/*
 * Holds named int constants, one per string entry, so code can refer to each entry by a field name
 * rather than a raw number. Every field is public static final and set from an int literal, which
 * makes each a compile-time constant that Java copies into any class using it. Changing a value
 * here therefore has no effect on already compiled callers until they are rebuilt. The class has
 * no state or behavior beyond these values.
 */
package com.syvano.easyfeedback;

public final class R$string {
    /**
     * Java names are case-sensitive, so Ok and the lowercase ok further down are two separate
     * fields with distinct values, and code must pick the one it means.
     */
    public static final int Ok = 2131886080;
    /**
     * Fields from here to abc_toolbar_collapse_description share the abc_ prefix and hold
     * consecutive values, each one greater than the last.
     */
    public static final int abc_action_bar_home_description = 2131886103;
    public static final int abc_action_bar_up_description = 2131886104;
    public static final int abc_action_menu_overflow_description = 2131886105;
    public static final int abc_action_mode_done = 2131886106;
    public static final int abc_activity_chooser_view_see_all = 2131886107;
    public static final int abc_activitychooserview_choose_application = 2131886108;
    public static final int abc_capital_off = 2131886109;
    public static final int abc_capital_on = 2131886110;
    public static final int abc_menu_alt_shortcut_label = 2131886111;
    public static final int abc_menu_ctrl_shortcut_label = 2131886112;
    public static final int abc_menu_delete_shortcut_label = 2131886113;
    public static final int abc_menu_enter_shortcut_label = 2131886114;
    public static final int abc_menu_function_shortcut_label = 2131886115;
    public static final int abc_menu_meta_shortcut_label = 2131886116;
    public static final int abc_menu_shift_shortcut_label = 2131886117;
    public static final int abc_menu_space_shortcut_label = 2131886118;
    public static final int abc_menu_sym_shortcut_label = 2131886119;
    public static final int abc_prepend_shortcut_label = 2131886120;
    public static final int abc_search_hint = 2131886121;
    public static final int abc_searchview_description_clear = 2131886122;
    public static final int abc_searchview_description_query = 2131886123;
    public static final int abc_searchview_description_search = 2131886124;
    public static final int abc_searchview_description_submit = 2131886125;
    public static final int abc_searchview_description_voice = 2131886126;
    public static final int abc_shareactionprovider_share_with = 2131886127;
    public static final int abc_shareactionprovider_share_with_application = 2131886128;
    public static final int abc_toolbar_collapse_description = 2131886129;
    public static final int app_name = 2131886146;
    public static final int cancel = 2131886185;
    public static final int click_again = 2131886211;
    public static final int feedback = 2131886367;
    public static final int feedback_mail_subject = 2131886368;
    public static final int file_name_device_info = 2131886371;
    public static final int file_name_device_log = 2131886372;
    public static final int from = 2131886382;
    /**
     * The five info_fedback_legal fields keep that spelling, and renaming any of them breaks every
     * reference that uses it.
     */
    public static final int info_fedback_legal_and = 2131886417;
    public static final int info_fedback_legal_log_data = 2131886418;
    public static final int info_fedback_legal_start = 2131886419;
    public static final int info_fedback_legal_system_info = 2131886420;
    public static final int info_fedback_legal_will_be_sent = 2131886421;
    public static final int ok = 2131886516;
    public static final int please_write = 2131886555;
    public static final int search_menu_title = 2131886643;
    public static final int select_image = 2131886650;
    public static final int select_picture_title = 2131886651;
    public static final int send_feedback = 2131886654;
    public static final int send_feedback_two = 2131886655;
    public static final int space = 2131886685;
    public static final int status_bar_notification_info_overflow = 2131886717;
    public static final int system_info = 2131886719;
    public static final int your_input = 2131886800;

    /**
     * Private and empty so the class cannot be instantiated, since it serves only as a holder of
     * static values.
     */
    private R$string() {
    }
}
