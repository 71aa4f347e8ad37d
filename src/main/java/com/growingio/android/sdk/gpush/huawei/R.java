package com.growingio.android.sdk.gpush.huawei;

/** Resource ids of this module. */
public final class R {
  private R() {
    // ignore
  }

  /**
   * Style definitions.
   */
  public static final class style {
    private style() {
      // ignore
    }

    public static final int upsdkDlDialog = 2131886782;
    public static final int GTouch_Dialog_Transparent = 2131886322;
  }

  /**
   * String definitions.
   */
  public static final class string {
    private string() {
      // ignore
    }

    public static final int hms_abort = 2131820928;
    public static final int hms_abort_message = 2131820929;
    public static final int hms_bindfaildlg_message = 2131820930;
    public static final int hms_bindfaildlg_title = 2131820931;
    public static final int hms_cancel = 2131820932;
    public static final int hms_check_failure = 2131820933;
    public static final int hms_check_no_update = 2131820934;
    public static final int hms_checking = 2131820935;
    public static final int hms_confirm = 2131820936;
    public static final int hms_download_failure = 2131820937;
    public static final int hms_download_no_space = 2131820938;
    public static final int hms_download_retry = 2131820939;
    public static final int hms_downloading = 2131820940;
    public static final int hms_downloading_loading = 2131820941;
    public static final int hms_downloading_new = 2131820942;
    public static final int hms_gamebox_name = 2131820943;
    public static final int hms_install = 2131820944;
    public static final int hms_install_message = 2131820945;
    public static final int hms_push_channel = 2131820946;
    public static final int hms_retry = 2131820947;
    public static final int hms_update = 2131820948;
    public static final int hms_update_message = 2131820949;
    public static final int hms_update_message_new = 2131820950;
    public static final int hms_update_title = 2131820951;
    public static final int gtouch_btn_scan_dialog_copy = 2131820914;
    public static final int gtouch_btn_scan_dialog_log = 2131820915;
    public static final int gtouch_btn_scan_dialog_upload = 2131820916;
    public static final int gtouch_tv_scan_dialog_default = 2131820917;
    public static final int upsdk_app_dl_installing = 2131821610;
    public static final int upsdk_app_download_info_new = 2131821611;
    public static final int upsdk_app_size = 2131821612;
    public static final int upsdk_app_version = 2131821613;
    public static final int upsdk_cancel = 2131821614;
    public static final int upsdk_checking_update_prompt = 2131821615;
    public static final int upsdk_choice_update = 2131821616;
    public static final int upsdk_connect_server_fail_prompt_toast = 2131821617;
    public static final int upsdk_detail = 2131821618;
    public static final int upsdk_getting_message_fail_prompt_toast = 2131821619;
    public static final int upsdk_install = 2131821620;
    public static final int upsdk_no_available_network_prompt_toast = 2131821621;
    public static final int upsdk_ota_app_name = 2131821622;
    public static final int upsdk_ota_cancel = 2131821623;
    public static final int upsdk_ota_force_cancel_new = 2131821624;
    public static final int upsdk_ota_notify_updatebtn = 2131821625;
    public static final int upsdk_ota_title = 2131821626;
    public static final int upsdk_storage_utils = 2131821627;
    public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 2131821628;
    public static final int upsdk_third_app_dl_install_failed = 2131821629;
    public static final int upsdk_third_app_dl_sure_cancel_download = 2131821630;
    public static final int upsdk_update_check_no_new_version = 2131821631;
    public static final int upsdk_updating = 2131821632;
  }

  /**
   * Layout definitions.
   */
  public static final class layout {
    private layout() {
      // ignore
    }

    public static final int dialog_register_error = 2131493243;
    public static final int hms_download_progress = 2131493345;
    public static final int hwpush_buttons_layout = 2131493346;
    public static final int hwpush_icons_layout = 2131493347;
    public static final int hwpush_layout2 = 2131493348;
    public static final int hwpush_layout4 = 2131493349;
    public static final int hwpush_layout7 = 2131493350;
    public static final int hwpush_layout8 = 2131493351;
    public static final int upsdk_app_dl_progress_dialog = 2131493652;
    public static final int upsdk_ota_update_view = 2131493653;
  }

  /**
   * Id definitions.
   */
  public static final class id {
    private id() {
      // ignore
    }

    public static final int action = 2131296358;
    public static final int allsize_textview = 2131296408;
    public static final int appsize_textview = 2131296424;
    public static final int big_pic = 2131296519;
    public static final int cancel_bg = 2131296746;
    public static final int cancel_imageview = 2131296748;
    public static final int content_layout = 2131296932;
    public static final int content_textview = 2131296933;
    public static final int divider = 2131297016;
    public static final int download_info_progress = 2131297023;
    public static final int hms_message_text = 2131297267;
    public static final int hms_progress_bar = 2131297268;
    public static final int hms_progress_text = 2131297269;
    public static final int icon = 2131297291;
    public static final int line1 = 2131297838;
    public static final int line3 = 2131297839;
    public static final int linear_buttons = 2131297842;
    public static final int linear_icons = 2131297843;
    public static final int name_layout = 2131298359;
    public static final int name_textview = 2131298360;
    public static final int right_btn = 2131298594;
    public static final int scroll_layout = 2131298726;
    public static final int size_layout = 2131298822;
    public static final int small_btn = 2131298825;
    public static final int smallicon = 2131298828;
    public static final int status_bar_latest_event_content = 2131298897;
    public static final int text = 2131298995;
    public static final int third_app_dl_progress_text = 2131299023;
    public static final int third_app_dl_progressbar = 2131299024;
    public static final int third_app_warn_text = 2131299025;
    public static final int title = 2131299044;
    public static final int version_layout = 2131299789;
    public static final int version_textview = 2131299790;
    public static final int gtouch_btn_dialog_copy = 2131297231;
    public static final int gtouch_btn_dialog_error_info = 2131297232;
    public static final int gtouch_btn_dialog_upload = 2131297233;
    public static final int gtouch_iv_dialog_close = 2131297234;
    public static final int gtouch_iv_dialog_error_img = 2131297235;
    public static final int gtouch_ll_dialog_error_log = 2131297236;
    public static final int gtouch_ll_dialog_error_msg = 2131297237;
    public static final int gtouch_tv_dialog_error_log = 2131297238;
    public static final int gtouch_tv_dialog_error_message = 2131297239;
    public static final int gtouch_tv_dialog_title = 2131297240;
  }

  /**
   * Drawable definitions.
   */
  public static final class drawable {
    private drawable() {
      // ignore
    }

    public static final int upsdk_btn_emphasis_normal_layer = 2131233120;
    public static final int upsdk_cancel_bg = 2131233121;
    public static final int upsdk_cancel_normal = 2131233122;
    public static final int upsdk_cancel_pressed_bg = 2131233123;
    public static final int upsdk_third_download_bg = 2131233124;
    public static final int upsdk_update_all_button = 2131233125;
    public static final int gtouch_btn_dialog_error = 2131231487;
    public static final int gtouch_btn_dialog_error_upload = 2131231488;
    public static final int gtouch_close = 2131231489;
    public static final int gtouch_preview_error = 2131231490;
    public static final int gtouch_register_error = 2131231491;
  }

  /**
   * dimen definitions.
   */
  public static final class dimen {
    private dimen() {
      // ignore
    }

    public static final int emui_master_body_2 = 2131165406;
    public static final int emui_master_subtitle = 2131165407;
    public static final int margin_l = 2131165445;
    public static final int margin_m = 2131165446;
    public static final int margin_xs = 2131165447;
  }

  /**
   * Color definitions.
   */
  public static final class color {
    private color() {
      // ignore
    }

    public static final int emui_color_gray_1 = 2131099942;
    public static final int emui_color_gray_10 = 2131099943;
    public static final int emui_color_gray_7 = 2131099944;
    public static final int upsdk_blue_text_007dff = 2131100226;
    public static final int upsdk_category_button_select_pressed = 2131100227;
    public static final int upsdk_white = 2131100228;
  }
}
