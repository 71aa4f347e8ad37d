package cm.pass.sdk;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int umcsdk_anim_loading = 2130772033;

        private anim() {
        }
    }

    public static final class dimen {
        public static final int umcsdk_btn_height = 2131165613;
        public static final int umcsdk_capaids_margin = 2131165614;
        public static final int umcsdk_dimen_eight = 2131165615;
        public static final int umcsdk_dimen_fifteen = 2131165616;
        public static final int umcsdk_dimen_ten = 2131165617;
        public static final int umcsdk_dimen_twenty = 2131165618;
        public static final int umcsdk_font_eighteen = 2131165619;
        public static final int umcsdk_font_eleven = 2131165620;
        public static final int umcsdk_font_fourteen = 2131165621;
        public static final int umcsdk_font_seventeen = 2131165622;
        public static final int umcsdk_font_sixteen = 2131165623;
        public static final int umcsdk_font_ten = 2131165624;
        public static final int umcsdk_font_thirteen = 2131165625;
        public static final int umcsdk_font_twenteen = 2131165626;
        public static final int umcsdk_loginbtn_left = 2131165627;
        public static final int umcsdk_loginbtn_margin = 2131165628;
        public static final int umcsdk_min_width = 2131165629;
        public static final int umcsdk_mobilelogo_margin = 2131165630;
        public static final int umcsdk_padding_account = 2131165631;
        public static final int umcsdk_padding_container = 2131165632;
        public static final int umcsdk_server_checkbox_size = 2131165633;
        public static final int umcsdk_server_clause_margin = 2131165634;
        public static final int umcsdk_smscode_login_margin = 2131165635;
        public static final int umcsdk_smscode_margin = 2131165636;
        public static final int umcsdk_title_height = 2131165637;
        public static final int umcsdk_version_margin = 2131165638;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int umcsdk_check_image = 2131233100;
        public static final int umcsdk_exception_bg = 2131233101;
        public static final int umcsdk_exception_icon = 2131233102;
        public static final int umcsdk_get_smscode_btn_bg = 2131233103;
        public static final int umcsdk_load_complete_w = 2131233104;
        public static final int umcsdk_load_dot_white = 2131233105;
        public static final int umcsdk_login_btn_bg = 2131233106;
        public static final int umcsdk_login_btn_normal = 2131233107;
        public static final int umcsdk_login_btn_press = 2131233108;
        public static final int umcsdk_login_btn_unable = 2131233109;
        public static final int umcsdk_mobile_logo = 2131233110;
        public static final int umcsdk_return_bg = 2131233111;
        public static final int umcsdk_shape_input = 2131233112;
        public static final int umcsdk_sms_normal = 2131233113;
        public static final int umcsdk_sms_press = 2131233114;
        public static final int umcsdk_sms_unable = 2131233115;
        public static final int umcsdk_toast_bg = 2131233116;
        public static final int umcsdk_uncheck_image = 2131233117;

        private drawable() {
        }
    }

    public static final class string {
        public static final int umcsdk_account_login = 2131821549;
        public static final int umcsdk_account_name = 2131821550;
        public static final int umcsdk_auto_login = 2131821551;
        public static final int umcsdk_auto_login_ing = 2131821552;
        public static final int umcsdk_capability = 2131821553;
        public static final int umcsdk_capaids_text = 2131821554;
        public static final int umcsdk_cmcc_wap = 2131821556;
        public static final int umcsdk_cmcc_wifi = 2131821557;
        public static final int umcsdk_get = 2131821558;
        public static final int umcsdk_get_sms_code = 2131821559;
        public static final int umcsdk_getphonenumber_timeout = 2131821560;
        public static final int umcsdk_getsmscode_failure = 2131821561;
        public static final int umcsdk_hint_passwd = 2131821562;
        public static final int umcsdk_hint_username = 2131821563;
        public static final int umcsdk_local_mobile = 2131821564;
        public static final int umcsdk_login = 2131821565;
        public static final int umcsdk_login_account_info_expire = 2131821566;
        public static final int umcsdk_login_failure = 2131821567;
        public static final int umcsdk_login_ing = 2131821568;
        public static final int umcsdk_login_limit = 2131821569;
        public static final int umcsdk_login_other_number = 2131821570;
        public static final int umcsdk_login_owner_number = 2131821571;
        public static final int umcsdk_login_success = 2131821572;
        public static final int umcsdk_network_error = 2131821573;
        public static final int umcsdk_oauth_version_name = 2131821574;
        public static final int umcsdk_openapi_error = 2131821575;
        public static final int umcsdk_other_wap = 2131821576;
        public static final int umcsdk_other_wifi = 2131821577;
        public static final int umcsdk_permission = 2131821578;
        public static final int umcsdk_permission_no = 2131821579;
        public static final int umcsdk_permission_ok = 2131821580;
        public static final int umcsdk_permission_tips = 2131821581;
        public static final int umcsdk_phonenumber_failure = 2131821582;
        public static final int umcsdk_pref_about = 2131821583;
        public static final int umcsdk_pref_item1 = 2131821584;
        public static final int umcsdk_pref_item2 = 2131821585;
        public static final int umcsdk_pref_value1 = 2131821586;
        public static final int umcsdk_pref_value2 = 2131821587;
        public static final int umcsdk_sms_login = 2131821588;
        public static final int umcsdk_smscode_error = 2131821589;
        public static final int umcsdk_smscode_wait_time = 2131821590;
        public static final int umcsdk_smslogin_failure = 2131821591;
        public static final int umcsdk_sure = 2131821592;
        public static final int umcsdk_switch_account = 2131821593;
        public static final int umcsdk_verify_identity = 2131821594;
        public static final int umcsdk_version_name = 2131821595;

        private string() {
        }
    }
}
