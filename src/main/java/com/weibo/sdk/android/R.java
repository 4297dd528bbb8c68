package com.weibo.sdk.android;

public final class R {

	public static final class anim {

		public static final int anim_enter = 2130968576;
		public static final int anim_exit = 2130968577;
		public static final int back_enter = 2130968578;
		public static final int back_exit = 2130968579;
		public static final int fade_off = 2130968580;
		public static final int huxideng_down = 2130968581;
		public static final int huxideng_up = 2130968582;
		public static final int on_screen_hint_enter = 2130968583;
		public static final int on_screen_hint_exit = 2130968584;
		public static final int pager_hide = 2130968585;
		public static final int pager_show = 2130968586;
		public static final int rotate_right = 2130968587;
		public static final int slide_in = 2130968588;
		public static final int slide_in_right = 2130968589;
		public static final int slide_off = 2130968590;
		public static final int slide_out_down = 2130968591;
		public static final int slide_out_left = 2130968592;
		public static final int slide_out_right = 2130968593;
		public static final int slide_out_up = 2130968594;
		public static final int translate_down_mid = 2130968595;
		public static final int translate_mid_down = 2130968596;
		public static final int translate_mid_up = 2130968597;
		public static final int translate_up_mid = 2130968598;
	}

	public static final class array {
		public static final int pref_camera_picturesize_entryvalues = 2131099648;
	}

	public static final class attr {
	}

	public static final class color {
		public static final int list_divider = 2131165186;
		public static final int transparent = 2131165185;
		public static final int white = 2131165184;
	}

	public static final class drawable {

		public static final int audiorecord_background = 2130837504;
		public static final int auto_off_2x = 2130837505;
		public static final int auto_on_2x = 2130837506;
		public static final int back_hh_txt = 2130837507;
		public static final int back_hh_txt_2x = 2130837508;
		public static final int back_txt = 2130837509;
		public static final int back_txt_2x = 2130837510;
		public static final int bg_btn = 2130837511;
		public static final int bg_content = 2130837512;
		public static final int bg_delwords = 2130837513;
		public static final int bg_delwords_nor = 2130837514;
		public static final int bg_delwords_sel = 2130837515;
		public static final int bg_title = 2130837516;
		public static final int bk00 = 2130837517;
		public static final int bottom_bar_bg = 2130837518;
		public static final int btn_about_2x = 2130837519;
		public static final int btn_about_hl_2x = 2130837520;
		public static final int btn_about_selector = 2130837521;
		public static final int btn_album_center_2x = 2130837522;
		public static final int btn_album_center_hl_2x = 2130837523;
		public static final int btn_album_setting_2x = 2130837524;
		public static final int btn_album_setting_hl_2x = 2130837525;
		public static final int btn_album_snap_2x = 2130837526;
		public static final int btn_album_snap_hh_2x = 2130837527;
		public static final int btn_audio_album = 2130837528;
		public static final int btn_audio_album_hl = 2130837529;
		public static final int btn_audio_album_hl_play = 2130837530;
		public static final int btn_audio_album_play = 2130837531;
		public static final int btn_audio_alum_play_selector = 2130837532;
		public static final int btn_audio_alum_selector = 2130837533;
		public static final int btn_back_selector = 2130837534;
		public static final int btn_camera_selector = 2130837535;
		public static final int btn_cancel_2x = 2130837536;
		public static final int btn_cancel_hl_2x = 2130837537;
		public static final int btn_del_2x = 2130837538;
		public static final int btn_del_hl_2x = 2130837539;
		public static final int btn_delete_back = 2130837540;
		public static final int btn_edit_2x = 2130837541;
		public static final int btn_edit_selector = 2130837542;
		public static final int btn_feedback_2x = 2130837543;
		public static final int btn_feedback_hl_2x = 2130837544;
		public static final int btn_garbage = 2130837545;
		public static final int btn_garbage_hl = 2130837546;
		public static final int btn_import = 2130837547;
		public static final int btn_import_hl = 2130837548;
		public static final int btn_import_selector = 2130837549;
		public static final int btn_nav_normal = 2130837550;
		public static final int btn_nav_normal_hl = 2130837551;
		public static final int btn_nav_selector = 2130837552;
		public static final int btn_pause_selector = 2130837553;
		public static final int btn_play_left = 2130837554;
		public static final int btn_play_left_local = 2130837555;
		public static final int btn_play_mid = 2130837556;
		public static final int btn_play_selector = 2130837557;
		public static final int btn_publish = 2130837558;
		public static final int btn_rechoose = 2130837559;
		public static final int btn_rechoose_hl = 2130837560;
		public static final int btn_record = 2130837561;
		public static final int btn_record_hh = 2130837562;
		public static final int btn_record_stop = 2130837563;
		public static final int btn_reelect_selector = 2130837564;
		public static final int btn_refresh = 2130837565;
		public static final int btn_rerecord = 2130837566;
		public static final int btn_reselect = 2130837567;
		public static final int btn_resnap = 2130837568;
		public static final int btn_share = 2130837569;
		public static final int btn_share_hl = 2130837570;
		public static final int btn_share_more = 2130837571;
		public static final int btn_share_more_ico = 2130837572;
		public static final int btn_shutter = 2130837573;
		public static final int btn_shutter_ready_selector = 2130837574;
		public static final int btn_snap = 2130837575;
		public static final int btn_snap2 = 2130837576;
		public static final int btn_snap2_hl = 2130837577;
		public static final int btn_snap4 = 2130837578;
		public static final int btn_snap4_hl = 2130837579;
		public static final int btn_snap_bg = 2130837580;
		public static final int btn_snap_hl = 2130837581;
		public static final int btn_start = 2130837582;
		public static final int btn_start_hh = 2130837583;
		public static final int btn_sys_album = 2130837584;
		public static final int btn_sys_album_90 = 2130837585;
		public static final int close_normal = 2130837586;
		public static final int close_press = 2130837587;
		public static final int close_selector = 2130837588;
		public static final int colors = 2130837589;
		public static final int common_left = 2130837590;
		public static final int date_bg_2x = 2130837591;
		public static final int del_flag_2x = 2130837592;
		public static final int del_hh_txt_2x = 2130837593;
		public static final int del_pic = 2130837594;
		public static final int del_txt_2x = 2130837595;
		public static final int delete_bg = 2130837596;
		public static final int delete_front = 2130837597;
		public static final int dialog_bg = 2130837598;
		public static final int dot_black_2x = 2130837599;
		public static final int dot_white_2x = 2130837600;
		public static final int edit = 2130837601;
		public static final int edit_hl = 2130837602;
		public static final int flash_bottom = 2130837603;
		public static final int flash_top = 2130837604;
		public static final int focus_focus_failed = 2130837605;
		public static final int focus_focused = 2130837606;
		public static final int focus_focusing = 2130837607;
		public static final int hide = 2130837608;
		public static final int hx_5_2x = 2130837609;
		public static final int ic_action_search = 2130837610;
		public static final int ic_launcher = 2130837611;
		public static final int ic_viewfinder_flash_auto = 2130837612;
		public static final int ic_viewfinder_flash_off = 2130837613;
		public static final int ic_viewfinder_flash_on = 2130837614;
		public static final int icon = 2130837615;
		public static final int icon_delwords = 2130837616;
		public static final int imageview_background2 = 2130837617;
		public static final int imageview_del_selector = 2130837618;
		public static final int item = 2130837619;
		public static final int lead1 = 2130837620;
		public static final int lead2 = 2130837621;
		public static final int lead3 = 2130837622;
		public static final int line_2x = 2130837623;
		public static final int list_bottom_selector = 2130837624;
		public static final int list_rect_selector = 2130837625;
		public static final int list_round_selector = 2130837626;
		public static final int list_top_selector = 2130837627;
		public static final int list_top_selector_for_switcher = 2130837628;
		public static final int logo_dark_2x = 2130837629;
		public static final int nav_background = 2130837630;
		public static final int navbar_bot = 2130837631;
		public static final int navbar_bot_2x = 2130837632;
		public static final int navbar_bot_90 = 2130837633;
		public static final int navbar_bot_new = 2130837634;
		public static final int new_logo = 2130837635;
		public static final int pageintro1_2x = 2130837636;
		public static final int pageintro2_2x = 2130837637;
		public static final int pageintro3_2x = 2130837638;
		public static final int pager_back_btn_selector = 2130837639;
		public static final int pager_delete_btn_selector = 2130837640;
		public static final int pdf = 2130837641;
		public static final int playback_bg = 2130837642;
		public static final int player_pause_2x = 2130837643;
		public static final int player_pause_hl = 2130837644;
		public static final int player_pause_hl_2x = 2130837645;
		public static final int player_play = 2130837646;
		public static final int player_play_2x = 2130837647;
		public static final int player_play_hl_2x = 2130837648;
		public static final int popup_bg_2x = 2130837649;
		public static final int popup_center_bg = 2130837650;
		public static final int popup_center_bg_2x = 2130837651;
		public static final int progress_horizontal = 2130837652;
		public static final int publish_hh_txt_2x = 2130837653;
		public static final int publish_txt_2x = 2130837654;
		public static final int qqspace_ico_2x = 2130837655;
		public static final int qqspace_white_ico = 2130837656;
		public static final int qqspace_white_ico_2x = 2130837657;
		public static final int record_microphone = 2130837658;
		public static final int refresh = 2130837659;
		public static final int refresh_hl = 2130837660;
		public static final int renap_txt = 2130837661;
		public static final int repeat_bg = 2130837662;
		public static final int round_bg = 2130837663;
		public static final int save_mask = 2130837664;
		public static final int setting_title_txt_2x = 2130837665;
		public static final int share_hh_ico_2x = 2130837666;
		public static final int share_ico_2x = 2130837667;
		public static final int share_title_txt_2x = 2130837668;
		public static final int sina_white_ico = 2130837669;
		public static final int sina_white_ico_2x = 2130837670;
		public static final int sms_white_ico = 2130837671;
		public static final int sms_white_ico_2x = 2130837672;
		public static final int snap_option_bg = 2130837673;
		public static final int start_record_mask = 2130837674;
		public static final int title_logo = 2130837675;
		public static final int title_top_txt_2x = 2130837676;
		public static final int voicephoto = 2130837677;
		public static final int weibosdk_bg_btn = 2130837678;
		public static final int weibosdk_bg_content = 2130837679;
		public static final int weibosdk_bg_delwords = 2130837680;
		public static final int weibosdk_bg_delwords_nor = 2130837681;
		public static final int weibosdk_bg_delwords_sel = 2130837682;
		public static final int weibosdk_bg_title = 2130837683;
		public static final int weibosdk_close_normal = 2130837684;
		public static final int weibosdk_close_press = 2130837685;
		public static final int weibosdk_close_selector = 2130837686;
		public static final int weibosdk_del_pic = 2130837687;
		public static final int weibosdk_dialog_bg = 2130837688;
		public static final int weibosdk_icon_delwords = 2130837689;
		public static final int weibosdk_image_background = 2130837690;
		public static final int weibosdk_title_logo = 2130837691;
		public static final int wx_white_ico = 2130837692;
		public static final int wx_white_ico_2x = 2130837693;
		public static final int wxfriend_white_ico = 2130837694;
		public static final int wxfriend_white_ico_2x = 2130837695;
	}

	public static final class id {

		public static final int albumPager = 2131361811;
		public static final int animLayout = 2131361866;
		public static final int arrow = 2131361905;
		public static final int audio_control_rel_rel = 2131361855;
		public static final int audio_control_time_rel = 2131361861;
		public static final int btnAlbum = 2131361901;
		public static final int btnBack = 2131361896;
		public static final int btnCancel = 2131361872;
		public static final int btnCheckUp = 2131361798;

		public static final int btnDelete = 2131361829;
		public static final int btnDeleteBack = 2131361828;
		public static final int btnEdit = 2131361805;
		public static final int btnFeedBack = 2131361908;

		public static final int btnNavBack = 2131361794;
		public static final int btnNavDelete = 2131361814;
		public static final int btnNavShare = 2131361815;
		public static final int btnPlay = 2131361817;
		public static final int btnPublish = 2131361897;

		public static final int btnUseAlbum = 2131361871;
		public static final int btnUseCamera = 2131361870;
		public static final int btn_back_to_camera = 2131361892;
		public static final int btn_complete_audioRecord = 2131361893;
		public static final int btn_into_audioRecord_albums = 2131361894;
		public static final int btn_reset_audioRecord = 2131361890;

		public static final int btn_shutter = 2131361860;
		public static final int camera = 2131361809;
		public static final int camera_fra = 2131361830;

		public static final int delFlat = 2131361884;

		public static final int downLayout = 2131361868;

		public static final int et = 2131361898;

		public static final int flash_quallity_control_rel = 2131361846;

		public static final int focusRectangle_focus_rectangle = 2131361840;
		public static final int focus_rectangle_rel = 2131361839;

		public static final int grid = 2131361888;
		public static final int guid_rel = 2131361863;
		public static final int huxideng = 2131361816;
		public static final int icon = 2131361795;
		public static final int imageView_del = 2131361837;
		public static final int imageView_play_preview = 2131361834;
		public static final int imgPoint = 2131361876;
		public static final int imgview_preview = 2131361889;
		public static final int iv = 2131361899;
		public static final int ivHide = 2131361800;
		public static final int ivMore = 2131361825;
		public static final int ivQQWeibo = 2131361821;
		public static final int ivSms = 2131361824;
		public static final int ivWeibo = 2131361820;
		public static final int ivWx = 2131361823;
		public static final int ivWxFriend = 2131361822;

		public static final int list = 2131361799;
		public static final int list1 = 2131361902;
		public static final int list2 = 2131361903;
		public static final int menu_layout_friendQuan = 2131361877;
		public static final int menu_layout_goodFriend = 2131361882;
		public static final int menu_layout_more = 2131361880;
		public static final int menu_layout_phone = 2131361881;
		public static final int menu_layout_qq = 2131361878;
		public static final int menu_layout_sina = 2131361879;
		public static final int midLayout = 2131361869;
		public static final int pager = 2131361873;
		public static final int pb = 2131361826;
		public static final int play_preview_del_b_ll = 2131361835;
		public static final int play_preview_del_d_ll = 2131361836;
		public static final int play_preview_del_f_ll = 2131361838;
		public static final int play_preview_ll = 2131361832;

		public static final int play_preview_lll = 2131361833;
		public static final int play_progress = 2131361853;
		public static final int play_time_cha_rel = 2131361857;
		public static final int preview_rel = 2131361841;
		public static final int progress_rel = 2131361852;
		public static final int relBackground = 2131361792;
		public static final int relControl = 2131361812;
		public static final int relDelete = 2131361827;
		public static final int relLoading = 2131361875;
		public static final int relPager = 2131361810;
		public static final int relShare = 2131361819;
		public static final int relTime = 2131361885;
		public static final int relTitle = 2131361803;
		public static final int relUp = 2131361895;

		public static final int rel_preview_bottom = 2131361891;
		public static final int right_shutterfather_rel = 2131361849;
		public static final int right_time_father_rl = 2131361854;
		public static final int rotateImageView_face_camera_control = 2131361848;
		public static final int rotateImageView_flash_control = 2131361847;
		public static final int rotateImageView_mode_indicator = 2131361845;
		public static final int rotateImageView_restart_audioRecord_control = 2131361856;

		public static final int rotateImageView_review_img_local_files = 2131361851;
		public static final int rotateImageView_review_sound_local_files = 2131361850;
		public static final int rotate_center = 2131361843;
		public static final int rotate_left = 2131361842;

		public static final int rotate_right = 2131361844;
		public static final int setting = 2131361807;
		public static final int shutter_rel = 2131361859;
		public static final int slide = 2131361804;
		public static final int surface_camera_preview = 2131361831;
		public static final int switcher = 2131361906;
		public static final int text = 2131361904;
		public static final int textview = 2131361858;
		public static final int textview_capture = 2131361862;
		public static final int tishi_imageView = 2131361865;
		public static final int tishi_rel = 2131361864;
		public static final int tv = 2131361900;
		public static final int tv1 = 2131361801;
		public static final int tv2 = 2131361802;
		public static final int tvAppNameAndVersionName = 2131361796;

		public static final int tvBottomAlbumWords = 2131361808;
		public static final int tvBottomControlBg = 2131361806;
		public static final int tvDay = 2131361886;

		public static final int tvPagerDate = 2131361813;

		public static final int tvPlayTime = 2131361818;
		public static final int tvTime = 2131361907;
		public static final int tvTitle = 2131361793;
		public static final int tvYearMonth = 2131361887;
		public static final int tvbanquan = 2131361797;
		public static final int upLayout = 2131361867;
		public static final int video = 2131361874;
		public static final int web = 2131361883;
		public static final int weibosdk_btnClose = 2131361910;
		public static final int weibosdk_btnSend = 2131361911;
		public static final int weibosdk_etEdit = 2131361919;
		public static final int weibosdk_flPic = 2131361916;
		public static final int weibosdk_ivDelPic = 2131361918;
		public static final int weibosdk_ivImage = 2131361917;

		public static final int weibosdk_llImage = 2131361912;
		public static final int weibosdk_ll_text_limit_unit = 2131361914;
		public static final int weibosdk_rlTitle = 2131361909;
		public static final int weibosdk_rlTotal = 2131361913;

		public static final int weibosdk_tv_text_limit = 2131361915;
	}

	public static final class layout {

		public static final int about = 2130903040;

		public static final int about_list_item = 2130903041;
		public static final int album = 2130903042;
		public static final int album_list_head = 2130903043;
		public static final int bridge = 2130903044;
		public static final int camera_activity_layout = 2130903045;
		public static final int click_camera_pop = 2130903046;
		public static final int guid = 2130903047;
		public static final int menu_layout = 2130903048;
		public static final int more_app = 2130903049;
		public static final int nav_bg = 2130903050;
		public static final int photo_grid_item = 2130903051;
		public static final int photo_list_item = 2130903052;
		public static final int preview_layout = 2130903053;
		public static final int qq_share = 2130903054;

		public static final int setting = 2130903055;

		public static final int setting_list_item = 2130903056;

		public static final int sound_feed_back = 2130903057;

		public static final int weibosdk_share_mblog_view = 2130903058;
	}

	public static final class raw {
		public static final int db_weather = 2131034112;
		public static final int ex1sound = 2131034113;
		public static final int ex1thumb = 2131034114;
		public static final int ex1thumb2 = 2131034115;
		public static final int ex2sound = 2131034116;
		public static final int ex2thumb = 2131034117;
		public static final int ex2thumb2 = 2131034118;
		public static final int ex3sound = 2131034119;
		public static final int ex3thumb = 2131034120;
		public static final int ex3thumb2 = 2131034121;
		public static final int ex4sound = 2131034122;
		public static final int ex4thumb = 2131034123;
		public static final int ex4thumb2 = 2131034124;
		public static final int ex5sound = 2131034125;
		public static final int ex5thumb = 2131034126;
		public static final int ex5thumb2 = 2131034127;
	}

	public static final class string {

		public static final int about_message = 2131230772;
		public static final int app_name = 2131230723;
		public static final int app_name_flag = 2131230774;
		public static final int back = 2131230745;
		public static final int cancel = 2131230775;

		public static final int exit = 2131230746;
		public static final int exittips = 2131230744;
		public static final int image_file_name2_format = 2131230731;
		public static final int image_file_name_format = 2131230730;
		public static final int loc_disable = 2131230741;
		public static final int location_fail = 2131230739;
		public static final int more_invite_words = 2131230748;
		public static final int more_share_words = 2131230747;
		public static final int no_storage = 2131230733;
		public static final int not_enough_space = 2131230734;
		public static final int ok = 2131230742;
		public static final int pref_camera_flashmode_default = 2131230735;
		public static final int pref_camera_flashmode_entry_auto = 2131230727;
		public static final int pref_camera_flashmode_entry_off = 2131230729;
		public static final int pref_camera_flashmode_entry_on = 2131230728;
		public static final int pref_camera_flashmode_no_flash = 2131230736;
		public static final int pref_camera_flashmode_title = 2131230737;
		public static final int pref_camera_focusmode_default = 2131230738;
		public static final int pref_camera_focusmode_entry_auto = 2131230724;
		public static final int pref_camera_focusmode_entry_infinity = 2131230725;
		public static final int pref_camera_focusmode_entry_macro = 2131230726;
		public static final int preparing_sd = 2131230732;
		public static final int qqspace_invite_message = 2131230769;
		public static final int qqspace_invite_title = 2131230768;
		public static final int qqspace_invite_url = 2131230770;
		public static final int qqspace_share_message = 2131230767;
		public static final int qqspace_share_title = 2131230766;
		public static final int sms_invite_message = 2131230765;
		public static final int sms_share_message = 2131230764;
		public static final int sound_feed_back_message = 2131230773;
		public static final int str_back_to_camera = 2131230720;
		public static final int str_complete_audioRecord = 2131230721;
		public static final int str_into_audioRecord_albums = 2131230722;
		public static final int testcontent = 2131230792;
		public static final int tips = 2131230743;
		public static final int tishi = 2131230740;
		public static final int url_download_yszp = 2131230771;

		public static final int weibo_invite_message = 2131230762;
		public static final int weibo_invite_title = 2131230761;
		public static final int weibo_invite_url = 2131230763;
		public static final int weibo_share_message = 2131230760;
		public static final int weibo_share_title = 2131230759;
		public static final int weibosdk_app_name = 2131230780;
		public static final int weibosdk_attention = 2131230776;
		public static final int weibosdk_cancel = 2131230779;
		public static final int weibosdk_close = 2131230783;
		public static final int weibosdk_comment = 2131230789;
		public static final int weibosdk_del_pic = 2131230788;
		public static final int weibosdk_delete_all = 2131230777;
		public static final int weibosdk_fav = 2131230791;
		public static final int weibosdk_forward = 2131230790;
		public static final int weibosdk_ok = 2131230778;
		public static final int weibosdk_photo = 2131230782;
		public static final int weibosdk_please_login = 2131230785;
		public static final int weibosdk_send = 2131230781;
		public static final int weibosdk_send_failed = 2131230787;
		public static final int weibosdk_send_sucess = 2131230786;
		public static final int weibosdk_share_dialog_title = 2131230784;
		public static final int wx_friend_invite_message = 2131230757;
		public static final int wx_friend_invite_title = 2131230756;
		public static final int wx_friend_invite_url = 2131230758;
		public static final int wx_friend_share_message = 2131230755;
		public static final int wx_friend_share_title = 2131230754;
		public static final int wx_invite_message = 2131230752;
		public static final int wx_invite_title = 2131230751;
		public static final int wx_invite_url = 2131230753;
		public static final int wx_share_message = 2131230750;
		public static final int wx_share_title = 2131230749;

	}

	public static final class style {
		public static final int AnimationActivity = 2131296270;
		public static final int Animation_OnScreenHint = 2131296264;
		public static final int OnScreenHintTextAppearance = 2131296262;
		public static final int OnScreenHintTextAppearance_Small = 2131296263;
		public static final int ReviewControlGroup = 2131296266;
		public static final int ReviewControlText = 2131296265;
		public static final int ThemeActivity = 2131296269;
		public static final int button = 2131296257;
		public static final int cl_second_title_text = 2131296260;
		public static final int cl_title_text = 2131296259;
		public static final int progress_bar_horizontal = 2131296261;
		public static final int progress_horizontal = 2131296267;
		public static final int settiong_text = 2131296256;
		public static final int time_text_style = 2131296268;
		public static final int title_text = 2131296258;
	}
}
