/*
 * Lets the user pick images or videos, upload each one, and submit them as proof for the badge
 * type passed in through launch. initData reads that badge, loads the tip texts and sets the page
 * title. Each picked file goes through the album handler, then compression if it is a video, then
 * upload, and finally addMediaItem, which keeps mediaList and the views in upload_flow_layout in
 * step. mediaList and campus are the state that submitCertApply sends. The right title-bar button
 * stays disabled while the list is empty. For the school badge, campus is filled from the result
 * of the school editor.
 */
package club.brivoza.app.usercenter.ui.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.common.tracking.ParamKeys
import club.brivoza.app.config.ConfigComponent
import club.brivoza.app.config.model.result.GetTipsConfigResult
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.ui.activity.PlayVideoBaseActivity
import club.brivoza.app.moment.model.entity.MomentVideo
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType
import club.brivoza.app.moment.model.request.PutCertBdgeApplyParam
import club.brivoza.app.moment.model.result.AliyunFileUrlResult
import club.brivoza.app.photo.ui.AliyunUploader
import club.brivoza.app.user.UserBroadcasts
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.SugarMedia
import club.brivoza.app.user.ui.view.CertImageItem
import club.brivoza.app.usercenter.model.entity.BadgeEnum
import club.brivoza.app.usercenter.model.entity.UserSchoolDetail
import club.brivoza.app.usercenter.model.result.SCertNewVO
import club.brivoza.app.utils.SugarAlbumUtils

import com.ch.base.LocalBroadcasts
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.ch.chui.dialog.DialogFactory
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented

import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.Action

import kotlinx.android.synthetic.main.activity_cert_sugar_upload.*

import java.io.File

/**
 * Each media item and the trailing add placeholder are CertImageItem views, and their clicks come
 * back to this activity through the listener methods below.
 */
class CertSugarUploadActivity : AppBaseActivity(), CertImageItem.CertImageActionListener {
    /**
     * The chosen school, null until the school editor returns one. It is sent with the application
     * as it stands, even when it is null.
     */
    private var campus: UserSchoolDetail? = null
    /**
     * Uploaded items, in the same order as their views in upload_flow_layout, so a list index is
     * also a view index.
     */
    private val mediaList = java.util.ArrayList<SugarMedia>()
    /**
     * Request code for the school editor. onActivityResult does not compare it; it relies on the
     * SCHOOL extra instead.
     */
    val REQUEST_CODE_SCHOOL = 2333
    var badge: BadgeEnum = BadgeEnum.faceReal


    /**
     * With at least one uploaded item the user must confirm leaving, because the list is not kept
     * anywhere else. With none, the page closes at once.
     */
    override fun onLeftClicked() {
        if (mediaList.size > 0) {
            val dialogFactory = DialogFactory(activity)
            dialogFactory.setTitle("提示")
            dialogFactory.setMessage("返回将不会保存已编辑的内容，你确定吗？")
            dialogFactory.setNegativeButton("取消", CancelClickListener)
            dialogFactory.setPositiveButton("确定", object : DialogInterface.OnClickListener {
                @Instrumented
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    VdsAgent.onClick(this, dialog, which)
                    dialog!!.dismiss()
                    finish()
                }
            })
            val dialog = dialogFactory.create()
            dialog.show()
            VdsAgent.showDialog(dialog)
        } else finish()
    }

    /**
     * Submits only when there is something to send; the button is also disabled while the list is
     * empty.
     */
    override fun onRightClicked() {
        if (mediaList.size > 0) {
            submitCertApply()
        }
    }

    override fun provideLayoutResId(): Int {
        return R.layout.activity_cert_sugar_upload
    }

    /**
     * Starts the grid with only the add placeholder. addMediaItem always inserts before it, so it
     * stays the last child.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val imageItem = CertImageItem(this, this)
        imageItem.showAddPlaceholder()
        upload_flow_layout.addView(imageItem)
    }

    override fun initListener() {
        ll_school_university.setOnClickListener(object : View.OnClickListener {
            @Instrumented
            override fun onClick(view: View?) {
                VdsAgent.onClick(this, view)
                GrowingTracker.newEventBuilder(EventNames.certificationSchool)
                    .track2()
                // When a campus exists, that same object is passed, so its own type is set to 0 as
                // well; onActivityResult only adopts results whose type is 0.
                val schoolArg: UserSchoolDetail = campus ?: UserSchoolDetail()
                schoolArg.type = 0
                SchoolEditActivity.startForResult(getActivity(), REQUEST_CODE_SCHOOL, schoolArg)
            }

        })
    }

    /**
     * Submit starts disabled here. addMediaItem enables it, and onImageDel disables it again when
     * the list becomes empty.
     */
    override fun initData(savedInstanceState: Bundle?) {
        mSDKTitleBar.setLeftLabel("上一步", null, 0)
        mSDKTitleBar.setRightLabel("提交", null, 1)
        mSDKTitleBar.setLeftTextColor(Color.parseColor("#5856D6"))
        mSDKTitleBar.setRightTextColor(Color.parseColor("#5856D6"))
        mSDKTitleBar.findViewById<View>(R.id.titlebar_right_tv).isEnabled = false

        // The badge comes from the extra written by launch and replaces the faceReal default.
        badge = intent.getSerializableExtra(BADGE) as BadgeEnum
        loadTipsConfig(badge)
    }

    /**
     * Progress is shown for the request and hidden in onFinish. If the call fails, the title and
     * tip text stay as the layout defines them.
     */
    private fun loadTipsConfig(be: BadgeEnum) {
        showProgress()
        ConfigComponent.getConfigApi().getTipsConfig(object : ApiCallback<GetTipsConfigResult>() {
            override fun onSuccess(result: GetTipsConfigResult) {
                super.onSuccess(result)
                applyCertTitle(be, result)
            }

            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }
        })
    }

    /**
     * Sets the page title and tip text for the four badges that have their own texts; any other
     * badge keeps the layout defaults. Only famousSchool reveals ll_cert_school, which lets the
     * user choose a campus.
     */
    private fun applyCertTitle(type: BadgeEnum, entity: GetTipsConfigResult) {
        when (type) {
            BadgeEnum.faceValue -> {
                mSDKTitleBar.setTitle("颜值认证")
                findViewById<TextView>(R.id.subscription_cert_sugar_upload).setText(entity.faceValueOfficial)
            }
            BadgeEnum.famousSchool -> {
                mSDKTitleBar.setTitle("名校认证")
                findViewById<TextView>(R.id.subscription_cert_sugar_upload).setText(entity.famousSchool)
                val pLayout = findViewById<View>(R.id.ll_cert_school) as LinearLayout
                pLayout.visibility = View.VISIBLE
                VdsAgent.onSetViewVisibility(pLayout, View.VISIBLE)
            }
            BadgeEnum.powerV -> {
                mSDKTitleBar.setTitle("大V认证")
                findViewById<TextView>(R.id.subscription_cert_sugar_upload).setText(entity.powerV)
            }
            BadgeEnum.richProve -> {
                mSDKTitleBar.setTitle("财富认证")
                findViewById<TextView>(R.id.subscription_cert_sugar_upload).setText(entity.richProve)
            }
            else -> {
            }
        }
    }

    /**
     * 提交认证申请
     */
    private fun submitCertApply() {

        // 埋点
        GrowingTracker.newEventBuilder(EventNames.certificationOfficialSubmit)
                .addProperty(ParamKeys.badgeTypes, BadgeEnum.getBadgeText(badge)) // 申请认证类型
                .track2()

        // Sends badge.toString() as the type, together with the current mediaList and campus. On
        // success, a cert-change broadcast tells other screens, the result page opens for the same
        // badge, and this page closes. On failure the page stays open, so the user can submit
        // again.
        MomentComponent.getMomentManager().applyCertBadge(PutCertBdgeApplyParam(badge.toString(), mediaList, campus, null), object : ApiCallback<SCertNewVO>() {
            override fun onSuccess(result: SCertNewVO?) {
                super.onSuccess(result)
                LocalBroadcasts.sendAction(UserBroadcasts.BROADCAST_CERT_CHANGE)
                CertSugarUploadResultActivity.start(getActivity(), badge)
                finish()
            }

            override fun onFailed(apiStatus: APIStatus) {
                super.onFailed(apiStatus)
                ToastUtils.showShort("上传资料失败：" + apiStatus.getMessage())
            }
        })
    }

    override fun onImageClick(position: Int, url: String?) {
        UserModule.sharedFlow().openImage(this, url, false)
    }

    /**
     * Finds the item by comparing the clicked url with each item's cover and url, so a video can
     * be matched by its thumbnail; if several match, the last one wins.
     */
    override fun onImageDel(position: Int, url: String?, menuType: Int) {
        var index = 0
        for (i in 0 until mediaList.size) {
            val item: SugarMedia = mediaList.get(i)
            if (url == item.coverPic || url == item.url) {
                index = i
            }
        }

        // The view and the list entry are removed at the same index, because addMediaItem keeps
        // the two aligned.
        upload_flow_layout.removeViewAt(index)
        // 已满9张时添加按钮已被移除，删除后重新加上
        if (mediaList.size == 9) {
            val imageItem = CertImageItem(this, this)
            imageItem.showAddPlaceholder()
            upload_flow_layout.addView(imageItem)
        }

        mediaList.removeAt(index)
        if (mediaList.isEmpty()) {
            mSDKTitleBar.findViewById<View>(R.id.titlebar_right_tv).isEnabled = false
        }
    }

    /**
     * The position is not used; picking always appends through the album handler.
     */
    override fun onImageAdd(position: Int) {
        SugarAlbumUtils.pickImagesOrVideos(getActivity(), AlbumResultHandler(this));
    }

    /**
     * Holds the activity so the album result can call its upload and progress methods.
     */
    private class AlbumResultHandler(private val activity:CertSugarUploadActivity):Action<ArrayList<AlbumFile>>{

        override fun onAction(requestCode: Int, result: ArrayList<AlbumFile>) {
           handleAlbumResult(requestCode, result)
        }

        fun handleAlbumResult(requestCode: Int, result: ArrayList<AlbumFile>) {
            // Only the first picked file is used. An empty result does nothing and shows no
            // progress.
            if (result.size > 0) {
                this.activity.showProgress();
                val alFile = result.get(0);
                // Files whose MIME type starts with "video" are compressed first. Everything else,
                // including files with no MIME type, goes to uploadImage.
                if (!TextUtils.isEmpty(alFile.mimeType)
                    && alFile.mimeType.startsWith("video")) {
                    //压缩视频
                    SugarAlbumUtils.compressVideoCoroutine(alFile.path, { path, width, height ->
                        //压缩成功处理
                        var thumbPath = alFile.thumbPath
                        // Uploads the compressed file, with the album's own thumbnail as its cover
                        // and the width and height reported by compression.
                        this.activity.uploadVideo(path, thumbPath, width, height)
                    }, { _, _, _, _ ->
                        //压缩失败
                        this.activity.hideProgress()
                        ToastUtils.showLong("视频压缩失败，请换一个视频再试")
                    })
                } else {
                    this.activity.uploadImage(alFile.path)
                }
            }
        }
    }


    /**
     * Uploads the thumbnail first and the video second, so the cover URL from the first call is
     * available when the media entry is built. The progress shown by the album handler is hidden
     * in the inner onFinish, or in the outer onFailed if the thumbnail upload fails.
     */
    internal fun uploadVideo(path: String, thumb: String, width: Int, height: Int) {

        AliyunUploader.uploadFile(EnumUploadAliyunType.VIDEO_THUMB, File(thumb),
            object : ApiCallback<AliyunFileUrlResult>() {
                override fun onSuccess(result: AliyunFileUrlResult) {
                    super.onSuccess(result)
                    var finalUrl = result.finalUrl
                    AliyunUploader.uploadFile(EnumUploadAliyunType.VIDEO, File(path),
                        object : ApiCallback<AliyunFileUrlResult>() {

                            override fun onSuccess(mediaResult: AliyunFileUrlResult) {
                                super.onSuccess(mediaResult)
                                val media = SugarMedia()
                                media.type = "video"
                                // coverPic holds the thumbnail URL. addMediaItem shows it in the
                                // grid, and onVedioImageClick looks videos up by it.
                                media.coverPic = finalUrl
                                media.url = mediaResult.finalUrl
                                media.width = width
                                media.height = height
                                addMediaItem(media)
                            }


                            override fun onFailed(apiStatus: APIStatus) {
                                super.onFailed(apiStatus)
                                ToastUtils.showShort(apiStatus.message)
                            }

                            override fun onFinish() {
                                super.onFinish()
                                hideProgress()
                            }
                        })
                }

                override fun onFailed(apiStatus: APIStatus) {
                    super.onFailed(apiStatus)
                    ToastUtils.showShort(apiStatus.message)
                    hideProgress()
                }
            })

    }

    /**
     * Uploads one picture under the CERTS type. The progress hidden in onFinish is the one shown
     * by the album handler.
     */
    private fun uploadImage(path: String) {
        AliyunUploader.uploadImage(getActivity(), EnumUploadAliyunType.CERTS, true, File(path),
            object : ApiCallback<AliyunFileUrlResult>() {
                override fun onSuccess(result: AliyunFileUrlResult) {
                    super.onSuccess(result)
                    val media = SugarMedia()
                    media.type = "pic"
                    media.url = result.finalUrl
                    addMediaItem(media)
                }

                override fun onFailed(apiStatus: APIStatus) {
                    super.onFailed(apiStatus)
                    ToastUtils.showShort("图片上传失败")
                }

                override fun onFinish() {
                    hideProgress()
                }
            })
    }

    /**
     * Shared cancel handler for the leave dialog; it only dismisses the dialog.
     */
    object CancelClickListener : DialogInterface.OnClickListener{
        @Instrumented
        override fun onClick(dialog: DialogInterface?, which: Int) {
            VdsAgent.onClick(this, dialog, which)
            dialog!!.dismiss()
        }
    }

    /**
     * Pictures show their url; videos show their cover with a play button.
     */
    private fun addMediaItem(media: SugarMedia) {
        val imageItem = CertImageItem(this, this)
        if ("pic" == media.type) {
            imageItem.setImage(media.url)
        } else {
            imageItem.setImage(media.coverPic)
            imageItem.setVideoButtonVisibility(View.VISIBLE)
        }
        // Inserting at childCount - 1 places the view just before the trailing placeholder, and
        // the list append below keeps both in the same order.
        upload_flow_layout.addView(imageItem, upload_flow_layout.childCount - 1)
        mediaList.add(media)
        // Limits the grid to 9 items. After the ninth upload there are 10 children, 9 items plus
        // the placeholder, so removing index 9 drops the placeholder and no more can be added.
        // onImageDel puts it back.
        if (upload_flow_layout.childCount > 9) {
            upload_flow_layout.removeViewAt(9)
        }
        mSDKTitleBar.findViewById<View>(R.id.titlebar_right_tv).isEnabled = true
    }

    /**
     * Plays every video whose cover matches the clicked url, building the player entry from the
     * stored URLs and sizes.
     */
    override fun onVedioImageClick(position: Int, url: String?) {
        for(item in mediaList){
           if(item.coverPic == url){
               val video = MomentVideo()
               video.url = item.url
               video.thumb = item.coverPic
               video.imageHeight = item.height
               video.imageWidth = item.width
               PlayVideoBaseActivity.start(getActivity(), video)
           }
        }
    }

    companion object {

        private val BADGE = "BadgeEnum"

        /**
         * Writes the badge extra that initData reads back.
         */
        fun launch(activity: Activity, badge: BadgeEnum) {
            val intent = Intent(activity, CertSugarUploadActivity::class.java)
            intent.putExtra(BADGE, badge)
            activity.startActivity(intent)
        }
    }

    /**
     * Uses only a RESULT_OK carrying a UserSchoolDetail under SCHOOL, whatever the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            data?.let { it ->
                //这里只用了学校
                if (it.hasExtra("SCHOOL") && it.getSerializableExtra("SCHOOL") is UserSchoolDetail) {
                    val schoolResult = it.getSerializableExtra("SCHOOL") as UserSchoolDetail
                    // Keeps the old campus when the result's type is not 0 or when it equals the
                    // current one. The views are redrawn in either case.
                    if (schoolResult.type == 0 && schoolResult != campus) {
                        campus = schoolResult
                    }
                    refreshSchoolViews()
                }
            }
        }
    }

    /**
     * Clears both text views first, so with no campus the row shows nothing. With a campus it
     * shows the summary and, unless the school is secret or the major is empty, the major.
     */
    private fun refreshSchoolViews() {
        tv_school_university.text = ""
        tv_school_profession.visibility = View.GONE
        VdsAgent.onSetViewVisibility(tv_school_profession, View.GONE)

        campus?.let {
            tv_school_university.text = buildSchoolSummary(it)
            if (!it.isSecret() && !TextUtils.isEmpty(campus?.major)) {
                tv_school_profession.text = String.format("专业：%s", campus?.major)
                tv_school_profession.visibility = View.VISIBLE
                VdsAgent.onSetViewVisibility(tv_school_profession, View.VISIBLE)
            } else {
                tv_school_profession.visibility = View.GONE
                VdsAgent.onSetViewVisibility(tv_school_profession, View.GONE)
            }
        }

    }

    /**
     * Returns "" when there is no name. For example, beginYear 2015 with endYear -1 appends
     * "（2015-至今）" to the name, and 2015 with 2019 appends "（2015-2019）". Both years 0, or either
     * one null, adds no years. A secret school shows "不显示" instead of its name and years.
     */
    private fun buildSchoolSummary(school: UserSchoolDetail): String {
        if (school.name == null) return ""
        var yearString = ""
        if (school.beginYear != null && school.endYear != null && (school.beginYear != 0 || school.endYear != 0)) {
            yearString = String.format("（%s-%s）", school.beginYear, if (school.endYear != null && school.endYear == -1) "至今" else school.endYear)
        }
        return if (school.isSecret()) "不显示" else school.name + yearString
    }
}
