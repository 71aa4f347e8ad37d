/*
 * Lets the user switch between a random and a custom alias, edit the custom alias name and avatar,
 * and hand the saved alias back to the caller. initData reads the current alias and flag from the
 * intent extras and loads the user in the background. Tapping the avatar fetches the system icon
 * groups and opens the avatar picker, whose result comes back through onActivityResult into the
 * aliasIcon, aliasIconGif and aliasIconVideo fields. Saving posts an ArrangeSetting at once when
 * no GIF is pending; otherwise it first uploads each local file in the order icon, GIF, video,
 * swapping each path for its uploaded URL. Leaving with the switch off posts only the on/off flag,
 * and only when it changed.
 */
package club.brivoza.app.arrangement.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.arrangement.ArrangementModule
import club.brivoza.app.arrangement.model.entity.UserAlias
import club.brivoza.app.arrangement.model.request.ArrangeSetting
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType
import club.brivoza.app.moment.model.result.AliyunFileUrlResult
import club.brivoza.app.photo.ui.AliyunUploader
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.usercenter.UserCenterProvider
import club.brivoza.app.usercenter.model.entity.SystemIconGroup
import club.brivoza.app.usercenter.model.result.SSystemUserIconVO
import club.brivoza.app.usercenter.ui.activity.UserAvatarSettingActivity
import club.brivoza.app.utils.ConfirmDialog

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.ch.base.utils.glide.GlideImageLoader
import com.ch.chui.widget.EmojiEditTextView
import com.kyleduo.switchbutton.SwitchButton

import java.io.File
import java.io.Serializable
import java.util.regex.Pattern

class ArrangmentCustomAliasActivity : AppBaseActivity(), View.OnClickListener {

    /**
     * Caches the icon groups from fetchSystemImages. While the list is empty, each avatar tap
     * fetches them again before opening the picker.
     */
    private var systemAvatar = ArrayList<SystemIconGroup>()

    /**
     * Pending avatar picked in this session, as a local path or a URL. Null means the saved
     * customAlias values still apply. A picker result sets it together with the GIF and video
     * fields.
     */
    private var aliasIcon: String? = null
    private var aliasIconGif: String? = null
    private var aliasIconVideo: String? = null

    /**
     * Set to true only while the upload chain started from the save button runs. Every end of the
     * chain that reaches a callback, failure or saveAlias, sets it back to false.
     */
    var onUpload = false
    /**
     * Filled asynchronously by loadCurrentUser. Until then, taps on the avatar are ignored.
     */
    private var myInfo: BaseUserVO?=null

    private var customAlias: UserAlias? = null
    /**
     * Flag as received from the caller. onBackPressed compares the switch against it to decide
     * whether anything must be posted.
     */
    private var useCustomAlias: Boolean = false

    override fun provideLayoutResId(): Int {
        return R.layout.activity_arrangment_custom_alias
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_customAlias_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_custom_alias_save).setOnClickListener(this)
        // Only updates the panel and the tip text. Nothing is posted until the user goes back.
        findViewById<SwitchButton>(R.id.sb_custom_alias_switch_open).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                findViewById<LinearLayout>(R.id.ll_custom_alias_switch_open).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_custom_alias_switch_tips).text = "你正在使用自定义马甲，我们不建议你使用会暴露身份的头像或昵称"
            }else{
                findViewById<LinearLayout>(R.id.ll_custom_alias_switch_open).visibility = View.GONE
                findViewById<TextView>(R.id.tv_custom_alias_switch_tips).text = "你正在使用随机马甲，系统将会为你分配随机头像和昵称"
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (intent.hasExtra(CUSTOM_ALIAS)){
            customAlias = intent.getSerializableExtra(CUSTOM_ALIAS) as UserAlias
        }
        useCustomAlias = intent.getBooleanExtra(USE_CUSTOM_ALIAS, false)
        mSDKTitleBar.setTitle("马甲设置")
        // setCheckedNoEvent keeps the change listener from firing, so the panel visibility and tip
        // are set by hand below.
        findViewById<SwitchButton>(R.id.sb_custom_alias_switch_open).setCheckedNoEvent(useCustomAlias)
        findViewById<TextView>(R.id.tv_custom_alias_switch_tips).text = if (useCustomAlias)
            "你正在使用自定义马甲，我们不建议你使用会暴露身份的头像或昵称"
        else "你正在使用随机马甲，系统将会为你分配随机头像和昵称"
        if (useCustomAlias){
            findViewById<LinearLayout>(R.id.ll_custom_alias_switch_open).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.ll_custom_alias_switch_open).visibility = View.GONE
        }
        // With a GIF, the static icon becomes the thumbnail and the GIF the main URL; without one,
        // the icon itself is the main URL and there is no thumbnail. For example, icon a.png with
        // iconGif b.gif gives (a.png, b.gif), while an empty iconGif gives (null, a.png).
        loadAliasIcon(if (!TextUtils.isEmpty(customAlias?.iconGif)) customAlias?.icon else null
        ,if (TextUtils.isEmpty(customAlias?.iconGif)) customAlias?.icon else customAlias?.iconGif, R.drawable.img_myavatar_alis)

        findViewById<EmojiEditTextView>(R.id.et_custom_alias_name).setText(customAlias?.name)

        UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {

            override fun onSuccess(data: BaseUserVO?) {
                super.onSuccess(data)
                myInfo = data
            }
        })
    }

    companion object{
        const val CUSTOM_ALIAS = "CUSTOM_ALIAS"
        const val USE_CUSTOM_ALIAS = "USE_CUSTOM_ALIAS"
        const val REQUEST_CODE_SELECT_IMAGE = 233
        const val REQUEST_CODE_MOSAIC_PHOTO = 2333
        const val SAVE_ALIAS = "SAVE_ALIAS"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode){
            // A result under this code replaces only the static icon and drops any pending GIF and
            // video, so the next save takes the direct path without uploads.
            REQUEST_CODE_MOSAIC_PHOTO -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.hasExtra("RESULT_ICON")) {
                        aliasIcon = data.getStringExtra("RESULT_ICON")
                        aliasIconGif = null
                        aliasIconVideo = null
                        GlideImageLoader.loadCircleImage(getActivity(),aliasIcon,R.drawable.img_myavatar_alis,findViewById<ImageView>(R.id.iv_customAlias_icon))
                    }
                }
            }
            // Picker results carry all three media. A non-empty GIF later routes the save through
            // the upload chain.
            REQUEST_CODE_SELECT_IMAGE -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.hasExtra("RESULT_ICON")) {
                        aliasIcon = data.getStringExtra("RESULT_ICON")
                        aliasIconGif = data.getStringExtra("RESULT_GIF")
                        aliasIconVideo = data.getStringExtra("RESULT_VIDEO")
                        loadAliasIcon(if (!TextUtils.isEmpty(aliasIconGif)) aliasIcon else null,if (TextUtils.isEmpty(aliasIconGif)) aliasIcon else aliasIconGif, R.drawable.img_myavatar_alis)
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View) {
        when(v){
            findViewById<TextView>(R.id.tv_custom_alias_save)->{
                // The name is trimmed, then each newline becomes a space. For example, "  ab\ncd "
                // becomes "ab cd".
                val ciName = findViewById<EmojiEditTextView>(R.id.et_custom_alias_name).text.toString().trim()
                val pattern = Pattern.compile("\\n")
                val matcher = pattern.matcher(ciName)
                val name = matcher.replaceAll(" ")
                if (TextUtils.isEmpty(name)){
                    showToast("请输入马甲昵称")
                }else if (TextUtils.isEmpty(aliasIcon)&&TextUtils.isEmpty(customAlias?.icon)){
                    showToast("请上传马甲头像")
                }else{
                    // With no pending GIF there is nothing to upload, so the alias is posted at
                    // once.
                    if (TextUtils.isEmpty(aliasIconGif)) {
                        val alias = UserAlias()
                        alias.name = name
                        alias.icon = if (aliasIcon != null) aliasIcon else customAlias?.icon
                        // Keeping the saved icon also keeps its GIF and video. Picking a new
                        // static icon sets them to empty strings so the old animation is not
                        // carried along.
                        if (TextUtils.isEmpty(aliasIcon)) {
                            alias.iconGif = customAlias?.iconGif
                            alias.iconVideo = customAlias?.iconVideo
                        } else {
                            alias.iconGif = ""
                            alias.iconVideo = ""
                        }
                        val setting = ArrangeSetting()
                        setting.customAlias = alias
                        ArrangementModule.repository.postArrangeSetting(setting, object : ApiCallback<ArrangeSetting>() {
                            override fun onSuccess(data: ArrangeSetting?) {
                                super.onSuccess(data)
                                if (data != null) {
                                    // The intent action and the extra key both use SAVE_ALIAS. The
                                    // caller receives the alias the server returned, not the
                                    // locally built one.
                                    val it = Intent(SAVE_ALIAS)
                                    it.putExtra(SAVE_ALIAS, data.customAlias as Serializable?)
                                    setResult(Activity.RESULT_OK, it)
                                    showToast("保存成功")
                                    finish()
                                } else {
                                    showToast("数据出错，请联系客服")
                                }
                            }

                            override fun onFailed(status: APIStatus?) {
                                super.onFailed(status)
                                status?.let { ToastUtils.showShort(it.message) }
                            }
                        })
                    } else {
                        // Progress stays visible across the whole upload chain. It is hidden on a
                        // failed step or by saveAlias.
                        showProgress()
                        onUpload = true
                        uploadAliasIcon()
                    }
                }
            }
            findViewById<ImageView>(R.id.iv_customAlias_icon)->{
                // Does nothing until loadCurrentUser has delivered the user.
                if (myInfo!=null){
                    if (systemAvatar.size==0){
                        showProgress()
                        // Passes this activity to the callback, which stores the groups and opens
                        // the picker once they arrive.
                        UserCenterProvider.obtainController().fetchSystemImages(0,SystemAvatarCallback(myInfo!!, this))
                    }else{
                        showSystemAvatarDialog(myInfo!!)
                    }
                }
            }
        }
    }

    override fun onLeftClicked() {
        onBackPressed()
    }

    override fun onBackPressed() {
        if (findViewById<SwitchButton>(R.id.sb_custom_alias_switch_open).isChecked){
            // With the switch on, the leave dialog appears if the switch differs from the initial
            // flag, no alias was passed in, a new icon was picked, or the trimmed name differs
            // from the saved one. Otherwise the screen closes normally.
            if (useCustomAlias!=findViewById<SwitchButton>(R.id.sb_custom_alias_switch_open).isChecked||customAlias==null||aliasIcon!=null||findViewById<EmojiEditTextView>(R.id.et_custom_alias_name).text.toString().trim()!=customAlias?.name) {
                // The confirm button keeps the user on the screen; the cancel button finishes
                // without saving.
                ConfirmDialog.create(getActivity())
                        .setTitleText("你还没保存修改哦，确定要离开吗？")
                        .setConfirmButton("按错了", CancelClickListener)
                        .setCancelButton("离开", object : ConfirmDialog.DialogButtonListener {
                            override fun onButtonClick(v: View, tag: String, dialog: ConfirmDialog): Boolean {
                                finish()
                                return true
                            }

                        })
                        .show()
            }else{
                super.onBackPressed()
            }
        }else{
            // When the switch is off and differs from the initial flag, the flag is posted instead
            // of closing, and saveUseCustomAlias decides whether to finish.
            if (useCustomAlias!=findViewById<SwitchButton>(R.id.sb_custom_alias_switch_open).isChecked){
                saveUseCustomAlias()
            }else{
                super.onBackPressed()
            }
        }
    }
    private fun showSystemAvatarDialog(user:BaseUserVO){
        // Each field takes the pending value first, then the saved alias value, then an empty
        // string, so the picker opens on what the user currently sees.
        user._aliasIcon = this.aliasIcon?:if (customAlias?.icon!=null)customAlias?.icon else ""
        user._aliasIconGif = this.aliasIconGif?:if (customAlias?.iconGif!=null)customAlias?.iconGif else ""
        user._aliasIconVideo = this.aliasIconVideo?:if (customAlias?.iconVideo!=null)customAlias?.iconVideo else ""
        // The result comes back under REQUEST_CODE_SELECT_IMAGE and is handled in
        // onActivityResult.
        UserAvatarSettingActivity.launch(getActivity(),REQUEST_CODE_SELECT_IMAGE,user,systemAvatar)

    }

    /**
     * Returns true and does nothing else. It serves the dialog button that keeps the user on the
     * screen.
     */
    private object CancelClickListener : ConfirmDialog.DialogButtonListener {
        override fun onButtonClick(v: View, tag: String, dialog: ConfirmDialog): Boolean {
            return true
        }
    }

    private fun saveUseCustomAlias(){
        val request = ArrangeSetting()
        // Only the flag is sent; customAlias stays unset in this request.
        request.useCustomAlias = findViewById<SwitchButton>(R.id.sb_custom_alias_switch_open).isChecked
        ArrangementModule.repository.postArrangeSetting(request, object : ApiCallback<ArrangeSetting>(){
            override fun onSuccess(data: ArrangeSetting?) {
                super.onSuccess(data)
                if (data!=null){
                    // useCustomAlias still holds the old value here, so equality means the server
                    // did not take the change. The panel is reset to match the old value and the
                    // screen stays open. For example, if the user started with true, switched off,
                    // and the server returns true, the panel is shown again.
                    if (data.useCustomAlias == useCustomAlias){
                        if (useCustomAlias){
                            findViewById<LinearLayout>(R.id.ll_custom_alias_switch_open).visibility = View.VISIBLE
                        }else{
                            findViewById<LinearLayout>(R.id.ll_custom_alias_switch_open).visibility = View.GONE
                        }
                    }else{
                        // The server took the new value, so the method reports RESULT_OK, flips
                        // the stored flag and closes.
                        setResult(RESULT_OK)
                        useCustomAlias = !useCustomAlias
                        finish()
                    }
                }
            }

            override fun onFailed(status: APIStatus?) {
                super.onFailed(status)
                // On failure, the panel is reset to match the old flag and the server message is
                // shown, while the screen stays open.
                if (useCustomAlias){
                    findViewById<LinearLayout>(R.id.ll_custom_alias_switch_open).visibility = View.VISIBLE
                }else{
                    findViewById<LinearLayout>(R.id.ll_custom_alias_switch_open).visibility = View.GONE
                }
                status?.let { ToastUtils.showShort(it.message) }
            }

            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }
        })
    }

    /**
     * Holds the activity so the fetched groups can be cached on it and the picker opened from
     * inside the callback.
     */
    private class SystemAvatarCallback(private val userVo: BaseUserVO, private val activity: ArrangmentCustomAliasActivity) : ApiCallback<SSystemUserIconVO>() {
        override fun onSuccess(data: SSystemUserIconVO?) {
            super.onSuccess(data)

            data?.let {
                // If the data or its groups are null, the cache stays empty and no picker opens,
                // so the next tap fetches again.
                it.groups?.let { groups ->
                    run {
                        activity.systemAvatar = groups
                        activity.showSystemAvatarDialog(userVo)
                    }
                }
            }

        }

        override fun onFailed(status: APIStatus?) {
            super.onFailed(status)
            if (status != null) {
                ToastUtils.showShort(status.message)
            }
        }

        override fun onFinish() {
            super.onFinish()
            // Hides the progress shown before fetchSystemImages, whatever the outcome.
            activity.hideProgress()
        }


    }

    /**
     * Shows the alias avatar cropped to a circle, using defIcon as a circular placeholder and
     * error image. The icon argument is an optional static thumbnail.
     */
    private fun loadAliasIcon(icon:String?,iconUrl: String?,defIcon:Int){
        val radiusUser = RoundedBitmapDrawableFactory.create(resources,
            BitmapFactory.decodeResource(resources, defIcon))
        radiusUser.isCircular = true

        var options = RequestOptions.circleCropTransform().placeholder(radiusUser)
                .error(radiusUser)
        if (iconUrl!=null){
            // local files are loaded without caching
            if (!iconUrl.startsWith("http")){
                options = options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
            }
        }

        // A thumbnail is used only for a .gif URL with a non-empty icon, so the static frame shows
        // while the GIF loads. dontAnimate keeps that thumbnail still.
        if (iconUrl!=null&&iconUrl.endsWith(".gif")&&!TextUtils.isEmpty(icon)) {
            Glide.with(getActivity()).load(iconUrl)
                    .thumbnail(Glide.with(getActivity()).load(icon).dontAnimate())
                    .apply(options).into(findViewById<ImageView>(R.id.iv_customAlias_icon))
        } else {
            Glide.with(getActivity()).load(iconUrl).apply(options)
                    .into(findViewById<ImageView>(R.id.iv_customAlias_icon))
        }

    }

    private fun isHttpUrl(url: String?): Boolean {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"))
    }

    // Uploads the local icon, gif and video in turn, then saves the alias
    private fun uploadAliasIcon(){
        // A value that is already an http(s) URL came from the server or an earlier upload, so
        // this step is skipped.
        if (isHttpUrl(aliasIcon)){
            uploadAliasIconGif()
        }else{
            // The static icon is uploaded with the GIF_ICON type.
            AliyunUploader.uploadFile(EnumUploadAliyunType.GIF_ICON, File(aliasIcon), object : ApiCallback<AliyunFileUrlResult>() {
                override fun onSuccess(data: AliyunFileUrlResult) {
                    super.onSuccess(data)
                    // Replacing the path with finalUrl lets a later save skip this upload if a
                    // following step fails.
                    aliasIcon = data.finalUrl
                    // Stops the chain if the activity was destroyed during the upload. In that
                    // case nothing is posted and onUpload stays true.
                    if (getActivity()!=null&&getActivity()?.isDestroyed!=true){
                        uploadAliasIconGif()
                    }
                }

                // A failed step ends the chain, and the user can press save again to retry.
                override fun onFailed(status: APIStatus) {
                    super.onFailed(status)
                    ToastUtils.showShort(status.message)
                    onUpload = false
                    hideProgress()
                }
            })
        }
    }

    private fun uploadAliasIconGif(){
        if (isHttpUrl(aliasIconGif)){
            uploadAliasIconVideo()
        }else{
            // The GIF is uploaded with the GIF type, then the chain moves on to the video.
            AliyunUploader.uploadFile(EnumUploadAliyunType.GIF, File(aliasIconGif), object : ApiCallback<AliyunFileUrlResult>() {
                override fun onSuccess(data: AliyunFileUrlResult) {
                    super.onSuccess(data)
                    aliasIconGif = data.finalUrl
                    if (getActivity()!=null&&getActivity()?.isDestroyed!=true){
                        uploadAliasIconVideo()
                    }
                }

                override fun onFailed(status: APIStatus) {
                    super.onFailed(status)
                    ToastUtils.showShort(status.message)
                    onUpload = false
                    hideProgress()
                }
            })
        }
    }

    private fun uploadAliasIconVideo(){
        if (isHttpUrl(aliasIconVideo)){
            saveAlias()
        }else{
            // There is no destroyed check after this upload; saveAlias performs it before posting.
            AliyunUploader.uploadFile(EnumUploadAliyunType.VIDEO, File(aliasIconVideo), object : ApiCallback<AliyunFileUrlResult>() {
                override fun onSuccess(data: AliyunFileUrlResult) {
                    super.onSuccess(data)
                    aliasIconVideo = data.finalUrl
                    saveAlias()
                }

                override fun onFailed(status: APIStatus) {
                    super.onFailed(status)
                    ToastUtils.showShort(status.message)
                    onUpload = false
                    hideProgress()
                }
            })
        }
    }

    private fun saveAlias(){
        // Cleared before the destroyed check, so it ends false even when nothing is posted.
        onUpload = false
        if (getActivity()!=null&&getActivity()?.isDestroyed!=true){
            val name = findViewById<EmojiEditTextView>(R.id.et_custom_alias_name).text.toString().trim()
            val pattern = Pattern.compile("\\n")
            val matcher = pattern.matcher(name)
            val resultName = matcher.replaceAll(" ")

            // All four fields come from the values held now, uploaded URLs after a full chain, so
            // they replace the saved alias as a whole.
            val alias = UserAlias()
            alias.name = resultName
            alias.icon = aliasIcon
            alias.iconGif = aliasIconGif
            alias.iconVideo = aliasIconVideo

            val setting = ArrangeSetting()
            setting.customAlias = alias
            ArrangementModule.repository.postArrangeSetting(setting,object:ApiCallback<ArrangeSetting>(){
                override fun onSuccess(data: ArrangeSetting?) {
                    super.onSuccess(data)
                    if (data!=null) {
                        val it = Intent(SAVE_ALIAS)
                        it.putExtra(SAVE_ALIAS, data.customAlias as Serializable?)
                        setResult(Activity.RESULT_OK, it)
                        showToast("保存成功")
                        finish()
                    }else{
                        // Progress is hidden here because the screen stays open when the response
                        // is empty.
                        showToast("数据出错，请联系客服")
                        hideProgress()
                    }
                }

                override fun onFailed(status: APIStatus?) {
                    super.onFailed(status)
                    if (status != null) {
                        ToastUtils.showShort(status.message)
                    }
                    // Progress is hidden when no alias is saved, because success finishes the activity.
                    hideProgress()
                }
            })
        }
    }
}
