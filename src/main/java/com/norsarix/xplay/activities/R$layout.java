/*
 * Maps each layout resource to an int ID in the 0x7f03 range. The layouts cover activity screens,
 * dialogs, list rows, icon views, settings items, toasts, a notification view and home-screen
 * widgets. The IDs run without gaps from 0x7f030000 to 0x7f030061, ninety-eight entries, in
 * declaration order. A new entry must take an unused value, or two layouts would resolve to one
 * ID.
 */
package com.norsarix.xplay.activities;

public final class R$layout {
    /**
     * This layout takes entry index 0 of the type, and each later constant adds one.
     */
    public static final int activity_about=0x7f030000;
    /** Boost
	 */
    public static final int activity_effects_boost=0x7f030001;
    /** Equalizer
	 */
    public static final int activity_effects_equalizer=0x7f030002;
    public static final int activity_effects_equalizer_band=0x7f030003;
    /**
     * The four header layouts take the consecutive IDs 0x7f030004 to 0x7f030007, so passing a
     * neighbouring constant by mistake silently resolves to a different header.
     */
    public static final int activity_header=0x7f030004;
    public static final int activity_header_coversearch=0x7f030005;
    public static final int activity_header_search=0x7f030006;
    public static final int activity_header_title=0x7f030007;
    public static final int activity_library_item=0x7f030008;
    public static final int activity_library_item_new_playlist=0x7f030009;
    /**
     * The list screens run from 0x7f03000a to 0x7f030011. For example,
     * activity_list_tracks_for_playlist is 0x7f030011, entry index 17 counted from activity_about
     * at 0.
     */
    public static final int activity_list_albums=0x7f03000a;
    public static final int activity_list_artists=0x7f03000b;
    public static final int activity_list_common=0x7f03000c;
    public static final int activity_list_folders=0x7f03000d;
    public static final int activity_list_genres=0x7f03000e;
    public static final int activity_list_playlists=0x7f03000f;
    public static final int activity_list_tracks=0x7f030010;
    public static final int activity_list_tracks_for_playlist=0x7f030011;
    public static final int activity_lockscreen=0x7f030012;
    public static final int activity_main_library=0x7f030013;
    public static final int activity_main_library_item=0x7f030014;
    /** Playback screen
	 */
    public static final int activity_playback=0x7f030015;
    public static final int activity_scroll_list=0x7f030016;
    public static final int activity_search_cover=0x7f030017;
    public static final int activity_search_cover_list_item=0x7f030018;
    /**
     * This is entry index 25 (0x19). The activity group ends with activity_xplay at index 31
     * (0x1f).
     */
    public static final int activity_settings_all=0x7f030019;
    public static final int activity_tabhost=0x7f03001a;
    public static final int activity_trackinfo_header=0x7f03001b;
    public static final int activity_trackinfo_list_item_edit=0x7f03001c;
    public static final int activity_trackinfo_list_item_view=0x7f03001d;
    public static final int activity_trackinfo_lyrics=0x7f03001e;
    public static final int activity_xplay=0x7f03001f;
    /**
     * The dialog layouts start at 0x7f030020, directly after the last activity layout, and end
     * with dialog_sleep_timer at 0x7f03002b.
     */
    public static final int dialog_accept_buttons=0x7f030020;
    public static final int dialog_confirmation=0x7f030021;
    public static final int dialog_edit=0x7f030022;
    public static final int dialog_grid_item=0x7f030023;
    public static final int dialog_header=0x7f030024;
    public static final int dialog_list=0x7f030025;
    public static final int dialog_list_item=0x7f030026;
    public static final int dialog_list_item_select_playlist=0x7f030027;
    public static final int dialog_list_sort=0x7f030028;
    public static final int dialog_menu_options=0x7f030029;
    public static final int dialog_progress=0x7f03002a;
    public static final int dialog_sleep_timer=0x7f03002b;
    public static final int icon_container=0x7f03002c;
    public static final int icon_container_menu=0x7f03002d;
    /**
     * The name keeps the spelling porperties. Every reference must match it exactly, because Java
     * resolves field names at compile time.
     */
    public static final int icon_container_porperties_menu=0x7f03002e;
    public static final int imageview_coverloader=0x7f03002f;
    /**
     * The five tab-button layouts share the block 0x7f030030 to 0x7f030034.
     */
    public static final int tab_button_boost=0x7f030030;
    public static final int tab_button_eq=0x7f030031;
    public static final int tab_button_files=0x7f030032;
    public static final int tab_button_lyrics=0x7f030033;
    public static final int tab_button_tags=0x7f030034;
    /**
     * The two toast layouts sit at 0x7f030035 and 0x7f030036, just before the common checkbox and
     * radio-button views.
     */
    public static final int toast_common_info=0x7f030035;
    public static final int toast_volume_progress=0x7f030036;
    public static final int view_common_checkbox=0x7f030037;
    public static final int view_common_radio_button=0x7f030038;
    /**
     * The eight icon-view layouts occupy 0x7f030039 to 0x7f030040. The change from 0x3f to 0x40 is
     * still a step of one.
     */
    public static final int view_icon_album=0x7f030039;
    public static final int view_icon_artist=0x7f03003a;
    public static final int view_icon_folder=0x7f03003b;
    public static final int view_icon_genre=0x7f03003c;
    public static final int view_icon_new_playlist=0x7f03003d;
    public static final int view_icon_play=0x7f03003e;
    public static final int view_icon_playlist=0x7f03003f;
    public static final int view_icon_track=0x7f030040;
    public static final int view_notification=0x7f030041;
    /**
     * The options icons form the largest run, fifteen IDs from 0x7f030042 to 0x7f030050.
     */
    public static final int view_options_icon_addto=0x7f030042;
    public static final int view_options_icon_asringtone=0x7f030043;
	public static final int view_options_icon_checkmode=0x7f030044;
	public static final int view_options_icon_current=0x7f030045;
	public static final int view_options_icon_delete=0x7f030046;
	public static final int view_options_icon_equalizer=0x7f030047;
	public static final int view_options_icon_information=0x7f030048;
	public static final int view_options_icon_library=0x7f030049;
	public static final int view_options_icon_listmode=0x7f03004a;
	public static final int view_options_icon_play=0x7f03004b;
	public static final int view_options_icon_playlist=0x7f03004c;
	public static final int view_options_icon_search=0x7f03004d;
	public static final int view_options_icon_settings=0x7f03004e;
    public static final int view_options_icon_sorting=0x7f03004f;
    public static final int view_options_icon_timer=0x7f030050;
    /**
     * The four setting-item layouts and the group title take 0x7f030051 to 0x7f030055.
     */
    public static final int view_settingitem_button=0x7f030051;
	public static final int view_settingitem_change=0x7f030052;
	public static final int view_settingitem_check=0x7f030053;
	public static final int view_settingitem_select=0x7f030054;
	public static final int view_settings_group_title=0x7f030055;
    /**
     * The eight settings-icon layouts follow at 0x7f030056 to 0x7f03005d.
     */
    public static final int view_settings_icon_about=0x7f030056;
    public static final int view_settings_icon_covers=0x7f030057;
    public static final int view_settings_icon_general=0x7f030058;
    public static final int view_settings_icon_headset=0x7f030059;
    public static final int view_settings_icon_interface=0x7f03005a;
    public static final int view_settings_icon_lockscreen=0x7f03005b;
    public static final int view_settings_icon_navigation=0x7f03005c;
    public static final int view_settings_icon_other=0x7f03005d;
    /**
     * The widget layouts close the range. widget_layout_4x4, at 0x7f030061, has the highest layout
     * ID, entry index 97.
     */
    public static final int widget_layout_1x4=0x7f03005e;
    public static final int widget_layout_2x2=0x7f03005f;
    public static final int widget_layout_2x4=0x7f030060;
    public static final int widget_layout_4x4=0x7f030061;
}
