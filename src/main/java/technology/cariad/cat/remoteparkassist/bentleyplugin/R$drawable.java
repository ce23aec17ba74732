/*
 * Holds one public static int per named drawable, each set at class load to a fixed value. The
 * class is abstract and declares no instance members, so it is only read through its static
 * fields. The fields are not final, so a value stored at runtime replaces the declared one for
 * every later reader.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin;

public abstract class R$drawable
{

    /**
     * Values are distinct and rise in the same alphabetical order as the names.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 2131230841;
    public static int abc_action_bar_item_background_material = 2131230842;
    public static int abc_btn_borderless_material = 2131230846;
    public static int abc_btn_check_material = 2131230847;
    public static int abc_btn_check_material_anim = 2131230848;
    public static int abc_btn_check_to_on_mtrl_000 = 2131230849;
    public static int abc_btn_check_to_on_mtrl_015 = 2131230850;
    public static int abc_btn_colored_material = 2131230851;
    /**
     * The values jump from 2131230851 to 2131230881 here, so neighbouring names need not have
     * neighbouring values and no field should be derived from another by offset.
     */
    public static int abc_cab_background_internal_bg = 2131230881;
    public static int abc_cab_background_top_material = 2131230882;
    public static int abc_cab_background_top_mtrl_alpha = 2131230883;
    public static int abc_control_background_material = 2131230884;
    public static int abc_dialog_material_background = 2131230885;
    public static int abc_edit_text_material = 2131230886;
    public static int abc_ic_ab_back_material = 2131230887;
    public static int abc_ic_arrow_drop_right_black_24dp = 2131230888;
    public static int abc_ic_clear_mtrl_alpha = 2131230889;
    public static int abc_ic_clear_search_api_material = 2131230890;
    public static int abc_ic_commit_search_api_mtrl_alpha = 2131230891;
    public static int abc_ic_go_search_api_material = 2131230892;
    public static int abc_ic_menu_copy_mtrl_am_alpha = 2131230893;
    public static int abc_ic_menu_cut_mtrl_alpha = 2131230894;
    public static int abc_ic_menu_overflow_material = 2131230895;
    public static int abc_ic_menu_paste_mtrl_am_alpha = 2131230896;
    public static int abc_ic_menu_selectall_mtrl_alpha = 2131230897;
    public static int abc_ic_menu_share_mtrl_alpha = 2131230898;
    public static int abc_ic_search_api_material = 2131230899;
    public static int abc_ic_star_black_16dp = 2131230900;
    public static int abc_ic_voice_search_api_material = 2131230901;
    public static int abc_item_background_holo_dark = 2131230908;
    public static int abc_list_divider_material = 2131230919;
    public static int abc_seekbar_tick_mark_material = 2131230920;
    public static int abc_switch_thumb_material = 2131230942;
    public static int abc_text_select_handle_middle_mtrl_dark = 2131230954;
    public static int abc_text_select_handle_right_mtrl_dark = 2131230956;
    /**
     * A larger jump follows, from 2131230956 to 2131231385; the same rule applies.
     */
    public static int avd_mesh_to_mesh_hover = 2131231385;
    public static int avd_system_to_mesh_hover = 2131231390;
    public static int bb_logo = 2131231475;
    public static int bb_logo_checkered = 2131231477;
    public static int bb_logo_raw = 2131231478;
    public static int bb_logo_split = 2131231479;
    public static int button_stroke = 2131231483;
    public static int mesh_more_than_two_nodes = 2131231536;
    public static int mesh_status_colored = 2131231537;
    /**
     * The last name alphabetically carries the largest value in the list.
     */
    public static int zzz_vector_split = 2131231558;
}
