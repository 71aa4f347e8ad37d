/*
 * Lets the user share a team as a moment, reusing the posting screen from MomentPostTextActivity
 * and adding a team preview card. initData reads the serialized STeamItemVO from the intent and
 * fills in the name, introduction and icon; without that extra it shows a toast and closes.
 * publish builds a TEAM_SHARE CreateMomentParam carrying the team id and hands it to sendMoment.
 * The draft methods are empty here, and saveDraftTips, like back navigation, only finishes the
 * screen.
 */
package club.brivoza.app.moment.ui.activity.post

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import club.brivoza.app.R
import club.brivoza.app.moment.model.menum.EnumMomentType
import club.brivoza.app.moment.model.request.CreateMomentParam
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.utils.AppDirs

import com.ch.base.utils.glide.GlideImageLoader
import com.makeramen.roundedimageview.RoundedImageView
import com.netease.nim.uikit.app.model.STeamItemVO

import java.io.File

/**
 * 发表动态界面 - 群组分享
 */
class MomentPostTeamActivity : MomentPostTextActivity() {

    companion object {

        /**
         * Intent key for the team; start also stores the user under the literal key "USER_INFO".
         */
        const val TEAM_VO = "TEAM_VO"

        fun start(activity: Activity, teamBriefVO: STeamItemVO, userVO: BaseUserVO) {
            val intent = Intent(activity, MomentPostTeamActivity::class.java)
            intent.putExtra("USER_INFO", userVO)
            intent.putExtra(TEAM_VO, teamBriefVO)
            activity.startActivity(intent)
        }
    }

    /**
     * Set only in initData when the TEAM_VO extra is present; publish reads it, so it must be
     * initialized first.
     */
    private lateinit var teamBriefVO: STeamItemVO

    override fun getContentLayoutId(): Int {
        return R.layout.activity_moment_post_team
    }

    fun getMomentDraftDir(): String {
        // Builds the draft dir, the user id and the TEAM_SHARE value, each ending in a separator.
        // A null getCurrentUser() yields the segment "null".
        return AppDirs.getDraftDir() + "${getCurrentUser()?.id}" + File.separator + EnumMomentType.TEAM_SHARE.value + File.separator
    }

    /**
     * Matches the last path segment of getMomentDraftDir.
     */
    fun getDraftKeyName(): String {
        return EnumMomentType.TEAM_SHARE.value
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
    }

    override fun initListener() {
        super.initListener()
        findViewById<ConstraintLayout>(R.id.cl_team_chat).setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        if (intent.hasExtra(TEAM_VO)) {
            // The cast throws if the extra holds a type other than STeamItemVO.
            teamBriefVO = intent.getSerializableExtra(TEAM_VO) as STeamItemVO
            findViewById<TextView>(R.id.tv_team_chat_name).text = teamBriefVO.name
            findViewById<TextView>(R.id.tv_team_chat_introduce).text = teamBriefVO.introduce

            // Hides the introduction view when it is null or empty, so no blank line is shown.
            if (TextUtils.isEmpty(teamBriefVO.introduce)) {
                findViewById<TextView>(R.id.tv_team_chat_introduce).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_team_chat_introduce).visibility = View.VISIBLE
            }

            // 加载头像
            val icon = teamBriefVO.icon

            // Passes img_defaultimg as the fallback resource for the icon.
            GlideImageLoader.loadImageWithDefault(
                activity,
                icon,
                R.mipmap.img_defaultimg,
                findViewById<RoundedImageView>(R.id.iv_team_chat_icon)
            )

        } else {
            // Without a team there is nothing to share, so the screen closes at once.
            showToast("参数错误，请重试")
            finish()
        }

    }

    override fun publish() {
        // Shows progress before sendMoment.
        showProgress()
        // Starts from a new param so that only the type and team id are set before sendMoment.
        val param = CreateMomentParam()
        param.momentType = EnumMomentType.TEAM_SHARE.value
        param.shareTeamId = teamBriefVO.teamId
        sendMoment(param)
    }

    /**
     * Finishes directly, so any draft prompt in the parent's back handling is skipped.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view) {
            findViewById<ConstraintLayout>(R.id.cl_team_chat) -> {

            }
        }
    }

    fun hasDraft() {
    }

    fun notDraft() {
    }

    fun superSaveDraft() {
    }

    fun saveDraft() {
    }

    /**
     * With drafts disabled for team shares, this just closes the screen.
     */
    fun saveDraftTips() {
        finish()
    }
}
