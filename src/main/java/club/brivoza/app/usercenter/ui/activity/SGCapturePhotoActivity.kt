/*
 * Shows the photo at the file path in the image_path extra in full screen and returns RESULT_OK
 * when the user confirms it. Back finishes without setting a result, so the caller gets the
 * default cancelled result. The window flags set in onCreate and the ImmersionBar setup in
 * initImmersionBar both hide the system bars.
 */
package club.brivoza.app.usercenter.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.View

import club.brivoza.app.R

import com.ch.base.utils.glide.GlideImageLoader
import com.ch.chui.ui.activity.BaseActivity
import com.gyf.immersionbar.ImmersionBar

import java.io.File

import kotlinx.android.synthetic.main.activity_photo_edit.*

class SGCapturePhotoActivity : BaseActivity(), View.OnClickListener {

    override fun provideLayoutResId(): Int {
        return R.layout.activity_photo_edit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSwipeBackEnable(false)

        window.attributes.apply {
            systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }.let {
            // Reassigning the attributes is what applies the changed systemUiVisibility to the
            // window; editing the returned object alone does not.
            window.attributes = it
        }
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initListener() {
        btn_back.setOnClickListener(this)
        btn_confirm.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v == btn_back) {
            finish()
        } else if (v == btn_confirm) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        intent?.apply {
            // The path is wrapped in a File and loaded cropped into photo_image_view.
            val path = getStringExtra("image_path")
            GlideImageLoader.loadFileCropped(this@SGCapturePhotoActivity, File(path),
                photo_image_view)
        }
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .fullScreen(true)
            .init()
    }
}
