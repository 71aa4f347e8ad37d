package com.ch.sharesdk.wxapi;

import android.app.Activity;

/**
 * The share module's WeChat callback screen: WeChat starts the app's wxapi.WXEntryActivity with its answer, and
 * the app's screen (this class's subclass) hands that intent to its IWXAPI.
 */
public class WXEntryActivity extends Activity {
}
