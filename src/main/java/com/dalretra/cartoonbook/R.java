package com.dalretra.cartoonbook;

public final class R {
	public static final class attr {
		public static final int transitionDrawable = 0x7f010008;
		public static final int transitionDrawableLength = 0x7f010009;
		public static final int idleTimeout = 0x7f01000c;
		public static final int decreaseButton = 0x7f01000d;
		public static final int increaseButton = 0x7f01000e;
		public static final int transitionTextColorUp = 0x7f01000a;
		public static final int animationDuration = 0x7f010000;
		public static final int transitionTextColorDown = 0x7f01000b;
		public static final int position = 0x7f010001;
		public static final int handle = 0x7f010002;
		public static final int content = 0x7f010003;
		public static final int linearFlying = 0x7f010004;
		public static final int weight = 0x7f010005;
		public static final int openedHandle = 0x7f010006;
		public static final int closedHandle = 0x7f010007;
	}

	public static final class styleable {

		public static final int[] SmoothButton = { 0x7f010008, 0x7f010009,
				0x7f01000a, 0x7f01000b };

		public static final int SmoothButton_transitionDrawable = 0;

		public static final int SmoothButton_transitionDrawableLength = 1;

		public static final int SmoothButton_transitionTextColorUp = 2;

		public static final int SmoothButton_transitionTextColorDown = 3;

		public static final int[] Switcher = { 0x7f010000, 0x7f01000c,
				0x7f01000d, 0x7f01000e };

		public static final int Switcher_animationDuration = 0;

		public static final int Switcher_idleTimeout = 1;

		public static final int Switcher_decreaseButton = 2;

		public static final int Switcher_increaseButton = 3;

		public static final int Panel_openedHandle = 6;

		public static final int[] Panel = { 0x7f010000, 0x7f010001,
				0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
				0x7f010007 };

		public static final int Panel_animationDuration = 0;

		public static final int Panel_position = 1;

		public static final int Panel_handle = 2;

		public static final int Panel_content = 3;

		public static final int Panel_linearFlying = 4;

		public static final int Panel_weight = 5;

		public static final int Panel_closedHandle = 7;

	}

	public static final class xml {

		public static final int listview_item_corner = 0x7f040000;
	}

	public static final class drawable {
		public static final int bottom_btn_magic_sel = 0x7f020008;
		public static final int ic_action_search = 0x7f02004f;
		public static final int loading0 = 0x7f020056;
		public static final int ic_launcher = 0x7f020050;
		public static final int loading1 = 0x7f020057;
		public static final int wait1 = 0x7f0200b0;
		public static final int loading = 0x7f020055;
		public static final int loading2 = 0x7f020058;
		public static final int loading3 = 0x7f020059;
		public static final int loading4 = 0x7f02005a;
		public static final int loading5 = 0x7f02005b;
		public static final int loading6 = 0x7f02005c;
		public static final int welcome = 0x7f0200b1;
		public static final int intro_title = 0x7f020052;
		public static final int rectangle_btn_blue_sel = 0x7f020079;
		public static final int cate_title_bg = 0x7f020031;
		public static final int gray_btn = 0x7f02004d;
		public static final int progress_fg = 0x7f02006f;
		public static final int rectangle_btn_blue = 0x7f020078;
		public static final int more_horizontal_separator = 0x7f020066;
		public static final int btn_share_normal = 0x7f020023;
		public static final int bottom_bar = 0x7f020007;
		public static final int rectangle_btn = 0x7f020077;
		public static final int opus_cover = 0x7f02006b;
		public static final int loading7 = 0x7f02005d;
		public static final int linexun = 0x7f020054;
		public static final int usercenter_title = 0x7f0200a9;
		public static final int btn_share_selector = 0x7f020025;
		public static final int btn_detail_normal = 0x7f02000d;
		public static final int confirm_title = 0x7f020033;
		public static final int first_progress = 0x7f02004a;
		public static final int login_title = 0x7f02005f;
		public static final int function_bar_up = 0x7f02004c;
		public static final int rectangle_btn_red = 0x7f02007a;
		public static final int btn_next_normal = 0x7f020016;
		public static final int seekbar_img2 = 0x7f020082;
		public static final int asc_order_btn_selector = 0x7f020001;
		public static final int btn_bf_press = 0x7f02000c;
		public static final int button_fast_forward_selector = 0x7f02002f;
		public static final int arrow = 0x7f020000;
		public static final int blue_btn = 0x7f020006;
		public static final int btn_last_selector = 0x7f020015;
		public static final int btn_last_pressed = 0x7f020014;
		public static final int btn_next_pressed = 0x7f020017;
		public static final int stat_sys_battery_100 = 0x7f020089;
		public static final int btn_selector = 0x7f020020;
		public static final int btn_detail_pressed = 0x7f02000e;
		public static final int btn_ff_normal = 0x7f020010;
		public static final int btn_bf_normal = 0x7f02000b;
		public static final int rectangle_btn_sel = 0x7f02007c;
		public static final int logininput_box_sel = 0x7f020062;
		public static final int btn_gray_normal = 0x7f020012;
		public static final int navigation_background = 0x7f02006a;
		public static final int edittext_selector = 0x7f020049;
		public static final int ordered_tips = 0x7f02006c;
		public static final int textview_selector = 0x7f0200a3;
		public static final int horizontal_separator = 0x7f02004e;
		public static final int free_tips = 0x7f02004b;
		public static final int drop_down_item_selector = 0x7f020047;
		public static final int queue_ico = 0x7f020073;
		public static final int icon = 0x7f020051;
		public static final int thumb = 0x7f0200a4;
		public static final int btn_pressed = 0x7f02001d;
		public static final int my_progress_indeterminate = 0x7f020069;
		public static final int spinner_select_up = 0x7f020085;
		public static final int spinner_selector = 0x7f020086;
		public static final int ascending_btn_sel = 0x7f020003;
		public static final int progress_bg = 0x7f02006e;
		public static final int directory_btn_sel = 0x7f02003c;
		public static final int spinner_select_down = 0x7f020084;
		public static final int stat_sys_battery_unknown = 0x7f020094;
		public static final int seekbar_img = 0x7f020081;
		public static final int progress_loading = 0x7f020070;
		public static final int radioing = 0x7f020076;
		public static final int desc_order_btn_selector = 0x7f020034;
		public static final int drop_down_sel = 0x7f020048;
		public static final int set_dialog_bg = 0x7f020083;
		public static final int mark_free = 0x7f020064;
		public static final int logininput_box = 0x7f020061;
		public static final int radio = 0x7f020074;
		public static final int stat_sys_battery_charge_anim5 = 0x7f020093;
		public static final int title_bar = 0x7f0200a7;
		public static final int directory_btn_blue_selector = 0x7f020038;
		public static final int logo = 0x7f020063;
		public static final int mark_new = 0x7f020065;
		public static final int pause_ico = 0x7f02006d;
		public static final int bg_cate_title_contentinfo = 0x7f020004;
		public static final int stat_sys_battery_charge_anim0 = 0x7f02008e;
		public static final int more_vertical_separator = 0x7f020068;
		public static final int directory_progressbar_style = 0x7f02003f;
		public static final int bg_pop = 0x7f020005;
		public static final int stat_sys_battery_charge_anim1 = 0x7f02008f;
		public static final int volume_button = 0x7f0200aa;
		public static final int ascending_btn = 0x7f020002;
		public static final int rectangle_btn_red_sel = 0x7f02007b;
		public static final int stat_sys_battery_charge_anim3 = 0x7f020091;
		public static final int stat_sys_battery_10 = 0x7f020088;
		public static final int stat_sys_battery_80 = 0x7f02008d;
		public static final int seek_bar_progress1 = 0x7f02007f;
		public static final int lastview_tips = 0x7f020053;
		public static final int more_panel_bg = 0x7f020067;
		public static final int btn_sel = 0x7f02001f;
		public static final int descending_btn = 0x7f020035;
		public static final int volume_layout_background = 0x7f0200ac;
		public static final int directory_btn_blue = 0x7f020037;
		public static final int button_detail_selector = 0x7f02002d;
		public static final int volume_mute_button = 0x7f0200ad;
		public static final int directory_btn_mask = 0x7f02003b;
		public static final int directory_btn_yellow = 0x7f02003d;
		public static final int descending_btn_sel = 0x7f020036;
		public static final int stat_sys_battery_60 = 0x7f02008c;
		public static final int btn_add_nor = 0x7f020009;
		public static final int volume_first_progress = 0x7f0200ab;
		public static final int dalretra_player_play_bright = 0x7f02009d;
		public static final int radiobutton = 0x7f020075;
		public static final int directory_btn_yellow_selector = 0x7f02003e;
		public static final int stat_sys_battery_40 = 0x7f02008b;
		public static final int volume_seekbar_img = 0x7f0200af;
		public static final int dalretra_player_play_dim = 0x7f02009e;
		public static final int volume_second_progress = 0x7f0200ae;
		public static final int btn_volume_mute_press = 0x7f02002a;
		public static final int btn_page_press = 0x7f02001b;
		public static final int tran_bg = 0x7f0200a8;
		public static final int btn_page_selector = 0x7f02001c;
		public static final int dalretra_player_size_normal_dim = 0x7f0200a2;
		public static final int second_progress = 0x7f02007e;
		public static final int login_fail_title = 0x7f02005e;
		public static final int directory_btn_gray = 0x7f020039;
		public static final int stat_sys_battery_charge_anim2 = 0x7f020090;
		public static final int btn_sessions_pressed = 0x7f020022;
		public static final int btn_reduce_nor = 0x7f02001e;
		public static final int btn_download_inset = 0x7f02000f;
		public static final int progressbar_style = 0x7f020071;
		public static final int thumb_bright = 0x7f0200a5;
		public static final int directory_btn_gray_selector = 0x7f02003a;
		public static final int btn_volume_nor = 0x7f02002b;
		public static final int dalretra_player_control_background = 0x7f02009a;
		public static final int stat_sys_battery_charge_anim4 = 0x7f020092;
		public static final int btn_all_select_inset = 0x7f02000a;
		public static final int stat_sys_battery_20 = 0x7f02008a;
		public static final int dalretra_player_pause_dim = 0x7f02009c;
		public static final int dalretra_player_close_bright = 0x7f020098;
		public static final int seek_bar_progress2 = 0x7f020080;
		public static final int thumb_dim = 0x7f0200a6;
		public static final int rectangle_btn_selector = 0x7f02007d;
		public static final int statu_error = 0x7f020095;
		public static final int dalretra_player_size_full_dim = 0x7f0200a0;
		public static final int btn_sessions_normal = 0x7f020021;
		public static final int dalretra_player_pause_bright = 0x7f02009b;
		public static final int dalretra_player_close_dim = 0x7f020099;
		public static final int dalretra_player_size_full_bright = 0x7f02009f;
		public static final int dalretra_player_size_normal_bright = 0x7f0200a1;
		public static final int btn_share_pressed = 0x7f020024;
		public static final int btn_next_selector = 0x7f020018;
		public static final int download_item = 0x7f020040;
		public static final int btn_ff_press = 0x7f020011;
		public static final int btn_last_normal = 0x7f020013;
		public static final int btn_normal = 0x7f020019;
		public static final int btn_page_nor = 0x7f02001a;
		public static final int btn_user_manage_normal = 0x7f020026;
		public static final int btn_user_manage_pressed = 0x7f020027;
		public static final int btn_user_manage_selector = 0x7f020028;
		public static final int btn_volume_mute_nor = 0x7f020029;
		public static final int btn_volume_press = 0x7f02002c;
		public static final int button_fast_backfward_selector = 0x7f02002e;
		public static final int button_session_selector = 0x7f020030;
		public static final int check_icon = 0x7f020032;
		public static final int download_item_error_style = 0x7f020041;
		public static final int download_item_normal_style = 0x7f020042;
		public static final int download_item_progressbar_style = 0x7f020043;
		public static final int download_item_read_style = 0x7f020044;
		public static final int download_item_sel = 0x7f020045;
		public static final int download_item_selector = 0x7f020046;
		public static final int login_title_fast = 0x7f020060;
		public static final int prompt_title = 0x7f020072;
		public static final int stat_sys_battery_0 = 0x7f020087;
		public static final int switch_download = 0x7f020096;
		public static final int switch_watch = 0x7f020097;
	}

	public static final class dimen {
		public static final int exit_padding = 0x7f090001;

		public static final int mmprogress_width = 0x7f090000;
		public static final int mmlive_fav_marginright = 0x7f090007;
		public static final int mmpanel_marginleft = 0x7f090005;
		public static final int mmvolume_hight = 0x7f090003;
		public static final int player_marginleft = 0x7f090002;

		public static final int mmpanel_marginright = 0x7f090006;
		public static final int mmvolume_margintop = 0x7f090004;
	}

	public static final class color {
		public static final int light_bg = 0x7f080035;
		public static final int opus_desc_bg_color = 0x7f080056;
		public static final int home_page_recommend = 0x7f080050;
		public static final int list_works_num = 0x7f08004f;
		public static final int blue = 0x7f080004;
		public static final int viewfinder_laser = 0x7f080023;
		public static final int menu_text_sel = 0x7f08004a;
		public static final int product_even_row = 0x7f080007;
		public static final int blackgreen = 0x7f08002c;
		public static final int title_text_color = 0x7f080051;
		public static final int magenta = 0x7f080031;
		public static final int red = 0x7f080000;
		public static final int result_view = 0x7f080016;
		public static final int result_image_border = 0x7f080012;
		public static final int contents_text = 0x7f08000d;
		public static final int myspacetext_color = 0x7f080041;
		public static final int product_options_active = 0x7f08000b;
		public static final int product_options_passive = 0x7f08000c;
		public static final int cyan = 0x7f080032;
		public static final int share_text = 0x7f08001d;
		public static final int separator_color = 0x7f080045;
		public static final int shadow_white = 0x7f080053;
		public static final int orange = 0x7f080027;
		public static final int trans_dark = 0x7f08003a;
		public static final int darkgreen = 0x7f08002d;
		public static final int tab_text_default = 0x7f08004b;
		public static final int gray = 0x7f080001;
		public static final int shadow_black = 0x7f080054;
		public static final int second_directory_item_one = 0x7f08003d;
		public static final int second_titil_color = 0x7f080043;
		public static final int alltext_color = 0x7f08003c;
		public static final int darkgray = 0x7f08002a;
		public static final int help_view = 0x7f080010;
		public static final int dark_red = 0x7f080005;
		public static final int detail_operator_text = 0x7f080052;
		public static final int text_color = 0x7f080028;
		public static final int darkblue = 0x7f080025;
		public static final int gallery_background = 0x7f080047;
		public static final int list_category = 0x7f08004d;
		public static final int redtext = 0x7f080033;
		public static final int possible_result_points = 0x7f080011;
		public static final int green = 0x7f08002b;
		public static final int third_titil_color = 0x7f080044;
		public static final int item_select = 0x7f080036;
		public static final int viewfinder_frame = 0x7f080022;
		public static final int yellow = 0x7f080026;
		public static final int text_selected_color = 0x7f080046;
		public static final int second_directory_item_two = 0x7f08003e;
		public static final int trans_white = 0x7f080030;
		public static final int listview_item_selected = 0x7f080048;
		public static final int status_text = 0x7f080020;
		public static final int status_view = 0x7f08001f;
		public static final int main_top_text_color = 0x7f080055;
		public static final int background_color = 0x7f080039;
		public static final int bg_color = 0x7f080029;
		public static final int black = 0x7f080002;
		public static final int dark_bg = 0x7f080034;
		public static final int encode_view = 0x7f08000e;
		public static final int first_titil_color = 0x7f080042;
		public static final int font_gray = 0x7f08000a;
		public static final int font_red = 0x7f080009;
		public static final int help_button_view = 0x7f08000f;
		public static final int huise = 0x7f08003b;
		public static final int light_gray = 0x7f080008;
		public static final int lightgray = 0x7f08002f;
		public static final int list_popularity = 0x7f08004e;
		public static final int list_title = 0x7f08004c;
		public static final int menu_text_default = 0x7f080049;
		public static final int mocolor = 0x7f08002e;
		public static final int product_odd_row = 0x7f080006;
		public static final int qingtongse = 0x7f080038;
		public static final int result_minor_text = 0x7f080013;
		public static final int result_points = 0x7f080014;
		public static final int result_text = 0x7f080015;
		public static final int sbc_header_text = 0x7f080017;
		public static final int sbc_header_view = 0x7f080018;
		public static final int sbc_layout_view = 0x7f08001a;
		public static final int sbc_list_item = 0x7f080019;
		public static final int sbc_page_number_text = 0x7f08001b;
		public static final int sbc_snippet_text = 0x7f08001c;
		public static final int second_directory = 0x7f080037;
		public static final int second_directory_item_selected = 0x7f08003f;
		public static final int setting_check = 0x7f080057;
		public static final int share_view = 0x7f08001e;
		public static final int text_more_bg = 0x7f080040;
		public static final int transparent = 0x7f080021;
		public static final int viewfinder_mask = 0x7f080024;
		public static final int white = 0x7f080003;
	}

	public static final class string {

		public static final int app_name = 0x7f070000;

		public static final int opus_code = 0x7f070001;
		public static final int channel_id = 0x7f070008; // 频道ID
		// DIALOG
		public static final int dialog_prompt_content = 0x7f070028;
		public static final int order_prompt = 0x7f07002f;
		public static final int subscribe = 0x7f070029;

		// 简介
		public static final int intro = 0x7f070038;

		public static final int DNS_Failed = 0x7f070044;
		public static final int No = 0x7f070046;
		public static final int Tips = 0x7f070047;
		public static final int Tplayer = 0x7f070042;
		public static final int Yes = 0x7f070045;
		public static final int ascending = 0x7f07003f;
		public static final int auth_respone = 0x7f070041;
		public static final int back = 0x7f07003e;
		public static final int buffered = 0x7f070050;
		public static final int buffering = 0x7f07004e;
		public static final int buffering_and_wait = 0x7f07005f;
		public static final int cancel = 0x7f070013;
		public static final int catalogue = 0x7f07003c;
		public static final int close = 0x7f070017;
		public static final int connect_error = 0x7f07000f;
		public static final int descending = 0x7f070040;
		public static final int dialog_prompt_radioname01 = 0x7f07002d;
		public static final int dialog_prompt_radioname02 = 0x7f07002e;
		public static final int dialog_prompt_radioname03 = 0x7f07002c;
		public static final int dm_password = 0x7f070021;
		public static final int domain_name_resolving = 0x7f070043;
		public static final int equipment_error = 0x7f070053;
		public static final int exit = 0x7f070015;
		public static final int file_not_exist = 0x7f070054;
		public static final int first_session_name = 0x7f070004;
		public static final int first_session_video_name = 0x7f070007;
		public static final int five_yuan_package = 0x7f070032;
		public static final int five_yuan_product_id = 0x7f070006;
		public static final int forget_password_first_login = 0x7f070022;
		public static final int format_error = 0x7f070059;
		public static final int format_unsupported = 0x7f07005a;
		public static final int friendly_prompt = 0x7f070023;
		public static final int get_data_failure = 0x7f07000c;
		public static final int have_unsubscribe = 0x7f07002b;
		public static final int init_stream_error = 0x7f070055;
		public static final int invalid_addr = 0x7f070049;
		public static final int is_exit = 0x7f070018;
		public static final int is_exit_app = 0x7f070019;
		public static final int last_view = 0x7f07003a;
		public static final int live = 0x7f07004d;
		public static final int loading = 0x7f070061;
		public static final int loading_now = 0x7f07001a;
		public static final int login = 0x7f070039;
		public static final int login_error = 0x7f07000d;
		public static final int logout = 0x7f070016;
		public static final int memory_insufficient = 0x7f070052;
		public static final int net_connecting = 0x7f070048;
		public static final int network_error = 0x7f07000e;
		public static final int network_fail = 0x7f070056;
		public static final int network_timeout = 0x7f070058;
		public static final int new_content = 0x7f07003b;
		public static final int no_play_object = 0x7f07000b;
		public static final int nosupport_fast_forward = 0x7f07004c;
		public static final int nosupport_fast_playback = 0x7f07004a;
		public static final int nosupport_pause = 0x7f07004b;
		public static final int nosupport_this_action = 0x7f070060;
		public static final int ok = 0x7f070011;
		public static final int operate_failue = 0x7f07000a;
		public static final int opus_content = 0x7f070009;
		public static final int opus_detail = 0x7f070003;
		public static final int opus_name = 0x7f070002;
		public static final int pertime = 0x7f070034;
		public static final int phoneNumber = 0x7f070020;
		public static final int phone_num_error = 0x7f07001c;
		public static final int phone_password_null = 0x7f07001d;
		public static final int play_completed = 0x7f070051;
		public static final int play_error = 0x7f07005c;
		public static final int play_from_breakpoint = 0x7f070062;
		public static final int play_on_last_position = 0x7f07001e;
		public static final int play_pause = 0x7f07005d;
		public static final int playing = 0x7f07004f;
		public static final int price = 0x7f070033;
		public static final int prompt = 0x7f070014;
		public static final int reget_verify_word = 0x7f070024;
		public static final int reqire_authorized = 0x7f070057;
		public static final int sdcard_not_exist = 0x7f07001b;
		public static final int section = 0x7f070010;
		public static final int share_message = 0x7f070063;
		public static final int the_first_session = 0x7f070035;
		public static final int three_yuan_package = 0x7f070031;
		public static final int three_yuan_product_id = 0x7f070005;
		public static final int to_first_session = 0x7f070036;
		public static final int to_last_session = 0x7f070037;
		public static final int txt_can_not_view = 0x7f070030;
		public static final int unable_play = 0x7f07005e;
		public static final int unknown_error = 0x7f07005b;
		public static final int unsubscribe = 0x7f07002a;
		public static final int user = 0x7f07003d;
		public static final int validate = 0x7f070012;
		public static final int verify_code_error = 0x7f07001f;
		public static final int verify_prompt_1 = 0x7f070026;
		public static final int verify_prompt_2 = 0x7f070027;
		public static final int verify_word = 0x7f070025;
	}

	public static final class layout {

		public static final int player = 0x7f03000d;

		public static final int list_row_view = 0x7f03000b;
		public static final int dialog_user_manager = 0x7f030007;
		public static final int dialog_order = 0x7f030005;
		public static final int dialog_verify = 0x7f030008;
		public static final int catalogue_row_view = 0x7f030001;

		public static final int dialog_login = 0x7f030004;
		public static final int homepage = 0x7f03000a;
		public static final int listview_pop = 0x7f03000c;
		public static final int dialog_confirm = 0x7f030002;

		public static final int catalogue_page_pop = 0x7f030000;

		public static final int spinner_drowdown_item = 0x7f03000e;
		public static final int spinner_item = 0x7f03000f;
		public static final int directory_grid_item = 0x7f030009;
		public static final int splashscreen = 0x7f030010;

		public static final int dialog_progress = 0x7f030006;
		public static final int dialog_intro = 0x7f030003;
	}

	public static final class integer {

		public static final int finish_dialog_width = 0x7f0a0000;
	}

	public static final class id {

		public static final int download_item = 0x7f06003a; // 下载列表的每一个item

		// dm 用户管理
		public static final int dum_tv_title = 0x7f060025;
		public static final int dum_tv_3yuan_remain = 0x7f060029;
		public static final int imageView1 = 0x7f06002b;
		public static final int dum_rl_3yuan = 0x7f060026;
		public static final int dum_btn_3yuan_order = 0x7f060027;
		public static final int dum_rl_5yuan = 0x7f06002c;
		public static final int dum_tv_5yuan_remain = 0x7f06002f;
		public static final int dum_tv_5yuan = 0x7f06002e;
		public static final int dum_btn_5yuan_order = 0x7f06002d;
		public static final int dum_tv_5yuan_content = 0x7f060030;
		public static final int dum_btn_logout = 0x7f060031;
		public static final int dum_btn_close = 0x7f060032;

		// do 订购
		public static final int do_iv_title = 0x7f060018;
		public static final int scrollView1 = 0x7f060019;
		public static final int do_ll_operate = 0x7f06001a;
		public static final int do_rg_order = 0x7f06001d;
		public static final int do_rb_single = 0x7f06001e;
		public static final int do_rb_3yuan = 0x7f06001f;
		public static final int do_rb_5yuan = 0x7f060020;
		public static final int do_tv_price = 0x7f06001b;
		public static final int do_btn_ok = 0x7f060021;
		public static final int do_btn_cancel = 0x7f060022;

		// dl 登陆
		public static final int dl_iv_title = 0x7f060010;
		public static final int dl_et_phone_content = 0x7f060012;
		public static final int dl_tv_phone_lable = 0x7f060011;
		public static final int dl_tv_password_lable = 0x7f060013;
		public static final int dl_et_password_content = 0x7f060014;
		public static final int dl_btn_ok = 0x7f060016;
		public static final int dl_tv_getpassword = 0x7f060015;
		public static final int dl_btn_cancel = 0x7f060017;

		// dc 确定对话框
		public static final int dc_iv_title = 0x7f060009;
		public static final int dc_tv_prompt = 0x7f06000a;
		public static final int dc_btn_ok = 0x7f06000b;
		public static final int dc_btn_cancel = 0x7f06000c;

		public static final int textView3 = 0x7f060048;
		public static final int hp_tv_new_content = 0x7f060049;

		public static final int progressBar1 = 0x7f060023;
		public static final int TextView02 = 0x7f06002a;

		// di 简介
		public static final int di_tv_intro = 0x7f06000e;
		public static final int di_btn_cancel = 0x7f06000f;
		public static final int hp_multi_download_layout = 0x7f060053; // 多选布局
		public static final int hp_is_all_check = 0x7f060056; // 是否处于全选状态
		public static final int hp_btn_allSelect = 0x7f060055; // 全选按钮
		public static final int is_lastview = 0x7f06003c; // 小图标一
		public static final int is_free = 0x7f06003d; // 小图标二
		public static final int is_check = 0x7f06003e; // 小图标三
		public static final int hp_can_not_download = 0x7f060052;
		public static final int menu_list = 0x7f06005a;

		// dalretra_player
		public static final int dalretra_palyer_navigation_bar = 0x7f060065;

		public static final int dalretra_player_pl_close = 0x7f060066; // 关闭
		public static final int dalretra_player_pl_pastime = 0x7f06006a; // 已经播放时间
		public static final int dalretra_player_pl_seekbar = 0x7f06006d; // 进度条
		public static final int dalretra_player_sb_volume = 0x7f060062;

		public static final int dalretra_player_action_panel = 0x7f06006e;
		public static final int dalretra_player_action_full = 0x7f06006f; // 全屏
		public static final int dalretra_player_action_playpause = 0x7f060072; // 播放暂停
		public static final int dalretra_player_volume_reduce = 0x7f060061;
		public static final int dalretra_player_volume_add = 0x7f060063;

		public static final int dalretra_player_logo = 0x7f06005e;

		public static final int TextView01 = 0x7f060028;
		public static final int bottom = 0x7f060001;
		public static final int btn_player_detail = 0x7f06007e;
		public static final int btn_player_sessions = 0x7f060080;
		public static final int btn_player_share = 0x7f060082;
		public static final int btn_player_user = 0x7f06007d;
		public static final int cpp_list = 0x7f060005;
		public static final int cpp_list_item = 0x7f060006;
		public static final int crv_iv_free = 0x7f060008;
		public static final int crv_tv_title = 0x7f060007;
		public static final int di_iv_title = 0x7f06000d;
		public static final int digitalClock1 = 0x7f060068;
		public static final int divider01 = 0x7f06001c;
		public static final int download_status = 0x7f06003f;
		public static final int dp_tv_prompt = 0x7f060024;
		public static final int dv_btn_cancel = 0x7f060038;
		public static final int dv_btn_ok = 0x7f060037;
		public static final int dv_et_verify_content = 0x7f060036;
		public static final int dv_iv_title = 0x7f060033;
		public static final int dv_tv_prompt_content = 0x7f060034;
		public static final int dv_tv_verify_lable = 0x7f060035;
		public static final int hp_all_check_layout = 0x7f060054;
		public static final int hp_btn_catatogue = 0x7f06004e;
		public static final int hp_btn_download = 0x7f060057;
		public static final int hp_btn_intro = 0x7f060043;
		public static final int hp_btn_login = 0x7f060042;
		public static final int hp_btn_sort = 0x7f06004c;
		public static final int hp_btn_switch_watch_download = 0x7f06004d;
		public static final int hp_fl_catalogue = 0x7f06004f;
		public static final int hp_gv_catalogue = 0x7f060051;
		public static final int hp_ll_info = 0x7f060045;
		public static final int hp_rl_catalogue = 0x7f06004a;
		public static final int hp_rl_download = 0x7f060050;
		public static final int hp_rl_navigation_bar = 0x7f060041;
		public static final int hp_spinner_catatogue = 0x7f06004b;
		public static final int hp_tv_lastview = 0x7f060047;
		public static final int hp_tv_selectedinfo = 0x7f060058;
		public static final int hp_tv_title = 0x7f060044;
		public static final int imageView2 = 0x7f06007f;
		public static final int imageView3 = 0x7f060081;
		public static final int iv_player_battery = 0x7f060069;
		public static final int left = 0x7f060002;
		public static final int listview_pop = 0x7f060004;
		public static final int lrv_tv_title = 0x7f060059;
		public static final int menu_list_item = 0x7f06005b;
		public static final int progressbar = 0x7f060039;
		public static final int right = 0x7f060003;
		public static final int si_tv_title = 0x7f060086;
		public static final int dalretra_player_action_playback = 0x7f060071;
		public static final int dalretra_player_action_playforward = 0x7f060073;
		public static final int dalretra_player_action_volume = 0x7f060075;
		public static final int dalretra_player_control_panel = 0x7f060060;
		public static final int dalretra_player_info_textview = 0x7f060085;
		public static final int dalretra_player_logo_layout = 0x7f06005d;
		public static final int dalretra_player_pl_title = 0x7f060067;
		public static final int dalretra_player_pl_totaltime = 0x7f06006c;
		public static final int dalretra_player_seekbar_area = 0x7f06006b;
		public static final int dalretra_player_surfaceview = 0x7f060064;
		public static final int dalretra_player_volume_layout = 0x7f06005f;
		public static final int temp_dalretra_player = 0x7f06005c;
		public static final int textView1 = 0x7f060046;
		public static final int top = 0x7f060000;
		public static final int tp_btn_last_session = 0x7f060070;
		public static final int tp_btn_next_session = 0x7f060074;
		public static final int tp_ll_more = 0x7f060077;
		public static final int tp_ll_prompt = 0x7f060083;
		public static final int tp_lv_sessionlist = 0x7f06007c;
		public static final int tp_pb_loading = 0x7f060084;
		public static final int tp_rl_more_sub_panel = 0x7f060076;
		public static final int tp_rl_sessions = 0x7f06007b;
		public static final int tp_sv_detail_panel = 0x7f060078;
		public static final int tp_tv_detail = 0x7f06007a;
		public static final int tp_tv_opus_name = 0x7f060079;
		public static final int txt_content_name = 0x7f06003b;
		public static final int txt_content_size_and_status = 0x7f060040;
	}

	public static final class raw {

		public static final int jgs = 0x7f050000;
	}

	public static final class style {

		public static final int detail_grid_item_info_text = 0x7f0b0025;
		public static final int main_top_text = 0x7f0b0028;

		public static final int MyText2 = 0x7f0b000b;

		public static final int MyText3 = 0x7f0b000c;

		public static final int dialog = 0x7f0b0000;

		public static final int ContentOverlay = 0x7f0b0010;
		public static final int Dialog_Fullscreen = 0x7f0b0011;
		public static final int HomePageLookMoreStyle = 0x7f0b0015;
		public static final int HomePageStyle = 0x7f0b0013;
		public static final int HomePageWorkNameStyle = 0x7f0b0016;
		public static final int MyText1 = 0x7f0b0004;
		public static final int MyTheme_NoTitleBar_CustomBackground = 0x7f0b0007;
		public static final int OpusProgressBarStyleHorizontal = 0x7f0b002f;
		public static final int ProgressBarStyleHorizontal = 0x7f0b002e;
		public static final int StatusBarBackground = 0x7f0b0005;
		public static final int TancStyle = 0x7f0b000a;
		public static final int Theme_CustomAlertDialog = 0x7f0b0001;
		public static final int Theme_CustomDialog = 0x7f0b0003;
		public static final int TipStyle = 0x7f0b0014;
		public static final int TransparentActivity = 0x7f0b0012;
		public static final int XTheme = 0x7f0b0006;
		public static final int XWindowTitle = 0x7f0b0008;
		public static final int activityBackgroundStyle = 0x7f0b000e;
		public static final int can_not_download_text = 0x7f0b002d;
		public static final int comment_content = 0x7f0b002b;
		public static final int comment_time = 0x7f0b002c;
		public static final int comment_user = 0x7f0b002a;
		public static final int detail_bottom_operator_text = 0x7f0b0023;
		public static final int detail_extra_info = 0x7f0b001f;
		public static final int detail_grid_item_text = 0x7f0b0024;
		public static final int detail_info_opus = 0x7f0b001e;
		public static final int detail_opus_desc = 0x7f0b0020;
		public static final int detail_opus_desc_all = 0x7f0b0021;
		public static final int detail_opus_info = 0x7f0b001d;
		public static final int detail_title_text = 0x7f0b001c;
		public static final int dialogContentStyle = 0x7f0b000d;
		public static final int dialogTancStyle = 0x7f0b0009;
		public static final int dialog_text_style = 0x7f0b0029;
		public static final int flag_text = 0x7f0b0022;
		public static final int grid_opus_name = 0x7f0b0019;
		public static final int listCategoryStyle = 0x7f0b0018;
		public static final int listNameStyle = 0x7f0b0017;
		public static final int listStatusStyle = 0x7f0b001b;
		public static final int main_bottom_channel_text = 0x7f0b0027;
		public static final int mian_toll_text = 0x7f0b0026;
		public static final int myProgressDialog = 0x7f0b000f;
		public static final int radiobt = 0x7f0b0002;
		public static final int versionCheckTip = 0x7f0b001a;
	}
}
