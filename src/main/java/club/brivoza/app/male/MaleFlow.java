/*
 * Starts the VIP purchase and certification screens from any Context.
 */
package club.brivoza.app.male;

import android.content.Context;
import android.content.Intent;

import club.brivoza.app.male.ui.activity.MaleCertsActivity;
import club.brivoza.app.male.ui.activity.VipCenterActivity;

public class MaleFlow {

    // 进入vip购买中心
    public void enterVipCenter(Context activity) {
        // Explicit intent, so the target activity must be declared in the app manifest.
        Intent intent = new Intent(activity, VipCenterActivity.class);
        activity.startActivity(intent);
    }

    // 进入认证中心
    public void enterMaleCerts(Context activity) {
        Intent intent = new Intent(activity, MaleCertsActivity.class);
        activity.startActivity(intent);
    }
}
