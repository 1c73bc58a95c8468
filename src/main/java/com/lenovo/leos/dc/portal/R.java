package com.lenovo.leos.dc.portal;

public final class R {
    public static final class styleable {
        
        public static final int CircleFlowIndicator_activeColor = 0x00000000;
        public static final int CircleFlowIndicator_activeType = 0x00000006;
        public static final int[] CircleFlowIndicator = { 
        	0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 
        	0x7f010005, 0x7f010006, 0x7f010007
        };
        public static final int CircleFlowIndicator_centered = 0x00000003;
        public static final int CircleFlowIndicator_fadeOut = 0x00000004;
        public static final int CircleFlowIndicator_inactiveColor = 0x00000001;
        public static final int CircleFlowIndicator_inactiveType = 0x00000005;
        public static final int CircleFlowIndicator_radius = 0x00000002;
        
        
        public static final int Panel_animationDuration = 0;
        public static final int Panel_closedHandle = 7;
        public static final int[] Panel = {
        	0x7f010013, 0x7f010014, 0x7f010015,
        	0x7f010016, 0x7f010017, 0x7f010018,
        	0x7f010019, 0x7f01001a
        };
        public static final int Panel_content = 3;
        public static final int Panel_handle = 2;
        public static final int Panel_linearFlying = 4;
        public static final int Panel_openedHandle = 6;
        public static final int Panel_position = 1;
        public static final int Panel_weight = 5;
        
        
        public static final int TitleFlowIndicator_clipPadding = 1;
        public static final int TitleFlowIndicator_customTypeface = 0x0000000a;
        public static final int[] TitleFlowIndicator = { 
        	0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 
        	0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
        	0x7f010010, 0x7f010011, 0x7f010012 
        };
        public static final int TitleFlowIndicator_footerColor = 0x00000008;
        public static final int TitleFlowIndicator_footerLineHeight = 0x00000007;
        public static final int TitleFlowIndicator_footerTriangleHeight = 0x00000009;
        public static final int TitleFlowIndicator_selectedBold = 0x00000003;
        public static final int TitleFlowIndicator_selectedColor = 0x00000002;
        public static final int TitleFlowIndicator_selectedSize = 0x00000004;
        public static final int TitleFlowIndicator_textColor = 0x00000005;
        public static final int TitleFlowIndicator_textSize = 0x00000006;
        public static final int TitleFlowIndicator_titlePadding = 0;
        
        public static final int ViewFlow_sidebuffer = 0;
        public static final int[] ViewFlow = { 0x7f010000 };
        
        
        public static final int[] mshow_photo_scrollbar = { 
        	0x01010063, 0x01010064, 0x01010065, 0x01010066, 
        	0x01010067, 0x01010068, 0x01010069, 0x0101007f, 
        	0x010100d0, 0x010100d1, 0x010100d2, 0x010100d3, 
        	0x010100d4, 0x010100d5, 0x010100d6, 0x010100d7, 
        	0x010100d8, 0x010100d9, 0x010100da, 0x010100db, 
        	0x010100dc, 0x010100dd, 0x010100de, 0x010100df, 
        	0x010100e0, 0x010100e1, 0x010100e2, 0x010100e3, 
        	0x010100e4, 0x010100e5, 0x010100e6, 0x010100e7, 
        	0x010100e8, 0x010100e9, 0x0101013f, 0x01010140, 
        	0x01010215, 0x01010216, 0x0101024e, 0x0101025e, 
        	0x0101026f, 0x01010273, 0x010102a8, 0x010102a9, 
        	0x010102aa
        };
        public static final int mshow_photo_scrollbar_android_background = 0x0000000c;
        public static final int mshow_photo_scrollbar_android_clickable = 0x0000001d;
        public static final int mshow_photo_scrollbar_android_contentDescription = 0x00000029;
        public static final int mshow_photo_scrollbar_android_drawingCacheQuality = 0x00000020;
        public static final int mshow_photo_scrollbar_android_duplicateParentState = 0x00000021;
        public static final int mshow_photo_scrollbar_android_fadeScrollbars = 0x0000002c;
        public static final int mshow_photo_scrollbar_android_fadingEdge = 0x00000017;
        public static final int mshow_photo_scrollbar_android_fadingEdgeLength = 0x00000018;
        public static final int mshow_photo_scrollbar_android_fitsSystemWindows = 0x00000015;
        public static final int mshow_photo_scrollbar_android_focusable = 0x00000012;
        public static final int mshow_photo_scrollbar_android_focusableInTouchMode = 0x00000013;
        public static final int mshow_photo_scrollbar_android_hapticFeedbackEnabled = 0x00000027;
        public static final int mshow_photo_scrollbar_android_id = 0x00000008;
        public static final int mshow_photo_scrollbar_android_isScrollContainer = 0x00000026;
        public static final int mshow_photo_scrollbar_android_keepScreenOn = 0x00000025;
        public static final int mshow_photo_scrollbar_android_longClickable = 0x0000001e;
        public static final int mshow_photo_scrollbar_android_minHeight = 0x00000023;
        public static final int mshow_photo_scrollbar_android_minWidth = 0x00000022;
        public static final int mshow_photo_scrollbar_android_nextFocusDown = 0x0000001c;
        public static final int mshow_photo_scrollbar_android_nextFocusLeft = 0x00000019;
        public static final int mshow_photo_scrollbar_android_nextFocusRight = 0x0000001a;
        public static final int mshow_photo_scrollbar_android_nextFocusUp = 0x0000001b;
        public static final int mshow_photo_scrollbar_android_onClick = 0x00000028;
        public static final int mshow_photo_scrollbar_android_padding = 0x0000000d;
        public static final int mshow_photo_scrollbar_android_paddingBottom = 0x00000011;
        public static final int mshow_photo_scrollbar_android_paddingLeft = 0x0000000e;
        public static final int mshow_photo_scrollbar_android_paddingRight = 0x00000010;
        public static final int mshow_photo_scrollbar_android_paddingTop = 0x0000000f;
        public static final int mshow_photo_scrollbar_android_saveEnabled = 0x0000001f;
        public static final int mshow_photo_scrollbar_android_scrollX = 0x0000000a;
        public static final int mshow_photo_scrollbar_android_scrollY = 0x0000000b;
        public static final int mshow_photo_scrollbar_android_scrollbarAlwaysDrawHorizontalTrack = 0x00000005;
        public static final int mshow_photo_scrollbar_android_scrollbarAlwaysDrawVerticalTrack = 0x00000006;
        public static final int mshow_photo_scrollbar_android_scrollbarDefaultDelayBeforeFade = 0x0000002b;
        public static final int mshow_photo_scrollbar_android_scrollbarFadeDuration = 0x0000002a;
        public static final int mshow_photo_scrollbar_android_scrollbarSize = 0x00000000;
        public static final int mshow_photo_scrollbar_android_scrollbarStyle = 0x00000007;
        public static final int mshow_photo_scrollbar_android_scrollbarThumbHorizontal = 0x00000001;
        public static final int mshow_photo_scrollbar_android_scrollbarThumbVertical = 0x00000002;
        public static final int mshow_photo_scrollbar_android_scrollbarTrackHorizontal = 0x00000003;
        public static final int mshow_photo_scrollbar_android_scrollbarTrackVertical = 0x00000004;
        public static final int mshow_photo_scrollbar_android_scrollbars = 0x00000016;
        public static final int mshow_photo_scrollbar_android_soundEffectsEnabled = 0x00000024;
        public static final int mshow_photo_scrollbar_android_tag = 0x00000009;
        public static final int mshow_photo_scrollbar_android_visibility = 0x00000014;
    }
    
    
    
    public static final class xml {
        public static final int cordova = 0x7f050000;
        public static final int plugins = 0x7f050001;
    }
    
    public static final class style {
        public static final int DialogPickerTheme = 0x7f0a0019;
        public static final int MediaButton_Play = 0x7f0a0018;
        public static final int NotificationText = 0x7f0a0015;
        public static final int NotificationTitle = 0x7f0a0016;
        public static final int Theme_Gallery = 0x7f0a0017;
        public static final int Theme_Translucent = 0x7f0a0020;
        public static final int apPopWindowAnimRightTop = 0x7f0a001e;
        public static final int com_lenovo_lsf_bottom = 0x7f0a0013;
        public static final int com_lenovo_lsf_button_small_style = 0x7f0a0012;
        public static final int com_lenovo_lsf_button_style = 0x7f0a0008;
        public static final int com_lenovo_lsf_detail_text = 0x7f0a000d;
        public static final int com_lenovo_lsf_dialogactivitytheme = 0x7f0a0000;
        public static final int com_lenovo_lsf_head_text = 0x7f0a000c;
        public static final int com_lenovo_lsf_input_area = 0x7f0a0009;
        public static final int com_lenovo_lsf_input_edit = 0x7f0a000a;
        public static final int com_lenovo_lsf_input_text = 0x7f0a000b;
        public static final int com_lenovo_lsf_layout_loc = 0x7f0a0004;
        public static final int com_lenovo_lsf_layout_location = 0x7f0a0003;
        public static final int com_lenovo_lsf_myaccount_relative = 0x7f0a000e;
        public static final int com_lenovo_lsf_spinner = 0x7f0a0014;
        public static final int com_lenovo_lsf_text_large = 0x7f0a0011;
        public static final int com_lenovo_lsf_text_middle = 0x7f0a000f;
        public static final int com_lenovo_lsf_text_size_large = 0x7f0a0005;
        public static final int com_lenovo_lsf_text_size_middle = 0x7f0a0006;
        public static final int com_lenovo_lsf_text_size_small = 0x7f0a0007;
        public static final int com_lenovo_lsf_text_small = 0x7f0a0010;
        public static final int com_lenovo_lsf_ui = 0x7f0a0002;
        public static final int com_lenovo_lsf_uititlebackground = 0x7f0a0001;
        public static final int dialogWindowAnim = 0x7f0a001c;
        public static final int dialogWindowAnimRightTop = 0x7f0a001d;
        public static final int menu_style = 0x7f0a001b;
        public static final int portal_device_name_style = 0x7f0a001f;
        public static final int transparent_no_title_animation = 0x7f0a001a;
    }
    
    public static final class string {
        public static final int SUS_CANCEL = 0x7f090409;
        public static final int SUS_DOWNLOADDING = 0x7f090415;
        public static final int SUS_DOWNLOAD_PROGRESS = 0x7f090410;
        public static final int SUS_DOWNLOAD_TITLE = 0x7f09040a;
        public static final int SUS_INSTALL = 0x7f090414;
        public static final int SUS_INSTALLAPP = 0x7f090412;
        public static final int SUS_INSTALLPROMPT = 0x7f090413;
        public static final int SUS_MSG_DOWNLOADCOMPLETE = 0x7f0903ff;
        public static final int SUS_MSG_ERROR_INPUTPARAM = 0x7f09040b;
        public static final int SUS_MSG_FAIL = 0x7f09040f;
        public static final int SUS_MSG_FAIL_GETAPPINFO = 0x7f09040d;
        public static final int SUS_MSG_FAIL_NETWORKUNAVAILABLE = 0x7f0903fd;
        public static final int SUS_MSG_FAIL_NOWLANCONNECTED = 0x7f0903fa;
        public static final int SUS_MSG_FAIL_PENDING = 0x7f09040c;
        public static final int SUS_MSG_INSUFFICIENTSTORAGESPACE = 0x7f090402;
        public static final int SUS_MSG_LATESTVERSION = 0x7f0903fb;
        public static final int SUS_MSG_NOTFOUND = 0x7f0903fc;
        public static final int SUS_MSG_SUCCESS = 0x7f09040e;
        public static final int SUS_MSG_UPDATE_EXCEPTION = 0x7f090400;
        public static final int SUS_MSG_WARNING_PENDING = 0x7f0903fe;
        public static final int SUS_SETTINGS_NEVERPROMPT = 0x7f090401;
        public static final int SUS_UPDATE = 0x7f090408;
        public static final int SUS_UPDATEDESC = 0x7f090404;
        public static final int SUS_UPDATESIZEPROMPT_WIFI = 0x7f090411;
        public static final int SUS_UPDATESIZEPROMPT_WLAN = 0x7f090407;
        public static final int SUS_UPDATEVERPROMPT_VERNAME = 0x7f090405;
        public static final int SUS_UPDATEVERPROMPT_VERSIZE = 0x7f090406;
        public static final int SUS_VERSIONUPDATE = 0x7f090403;
        public static final int UMAppUpdate = 0x7f090432;
        public static final int UMBreak_Network = 0x7f09042d;
        public static final int UMContentTooLong = 0x7f090417;
        public static final int UMDeleteFeedback = 0x7f090427;
        public static final int UMDeleteMsg = 0x7f090429;
        public static final int UMDeleteThread = 0x7f090425;
        public static final int UMDialog_InstallAPK = 0x7f090436;
        public static final int UMEmptyFbNotAllowed = 0x7f090416;
        public static final int UMFbList_ListItem_State_Fail = 0x7f09041a;
        public static final int UMFbList_ListItem_State_ReSend = 0x7f090418;
        public static final int UMFbList_ListItem_State_Sending = 0x7f090419;
        public static final int UMFb_Atom_State_Resend = 0x7f09041c;
        public static final int UMFb_Atom_State_Sending = 0x7f09041b;
        public static final int UMFeedbackContent = 0x7f090421;
        public static final int UMFeedbackConversationTitle = 0x7f09041f;
        public static final int UMFeedbackListTitle = 0x7f09041e;
        public static final int UMFeedbackSummit = 0x7f090422;
        public static final int UMFeedbackTitle = 0x7f090420;
        public static final int UMFeedbackUmengTitle = 0x7f09041d;
        public static final int UMGprsCondition = 0x7f090430;
        public static final int UMNewReplyAlertTitle = 0x7f090424;
        public static final int UMNewReplyFlick = 0x7f09042a;
        public static final int UMNewReplyHint = 0x7f09042c;
        public static final int UMNewReplyTitle = 0x7f09042b;
        public static final int UMNewVersion = 0x7f09042f;
        public static final int UMNotNow = 0x7f090434;
        public static final int UMResendFeedback = 0x7f090428;
        public static final int UMToast_IsUpdating = 0x7f090435;
        public static final int UMUpdateNow = 0x7f090431;
        public static final int UMUpdateTitle = 0x7f09042e;
        public static final int UMUpdatingNow = 0x7f090433;
        public static final int UMViewFeedback = 0x7f090426;
        public static final int UMViewThread = 0x7f090423;
        public static final int access_internet = 0x7f090311;
        public static final int add_shortcut_content = 0x7f09023e;
        public static final int add_shortcut_prompt = 0x7f09023f;
        public static final int add_shortcut_title = 0x7f090240;
        public static final int add_shortcut_yes = 0x7f090241;
        public static final int alarm = 0x7f0901f0;
        public static final int anyplay_about_app_name = 0x7f09022d;
        public static final int anyplay_about_contact_us = 0x7f090234;
        public static final int anyplay_about_copyright_01 = 0x7f090230;
        public static final int anyplay_about_copyright_02 = 0x7f090231;
        public static final int anyplay_about_help = 0x7f090233;
        public static final int anyplay_about_powered = 0x7f09022f;
        public static final int anyplay_about_privacy_policy = 0x7f090232;
        public static final int anyplay_about_sina_microblogging = 0x7f09023d;
        public static final int anyplay_about_title = 0x7f09022b;
        public static final int anyplay_about_version = 0x7f09022e;
        public static final int anyplay_about_website = 0x7f09023c;
        public static final int anyplay_update_title = 0x7f09022c;
        public static final int ap_introduce_text = 0x7f09024b;
        public static final int app_backup = 0x7f0902fc;
        public static final int app_name = 0x7f0902fb;
        public static final int app_name_backup = 0x7f09031d;
        public static final int app_name_remoteview = 0x7f09039b;
        public static final int app_playto = 0x7f0902fd;
        public static final int app_remote = 0x7f0902fe;
        public static final int authorized_error_message = 0x7f09032a;
        public static final int authorized_error_title = 0x7f090325;
        public static final int authorized_refused = 0x7f090328;
        public static final int authorized_retry_failed_message = 0x7f090327;
        public static final int authorizing = 0x7f090326;
        public static final int backup_error_info = 0x7f09039a;
        public static final int backup_failed = 0x7f090377;
        public static final int backup_finished = 0x7f090376;
        public static final int backup_notification_title = 0x7f090375;
        public static final int backup_notification_title_failed = 0x7f09037e;
        public static final int backup_notification_title_finished = 0x7f09037d;
        public static final int backup_notification_title_started = 0x7f09037c;
        public static final int backup_percentage = 0x7f090378;
        public static final int backup_ready = 0x7f090379;
        public static final int backup_setting_autosync = 0x7f090382;
        public static final int backup_setting_autosync_wifi = 0x7f090383;
        public static final int backup_setting_change_syncto_address_prompt = 0x7f090391;
        public static final int backup_setting_close_sync_switch_prompt = 0x7f090393;
        public static final int backup_setting_complete_button_string = 0x7f090399;
        public static final int backup_setting_deletedevice_failed = 0x7f09037b;
        public static final int backup_setting_deletedevice_success = 0x7f09037a;
        public static final int backup_setting_lenovo_account = 0x7f09037f;
        public static final int backup_setting_lenovo_uss = 0x7f090397;
        public static final int backup_setting_login_lenovo_account_fail = 0x7f090398;
        public static final int backup_setting_lost_lenovo_account = 0x7f090380;
        public static final int backup_setting_no_dir_audio = 0x7f09038a;
        public static final int backup_setting_no_dir_photo = 0x7f090388;
        public static final int backup_setting_no_dir_video = 0x7f090389;
        public static final int backup_setting_notargetdevices = 0x7f09038c;
        public static final int backup_setting_otherdevices = 0x7f09038d;
        public static final int backup_setting_sync_version_low = 0x7f090392;
        public static final int backup_setting_synccontent = 0x7f090384;
        public static final int backup_setting_synccontent_audio = 0x7f090387;
        public static final int backup_setting_synccontent_photo = 0x7f090385;
        public static final int backup_setting_synccontent_video = 0x7f090386;
        public static final int backup_setting_syncto_address = 0x7f090390;
        public static final int backup_setting_synto = 0x7f09038b;
        public static final int backup_setting_synto_test = 0x7f09038f;
        public static final int backup_setting_targetdevice = 0x7f09038e;
        public static final int backup_setting_title = 0x7f090381;
        public static final int barcode_text = 0x7f090246;
        public static final int btn_cancel = 0x7f0903e1;
        public static final int btn_ok = 0x7f0903e0;
        public static final int button_cancel = 0x7f0901ef;
        public static final int button_ok = 0x7f0901ee;
        public static final int cancel = 0x7f0902ba;
        public static final int cancel_all_play_to_remote = 0x7f090204;
        public static final int com_lenovo_lsf_about = 0x7f0901c5;
        public static final int com_lenovo_lsf_account_binding_description = 0x7f0901bd;
        public static final int com_lenovo_lsf_account_binding_error = 0x7f0901c1;
        public static final int com_lenovo_lsf_account_binding_exists_account_description = 0x7f0901bc;
        public static final int com_lenovo_lsf_account_binding_input_description = 0x7f0901be;
        public static final int com_lenovo_lsf_account_binding_progress_description = 0x7f0901bf;
        public static final int com_lenovo_lsf_account_binding_welcome = 0x7f0901bb;
        public static final int com_lenovo_lsf_account_has_binding_antheor = 0x7f0901c2;
        public static final int com_lenovo_lsf_account_link_third_accout_timeout = 0x7f0901c0;
        public static final int com_lenovo_lsf_account_settings = 0x7f0901b4;
        public static final int com_lenovo_lsf_account_settings_summery = 0x7f0901b5;
        public static final int com_lenovo_lsf_app_copyright = 0x7f0901cd;
        public static final int com_lenovo_lsf_app_copyright_bottom = 0x7f0901ce;
        public static final int com_lenovo_lsf_app_name = 0x7f090000;
        public static final int com_lenovo_lsf_app_switch_setting = 0x7f0900a6;
        public static final int com_lenovo_lsf_app_upgrade_notification = 0x7f0901b8;
        public static final int com_lenovo_lsf_app_version = 0x7f0901ca;
        public static final int com_lenovo_lsf_app_web_url = 0x7f0901cc;
        public static final int com_lenovo_lsf_app_web_url_label = 0x7f0901cb;
        public static final int com_lenovo_lsf_binding_account_name_qq = 0x7f0901d4;
        public static final int com_lenovo_lsf_binding_account_name_sina = 0x7f0901d3;
        public static final int com_lenovo_lsf_binding_account_phone_num = 0x7f0901d2;
        public static final int com_lenovo_lsf_binding_acitivities_details = 0x7f0901d0;
        public static final int com_lenovo_lsf_binding_another_account = 0x7f0901ba;
        public static final int com_lenovo_lsf_binding_string_account = 0x7f0901b9;
        public static final int com_lenovo_lsf_btn_agree = 0x7f090006;
        public static final int com_lenovo_lsf_btn_cancel = 0x7f090004;
        public static final int com_lenovo_lsf_btn_disagree = 0x7f090007;
        public static final int com_lenovo_lsf_btn_ok = 0x7f090003;
        public static final int com_lenovo_lsf_btn_retry = 0x7f090005;
        public static final int com_lenovo_lsf_change_error1 = 0x7f090047;
        public static final int com_lenovo_lsf_change_error2 = 0x7f090048;
        public static final int com_lenovo_lsf_change_error3 = 0x7f090049;
        public static final int com_lenovo_lsf_change_failure = 0x7f09004d;
        public static final int com_lenovo_lsf_change_failuret = 0x7f09004c;
        public static final int com_lenovo_lsf_change_progess = 0x7f09004a;
        public static final int com_lenovo_lsf_change_string_changepassword = 0x7f09017f;
        public static final int com_lenovo_lsf_change_string_confirm = 0x7f090183;
        public static final int com_lenovo_lsf_change_string_confirmpassword = 0x7f090182;
        public static final int com_lenovo_lsf_change_string_confirmset = 0x7f090184;
        public static final int com_lenovo_lsf_change_string_newpassword = 0x7f090181;
        public static final int com_lenovo_lsf_change_string_oldpassword = 0x7f090180;
        public static final int com_lenovo_lsf_change_string_please_input_newpassword = 0x7f090187;
        public static final int com_lenovo_lsf_change_string_please_input_newpassword_senced = 0x7f090188;
        public static final int com_lenovo_lsf_change_string_please_input_oldpassword = 0x7f090186;
        public static final int com_lenovo_lsf_change_string_setpassword = 0x7f090185;
        public static final int com_lenovo_lsf_change_success = 0x7f09004b;
        public static final int com_lenovo_lsf_change_text0 = 0x7f090042;
        public static final int com_lenovo_lsf_change_text1 = 0x7f090043;
        public static final int com_lenovo_lsf_change_text2 = 0x7f090044;
        public static final int com_lenovo_lsf_change_text3 = 0x7f090045;
        public static final int com_lenovo_lsf_change_text4 = 0x7f090046;
        public static final int com_lenovo_lsf_check_update = 0x7f0901c8;
        public static final int com_lenovo_lsf_click_sixty_min_later = 0x7f0901b3;
        public static final int com_lenovo_lsf_desk_weather_setting = 0x7f0900a4;
        public static final int com_lenovo_lsf_desk_weather_update = 0x7f0900a5;
        public static final int com_lenovo_lsf_forget_error1 = 0x7f09005a;
        public static final int com_lenovo_lsf_forget_error2 = 0x7f09005b;
        public static final int com_lenovo_lsf_forget_error3 = 0x7f09005c;
        public static final int com_lenovo_lsf_forget_failure = 0x7f090060;
        public static final int com_lenovo_lsf_forget_failuret = 0x7f09005f;
        public static final int com_lenovo_lsf_forget_password_error = 0x7f0901b7;
        public static final int com_lenovo_lsf_forget_progess = 0x7f09005d;
        public static final int com_lenovo_lsf_forget_string_findpassword = 0x7f09017c;
        public static final int com_lenovo_lsf_forget_string_findpasswordinfo = 0x7f09017d;
        public static final int com_lenovo_lsf_forget_string_reset = 0x7f09017e;
        public static final int com_lenovo_lsf_forget_success = 0x7f09005e;
        public static final int com_lenovo_lsf_forget_text0 = 0x7f09004e;
        public static final int com_lenovo_lsf_forget_text1 = 0x7f09004f;
        public static final int com_lenovo_lsf_forget_text10 = 0x7f090054;
        public static final int com_lenovo_lsf_forget_text11 = 0x7f090055;
        public static final int com_lenovo_lsf_forget_text12 = 0x7f090056;
        public static final int com_lenovo_lsf_forget_text2 = 0x7f090050;
        public static final int com_lenovo_lsf_forget_text20 = 0x7f090057;
        public static final int com_lenovo_lsf_forget_text21 = 0x7f090058;
        public static final int com_lenovo_lsf_forget_text22 = 0x7f090059;
        public static final int com_lenovo_lsf_forget_text3 = 0x7f090051;
	}
}
