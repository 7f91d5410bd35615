/*
 * Maps drawable names to fixed int identifiers of the kind that Android resource lookups accept.
 * The class holds no mutable state and has no behavior, so there is no call order to follow: code
 * reads a static field and uses its value. Each identifier is unique, and the values rise in the
 * same order as the fields, though they are not contiguous.
 */
package com.google.android.material;

/**
 * Marked final and given only a private constructor, so it can be neither subclassed nor
 * instantiated. All access goes through the static fields.
 */
public final class R$drawable
{
    /**
     * Each field is a static final int with a constant initializer, which makes it a compile-time
     * constant. Java copies such values into the code that references them, so changing a number
     * here does not reach classes built earlier against this one. Such a change can also make
     * those classes disagree with the resources they load.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230790;
    public static final int abc_action_bar_item_background_material = 2131230791;
    public static final int abc_btn_borderless_material = 2131230792;
    public static final int abc_btn_check_material = 2131230793;
    public static final int abc_btn_check_material_anim = 2131230794;
    /**
     * The numbered suffixes such as _000 and _015 belong to the field names. They are not offsets:
     * this entry is 2131230795 and the _015 entry is 2131230796, one apart.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230795;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230796;
    public static final int abc_btn_colored_material = 2131230797;
    public static final int abc_btn_default_mtrl_shape = 2131230798;
    public static final int abc_btn_radio_material = 2131230799;
    public static final int abc_btn_radio_material_anim = 2131230800;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230801;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230802;
    /**
     * Two names that share a prefix differ only by suffix and still get consecutive ids here,
     * 2131230803 and 2131230804. Code must keep them apart by field, not by arithmetic on the
     * value.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230803;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230804;
    public static final int abc_cab_background_internal_bg = 2131230805;
    public static final int abc_cab_background_top_material = 2131230806;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230807;
    public static final int abc_control_background_material = 2131230808;
    public static final int abc_dialog_material_background = 2131230809;
    public static final int abc_edit_text_material = 2131230810;
    public static final int abc_ic_ab_back_material = 2131230811;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230812;
    public static final int abc_ic_clear_material = 2131230813;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230814;
    public static final int abc_ic_go_search_api_material = 2131230815;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230816;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230817;
    public static final int abc_ic_menu_overflow_material = 2131230818;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230819;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230820;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230821;
    public static final int abc_ic_search_api_material = 2131230822;
    public static final int abc_ic_voice_search_api_material = 2131230823;
    public static final int abc_item_background_holo_dark = 2131230824;
    public static final int abc_item_background_holo_light = 2131230825;
    public static final int abc_list_divider_material = 2131230826;
    public static final int abc_list_divider_mtrl_alpha = 2131230827;
    public static final int abc_list_focused_holo = 2131230828;
    public static final int abc_list_longpressed_holo = 2131230829;
    public static final int abc_list_pressed_holo_dark = 2131230830;
    public static final int abc_list_pressed_holo_light = 2131230831;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230832;
    public static final int abc_list_selector_background_transition_holo_light = 2131230833;
    public static final int abc_list_selector_disabled_holo_dark = 2131230834;
    public static final int abc_list_selector_disabled_holo_light = 2131230835;
    public static final int abc_list_selector_holo_dark = 2131230836;
    public static final int abc_list_selector_holo_light = 2131230837;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230838;
    public static final int abc_popup_background_mtrl_mult = 2131230839;
    public static final int abc_ratingbar_indicator_material = 2131230840;
    public static final int abc_ratingbar_material = 2131230841;
    public static final int abc_ratingbar_small_material = 2131230842;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230843;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230844;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230845;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230846;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230847;
    public static final int abc_seekbar_thumb_material = 2131230848;
    public static final int abc_seekbar_tick_mark_material = 2131230849;
    public static final int abc_seekbar_track_material = 2131230850;
    public static final int abc_spinner_mtrl_am_alpha = 2131230851;
    public static final int abc_spinner_textfield_background_material = 2131230852;
    /**
     * The values skip here. abc_spinner_textfield_background_material above is 2131230852, while
     * this one is 2131230855. So adding 1 to one identifier does not give the identifier of the
     * next field.
     */
    public static final int abc_switch_thumb_material = 2131230855;
    public static final int abc_switch_track_mtrl_alpha = 2131230856;
    public static final int abc_tab_indicator_material = 2131230857;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230858;
    public static final int abc_text_cursor_material = 2131230859;
    /**
     * There is another skip, from 2131230859 on abc_text_cursor_material to 2131230863 here. Any
     * loop that steps through these ids by increment would hit values that no field in this class
     * names.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131230863;
    public static final int abc_textfield_default_mtrl_alpha = 2131230864;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230865;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230866;
    public static final int abc_textfield_search_material = 2131230867;
    public static final int abc_vector_test = 2131230868;
    /**
     * avd_hide_password and avd_show_password are separate constants, 2131230869 and 2131230870.
     * Code that picks one by state should compare against the fields, not against an assumed
     * order.
     */
    public static final int avd_hide_password = 2131230869;
    public static final int avd_show_password = 2131230870;
    /**
     * The sequence jumps from 2131230870 to 2131230990 at this field. Range checks built from the
     * first and last values would span 120 numbers that no field here holds.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230990;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230991;
    public static final int btn_checkbox_unchecked_mtrl = 2131230992;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230993;
    public static final int btn_radio_off_mtrl = 2131230994;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230995;
    public static final int btn_radio_on_mtrl = 2131230996;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230997;
    /**
     * Fields with the design_ prefix run without a break from 2131230999 to 2131231003. That run
     * still ends in a jump, to 2131231075 for ic_clock_black_24dp.
     */
    public static final int design_fab_background = 2131230999;
    public static final int design_ic_visibility = 2131231000;
    public static final int design_ic_visibility_off = 2131231001;
    public static final int design_password_eye = 2131231002;
    public static final int design_snackbar_background = 2131231003;
    public static final int ic_clock_black_24dp = 2131231075;
    public static final int ic_keyboard_black_24dp = 2131231109;
    public static final int ic_mtrl_checked_circle = 2131231149;
    public static final int ic_mtrl_chip_checked_black = 2131231150;
    public static final int ic_mtrl_chip_checked_circle = 2131231151;
    public static final int ic_mtrl_chip_close_circle = 2131231152;
    /**
     * From here the material_ and mtrl_ fields are consecutive, from 2131231254 to 2131231273.
     * Sorting or grouping by value therefore matches name order only within this stretch.
     */
    public static final int material_cursor_drawable = 2131231254;
    public static final int material_ic_calendar_black_24dp = 2131231255;
    public static final int material_ic_clear_black_24dp = 2131231256;
    public static final int material_ic_edit_black_24dp = 2131231257;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231258;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231259;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231260;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231261;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231262;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231263;
    public static final int mtrl_dialog_background = 2131231264;
    public static final int mtrl_dropdown_arrow = 2131231265;
    public static final int mtrl_ic_arrow_drop_down = 2131231266;
    public static final int mtrl_ic_arrow_drop_up = 2131231267;
    public static final int mtrl_ic_cancel = 2131231268;
    public static final int mtrl_ic_error = 2131231269;
    public static final int mtrl_navigation_bar_item_background = 2131231270;
    public static final int mtrl_popupmenu_background = 2131231271;
    public static final int mtrl_popupmenu_background_dark = 2131231272;
    public static final int mtrl_tabs_default_indicator = 2131231273;
    /**
     * navigation_empty_icon is 2131231275, one past the 2131231273 on mtrl_tabs_default_indicator.
     * No field holds the number in between.
     */
    public static final int navigation_empty_icon = 2131231275;
    public static final int notification_action_background = 2131231276;
    public static final int notification_bg = 2131231277;
    public static final int notification_bg_low = 2131231278;
    public static final int notification_bg_low_normal = 2131231279;
    public static final int notification_bg_low_pressed = 2131231280;
    public static final int notification_bg_normal = 2131231281;
    public static final int notification_bg_normal_pressed = 2131231282;
    public static final int notification_icon_background = 2131231283;
    /**
     * There is a skip of one, from 2131231283 on notification_icon_background to 2131231285 here.
     * Lookups keyed by these values must treat 2131231284 as unknown.
     */
    public static final int notification_template_icon_bg = 2131231285;
    public static final int notification_template_icon_low_bg = 2131231286;
    public static final int notification_tile_bg = 2131231287;
    public static final int notify_panel_notification_icon_bg = 2131231288;
    /**
     * test_custom_background, at 2131231310, is used as it stands. Its identifier is as fixed as
     * any other, and nothing in this class limits where it may be referenced.
     */
    public static final int test_custom_background = 2131231310;
    /**
     * The two tooltip frame constants are adjacent, 2131231312 and 2131231313. They close the
     * class, so 2131231313 is the largest value defined here.
     */
    public static final int tooltip_frame_dark = 2131231312;
    public static final int tooltip_frame_light = 2131231313;

    /**
     * Being private and empty, this constructor exists only to stop instances from being created.
     * No code in this class calls it.
     */
    private R$drawable()
    {
    }
}
