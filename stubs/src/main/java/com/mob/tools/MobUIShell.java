// Stand-in for MobTech's UI host activity (com.mob.tools.MobUIShell); the app only tests screens against its type.
package com.mob.tools;

import android.app.Activity;

public class MobUIShell extends Activity {
}
