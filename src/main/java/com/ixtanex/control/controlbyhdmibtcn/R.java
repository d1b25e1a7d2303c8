package com.ixtanex.control.controlbyhdmibtcn;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int blue = 2130968576;
        public static final int gray = 2130968577;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034112;
        public static final int activity_vertical_margin = 2131034113;
    }

    public static final class drawable {
        public static final int backgroud_v = 2130837504;
        public static final int background_h = 2130837505;
        public static final int bg_dialog = 2130837506;
        public static final int bg_info = 2130837507;
        public static final int bg_text = 2130837508;
        public static final int bt_connected = 2130837509;
        public static final int bt_disconnected = 2130837510;
        public static final int btn_download = 2130837511;
        public static final int btn_download_bg = 2130837512;
        public static final int btn_download_pressed = 2130837513;
        public static final int btn_enter = 2130837514;
        public static final int btn_enter_pressed = 2130837515;
        public static final int btn_enter_state = 2130837516;
        public static final int btn_home = 2130837517;
        public static final int btn_home_pressed = 2130837518;
        public static final int btn_home_state = 2130837519;
        public static final int btn_info = 2130837520;
        public static final int btn_info_pressed = 2130837521;
        public static final int btn_info_state = 2130837522;
        public static final int btn_pop_state = 2130837523;
        public static final int btn_tab_state = 2130837524;
        public static final int btn_update = 2130837525;
        public static final int btn_update_bg = 2130837526;
        public static final int btn_update_pressed = 2130837527;
        public static final int bttton_pressed = 2130837528;
        public static final int button_normal = 2130837529;
        public static final int checkbox_off = 2130837530;
        public static final int checkbox_on = 2130837531;
        public static final int connected = 2130837532;
        public static final int dialog_exit_icon = 2130837533;
        public static final int disconnected = 2130837534;
        public static final int hdmi_connected = 2130837535;
        public static final int hdmi_disconnected = 2130837536;
        public static final int ic_launcher = 2130837537;
        public static final int icon_download = 2130837538;
        public static final int intro1 = 2130837539;
        public static final int intro2 = 2130837540;
        public static final int intro3 = 2130837541;
        public static final int pop_bg_icon = 2130837542;
        public static final int progressbar_bg = 2130837543;
        public static final int seekbar_bg = 2130837544;
        public static final int seekbar_loaded = 2130837545;
        public static final int tabbar_off = 2130837546;
        public static final int tabbar_on = 2130837547;
        public static final int welcome_logo = 2130837548;
    }

    public static final class id {
        public static final int action_settings = 2131296297;
        public static final int bt_state = 2131296269;
        public static final int btnCancel = 2131296285;
        public static final int btnOk = 2131296289;
        public static final int btn_accept = 2131296265;
        public static final int btn_go = 2131296296;
        public static final int btn_reject = 2131296266;
        public static final int control_state = 2131296271;
        public static final int hdmi_state = 2131296268;
        public static final int image = 2131296291;
        public static final int image_layout = 2131296290;
        public static final int info_state = 2131296267;
        public static final int intro = 2131296295;
        public static final int iv_downloadicon = 2131296277;
        public static final int iv_state_update = 2131296270;
        public static final int layout_other = 2131296282;
        public static final int ll_version_info = 2131296276;
        public static final int ll_wrap = 2131296286;
        public static final int logo = 2131296257;
        public static final int message_no1 = 2131296262;
        public static final int message_no2 = 2131296263;
        public static final int message_no3 = 2131296264;
        public static final int message_title = 2131296261;
        public static final int msg = 2131296284;
        public static final int progress = 2131296288;
        public static final int rel_background = 2131296256;
        public static final int rel_copyright = 2131296280;
        public static final int rel_info = 2131296272;
        public static final int rel_licence = 2131296259;
        public static final int rel_message = 2131296260;
        public static final int rel_use = 2131296281;
        public static final int tab_copyright = 2131296274;
        public static final int tab_use = 2131296275;
        public static final int tab_version = 2131296273;
        public static final int text = 2131296292;
        public static final int text1 = 2131296293;
        public static final int text2 = 2131296294;
        public static final int title = 2131296283;
        public static final int tv_progress = 2131296287;
        public static final int tv_version_info = 2131296278;
        public static final int version = 2131296279;
        public static final int viewPager = 2131296258;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int control_main = 2130903041;
        public static final int dialog = 2130903042;
        public static final int updating_dialog = 2130903043;
        public static final int view1 = 2130903044;
        public static final int view2 = 2130903045;
        public static final int view3 = 2130903046;
        public static final int window_dialog = 2130903047;
        public static final int window_popup = 2130903048;
    }

    public static final class menu {
        public static final int main = 2131230720;
    }

    public static final class string {
        public static final int accept = 2131099654;
        public static final int app_name = 2131099648;
        public static final int cancel = 2131099652;
        public static final int check_update = 2131099675;
        public static final int close = 2131099673;
        public static final int connect_fail = 2131099683;
        public static final int conti = 2131099674;
        public static final int downloading = 2131099676;
        public static final int experience = 2131099653;
        public static final int fail = 2131099682;
        public static final int latest_version = 2131099677;
        public static final int latest_version_already = 2131099678;
        public static final int message_no1 = 2131099657;
        public static final int message_no2 = 2131099658;
        public static final int message_no3 = 2131099659;
        public static final int message_title = 2131099656;
        public static final int msg_pop = 2131099649;
        public static final int navi_text_1 = 2131099663;
        public static final int navi_text_11 = 2131099665;
        public static final int navi_text_12 = 2131099666;
        public static final int navi_text_2 = 2131099664;
        public static final int navi_text_21 = 2131099667;
        public static final int no_network = 2131099681;
        public static final int no_wifi = 2131099680;
        public static final int notify_event = 2131099669;
        public static final int notify_msg_bt = 2131099672;
        public static final int notify_msg_hdmi = 2131099671;
        public static final int notify_msg_hdmi_bt = 2131099670;
        public static final int notify_title = 2131099668;
        public static final int ok = 2131099651;
        public static final int reject = 2131099655;
        public static final int tab_copyright = 2131099661;
        public static final int tab_use = 2131099662;
        public static final int tab_version = 2131099660;
        public static final int tips = 2131099679;
        public static final int title_pop = 2131099650;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
        public static final int dialog = 2131165186;
    }
}
