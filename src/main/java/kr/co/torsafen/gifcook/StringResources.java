/*
 * Gives each string resource name a unique int id constant, 116 in all, listed by name and
 * covering every value from 0x7f060000 to 0x7f060073 exactly once. The values come from three
 * separately numbered runs merged in name order. The first run is 0x7f060000 to 0x7f060014, the
 * second is 0x7f060015 to 0x7f060061, and the third is 0x7f060062 to 0x7f060073. The shared 0x7f06
 * prefix keeps these ids apart from the color, array, menu and mipmap constants. Nothing here
 * supports comparing ids by order or range.
 */
package kr.co.torsafen.gifcook;

/**
 * Resource mappings for the {@code string} tree.
 */
public final class StringResources {
    /**
     * The nineteen abc_ entries take 0x7f060000 through 0x7f060012 in name order. The first run
     * then continues with two entries much further down the list.
     */
    public static final int abc_action_bar_home_description = 0x7f060000;
    public static final int abc_action_bar_home_description_format = 0x7f060001;
    public static final int abc_action_bar_home_subtitle_description_format = 0x7f060002;
    public static final int abc_action_bar_up_description = 0x7f060003;
    public static final int abc_action_menu_overflow_description = 0x7f060004;
    public static final int abc_action_mode_done = 0x7f060005;
    public static final int abc_activity_chooser_view_see_all = 0x7f060006;
    public static final int abc_activitychooserview_choose_application = 0x7f060007;
    public static final int abc_capital_off = 0x7f060008;
    public static final int abc_capital_on = 0x7f060009;
    public static final int abc_search_hint = 0x7f06000a;
    public static final int abc_searchview_description_clear = 0x7f06000b;
    public static final int abc_searchview_description_query = 0x7f06000c;
    public static final int abc_searchview_description_search = 0x7f06000d;
    public static final int abc_searchview_description_submit = 0x7f06000e;
    public static final int abc_searchview_description_voice = 0x7f06000f;
    public static final int abc_shareactionprovider_share_with = 0x7f060010;
    public static final int abc_shareactionprovider_share_with_application = 0x7f060011;
    public static final int abc_toolbar_collapse_description = 0x7f060012;
    /**
     * Opens the third run at 0x7f060062, although it comes before action_settings (0x7f060015) by
     * name. Entries of that run appear wherever their names sort.
     */
    public static final int accept = 0x7f060062;
    /**
     * Start of the second run, which climbs by one per entry from here to yes at 0x7f060061. It
     * skips every entry of the other two runs.
     */
    public static final int action_settings = 0x7f060015;
    public static final int all_albums = 0x7f060016;
    public static final int all_photos = 0x7f060017;
    public static final int all_videos = 0x7f060018;
    public static final int app_name = 0x7f060019;
    /**
     * Consecutive lines here hop between runs. The values go 0x7f060019, 0x7f060063, 0x7f060064,
     * 0x7f060065, then back to 0x7f06001a for aux_storage.
     */
    public static final int appbar_scrolling_view_behavior = 0x7f060063;
    public static final int auth_google_play_services_client_facebook_display_name = 0x7f060064;
    public static final int auth_google_play_services_client_google_display_name = 0x7f060065;
    public static final int aux_storage = 0x7f06001a;
    public static final int bottom_sheet_behavior = 0x7f060066;
    public static final int cannot_load_media = 0x7f06001b;
    public static final int character_counter_pattern = 0x7f060067;
    /**
     * Takes first-run value 0x7f060013, right after the last abc_ entry, although its name sorts
     * among the second-run c names.
     */
    public static final int common_google_play_services_unknown_issue = 0x7f060013;
    public static final int could_not_play_file = 0x7f06001c;
    public static final int create_calendar_message = 0x7f060068;
    public static final int create_calendar_title = 0x7f060069;
    public static final int decline = 0x7f06006a;
    public static final int default_external_storage_name = 0x7f06001d;
    public static final int description_del_wm = 0x7f06001e;
    public static final int dlg_get_storage_permission_msg_1 = 0x7f06001f;
    public static final int dlg_get_storage_permission_msg_2 = 0x7f060020;
    public static final int dlg_get_storage_permission_ok_btn = 0x7f060021;
    public static final int dlg_retry_get_storage_permission = 0x7f060022;
    public static final int err_save_gif_1 = 0x7f060023;
    public static final int err_save_gif_2 = 0x7f060024;
    public static final int error_creating_gif = 0x7f06006b;
    public static final int error_on_external_app = 0x7f060025;
    public static final int ext_sd_warn_kitkat = 0x7f060026;
    public static final int facebook_ad_cmd_banner_pmid = 0x7f06006c;
    public static final int facebook_app_id = 0x7f06006d;
    public static final int fail_create_pv = 0x7f060027;
    public static final int failed_create_dest_dir = 0x7f060028;
    public static final int failed_save_result = 0x7f060029;
    public static final int file_saved_in = 0x7f06002a;
    /**
     * Comes before finished (0x7f06002c) because '_' sorts before 'e' in character order.
     */
    public static final int finish_not_have_permission = 0x7f06002b;
    public static final int finished = 0x7f06002c;
    public static final int folder_camera = 0x7f06002d;
    public static final int get_end_step_desc = 0x7f06002e;
    public static final int get_start_step_desc = 0x7f06002f;
    public static final int gm_add_rvs_play = 0x7f060030;
    public static final int gm_del_watermark = 0x7f060031;
    /**
     * gm_fast (0x7f060032) comes before gm_faster (0x7f060033) because a name that is a prefix of
     * another sorts first. In the same way, no comes before no_connectivity.
     */
    public static final int gm_fast = 0x7f060032;
    public static final int gm_faster = 0x7f060033;
    public static final int gm_normal = 0x7f060034;
    public static final int gm_save = 0x7f060035;
    public static final int gm_slow = 0x7f060036;
    public static final int gm_stop_motion = 0x7f060037;
    public static final int go_back = 0x7f060038;
    public static final int google_ad_app_id = 0x7f06006e;
    public static final int google_banner_ad_id_4_medialist_act = 0x7f06006f;
    public static final int google_banner_ad_id_4_start_act = 0x7f060070;
    public static final int google_fullscreen_ad_unit_id = 0x7f060071;
    public static final int help_howto = 0x7f060039;
    /**
     * Takes 0x7f06003a, between help_howto and internal_storage, since "im" sorts before "in".
     */
    public static final int imgDesc = 0x7f06003a;
    public static final int internal_storage = 0x7f06003b;
    public static final int later = 0x7f06003c;
    public static final int make_a_gif = 0x7f06003d;
    public static final int missing_file = 0x7f06003e;
    public static final int name_sort_header_format = 0x7f06003f;
    public static final int name_sort_header_spchar = 0x7f060040;
    public static final int next = 0x7f060041;
    public static final int no = 0x7f060042;
    public static final int no_connectivity = 0x7f060043;
    public static final int no_location = 0x7f060044;
    public static final int no_permission_src_stor_saved_intr_stor = 0x7f060045;
    public static final int no_video_item = 0x7f060046;
    public static final int preview_step_desc = 0x7f060047;
    public static final int processing_please_wait = 0x7f060048;
    public static final int purchase_del_wm = 0x7f060049;
    public static final int purchase_fail_msg = 0x7f06004a;
    public static final int purchase_fail_title = 0x7f06004b;
    public static final int purchase_ok_msg = 0x7f06004c;
    public static final int purchase_ok_title = 0x7f06004d;
    public static final int rationale_get_account_perm = 0x7f06004e;
    public static final int rationale_get_storage_perm = 0x7f06004f;
    public static final int save = 0x7f060050;
    public static final int select_video = 0x7f060051;
    public static final int set_label_local_album = 0x7f060052;
    public static final int share_media_title = 0x7f060053;
    public static final int share_step_desc = 0x7f060054;
    public static final int size_above = 0x7f060055;
    public static final int size_below = 0x7f060056;
    public static final int size_between = 0x7f060057;
    public static final int srb_end = 0x7f060058;
    public static final int srb_start = 0x7f060059;
    /**
     * Last first-run value, 0x7f060014. By name it sits among the second-run s entries.
     */
    public static final int status_bar_notification_info_overflow = 0x7f060014;
    public static final int stop_at_to_set_start = 0x7f06005a;
    /**
     * This entry and store_picture_title end the third run at 0x7f060072 and 0x7f060073, the
     * largest values in the class.
     */
    public static final int store_picture_message = 0x7f060072;
    public static final int store_picture_title = 0x7f060073;
    public static final int title_for_notice = 0x7f06005b;
    public static final int title_for_rationale_to_get_perm = 0x7f06005c;
    public static final int too_short_trim_range_fmt = 0x7f06005d;
    public static final int unit_mm = 0x7f06005e;
    public static final int view_gifs = 0x7f06005f;
    public static final int wait_complete_writing = 0x7f060060;
    /**
     * Last by name and last of the second run at 0x7f060061, but not the largest value in the
     * class.
     */
    public static final int yes = 0x7f060061;
}
