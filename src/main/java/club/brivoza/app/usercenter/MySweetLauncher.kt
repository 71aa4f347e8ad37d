@file:JvmName("MySweetLauncher")

package club.brivoza.app.usercenter

import android.app.Activity
import android.content.Intent

import club.brivoza.app.usercenter.ui.activity.MySweetActivity

/**
 * Description: 打开我的甜蜜值页面Launcher
 *
 */
fun start(activity: Activity) = activity.startActivity(Intent(activity, MySweetActivity::class.java))
