package club.brivoza.app.push;

import android.app.Activity;
import android.os.Bundle;

import club.brivoza.app.WelcomeActivity;

/**
 * Opened by a tap on an XG push notification (MessageReceiver): brings the app up through the
 * welcome screen, which routes from there.
 */
public class PushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WelcomeActivity.newInstance(this);
        finish();
    }
}
