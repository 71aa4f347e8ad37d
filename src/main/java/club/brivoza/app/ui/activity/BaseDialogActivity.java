package club.brivoza.app.ui.activity;

import android.app.Activity;
import android.content.Intent;

import club.brivoza.app.AppBaseActivity;

/**
 * Base of the screens shown as a dialog over the one that opened them: the manifest gives them a
 * translucent dialog theme, and they open and close without a transition.
 */
public abstract class BaseDialogActivity extends AppBaseActivity {

    public static void startDialogActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
