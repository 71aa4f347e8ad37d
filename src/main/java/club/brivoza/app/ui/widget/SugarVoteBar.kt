/*
 * A compound vote widget with a left button, a right button, a count label for each side and a
 * ProgressBar that shows the left share of all votes. Taps are throttled. A tap is either reported
 * to a callback supplied by the caller or, when there is none, turned into a local vote through
 * voteLeft or voteRight. Callers push state with setVoteState and may later call finishVote. Each
 * of these, and each local vote, calls updateProgress, which redraws the bar from leftCount,
 * rightCount and the previous counts. A tap sets animatePending, so the next visible redraw
 * animates from the old split to the new one instead of jumping.
 */
package club.brivoza.app.ui.widget

import android.annotation.SuppressLint
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import club.brivoza.app.R

@SuppressLint("SetTextI18n")
class SugarVoteBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Current vote totals for each side, which updateProgress turns into the bar split.
     */
    private var leftCount = 0
    private var rightCount = 0
    /**
     * Totals before the latest change, used as the start of the animation. voteLeft and voteRight
     * set them just before incrementing and sync them right after redrawing.
     */
    private var prevLeftCount = 0
    private var prevRightCount = 0
    /**
     * finished is set only by finishVote and cleared by setVoteState. Together with voted and
     * resultVisible it decides in updateProgress whether the split is drawn or the bar stays
     * empty.
     */
    private var finished = false
    private var voted = false
    private var showVoteButtons = false
    private var resultVisible = false
    private var clickListener: ((EnumHasClickButton) -> Unit)? = null
    /**
     * Set by a button tap or a local vote and consumed by the next updateProgress that shows the
     * result. setVoteState does not clear it, so state pushed after a tap is animated.
     */
    private var animatePending = false
    /**
     * Shared by all three tap targets, so a tap on any of them within 300 ms of the last accepted
     * tap is ignored.
     */
    private var lastClickTime: Long = 0
    private var defaultSize: Float = 18f.dp2px()
    private val neutralDrawable = ColorDrawable(Color.parseColor("#D8DFE4"))
    private val disabledDrawable = ColorDrawable(Color.parseColor("#C4CACF"))
    private val leftDrawable = ColorDrawable(Color.parseColor("#80BDFF"))
    private val rightDrawable = ColorDrawable(Color.parseColor("#FF97AB"))
    /**
     * Replaced on every updateProgress after the old one is cancelled, so a new redraw stops any
     * running bar animation.
     */
    private var animatorSet: AnimatorSet = AnimatorSet()
    /**
     * Drawable given to the ProgressBar on each updateProgress. updateButtons and the vote methods
     * reset it to the default layer, and finishVote swaps in the winner's layer.
     */
    private var progressDrawable: Drawable? = null

    init {
        // Inflation must come first, because every findViewById here and in the other methods
        // looks up children of this layout.
        inflate(context, R.layout.view_sugar_vote_bar, this)

        progressDrawable = ContextCompat.getDrawable(context, R.drawable.layer_sugar_vote_bar)
        findViewById<LinearLayout>(R.id.ll_vote_left)
            .setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_vote_Right)
            .setOnClickListener(this)
        findViewById<ProgressBar>(R.id.progress_bar_healthy)
            .setOnClickListener(this)

        if (isInEditMode) {
            // sample state shown in the layout editor
            setVoteState(1,1,resultVisible = true, countsVisible = false,showVoteButtons = true)
        }
    }

    /**
     * Matches the tapped view by identity against the three children, which are looked up again on
     * each click.
     */
    override fun onClick(v: View) {
        if (v == findViewById<LinearLayout>(R.id.ll_vote_left) ) {
            val now = System.currentTimeMillis()
            if (now - lastClickTime > 300) {
                lastClickTime = now
                // Set before the callback runs so that a setVoteState issued from the callback
                // animates the change.
                animatePending = true
                // With a callback the tap is only reported. Without one the widget records the
                // vote itself, and only once, since voted then blocks further local votes.
                clickListener?.invoke(EnumHasClickButton.VOTE_LEFT) ?: run {
                    if (!voted) voteLeft()
                }
            }
        } else if (v == findViewById<LinearLayout>(R.id.ll_vote_Right)) {
            val now = System.currentTimeMillis()
            if (now - lastClickTime > 300) {
                lastClickTime = now
                animatePending = true
                clickListener?.invoke(EnumHasClickButton.VOTE_RIGHT) ?: run {
                    if (!voted) voteRight()
                }
            }
        }else if (v == findViewById<ProgressBar>(R.id.progress_bar_healthy)) {
            val now = System.currentTimeMillis()
            if (now - lastClickTime > 300) {
                lastClickTime = now
                // 触发进度条点击事件
                clickListener?.invoke(EnumHasClickButton.VOTE_BAR)
            }
        }
    }

    /**
     * Replaces the whole state: counts, previous counts, flags and callback. The previous counts
     * default to the current ones, so an animation starts at the final split and shows no motion.
     * It clears finished, and through updateButtons it restores the default bar drawable and
     * unchosen buttons, so it also undoes finishVote and markChosen.
     */
    fun setVoteState(
        left: Int,
        right: Int,
        prevLeft: Int = left,
        prevRight: Int = right,
        resultVisible: Boolean,
        voted: Boolean = false,
        countsVisible: Boolean = false,
        showVoteButtons: Boolean = false,
        clickListener: ((EnumHasClickButton) -> Unit)? = null
    ) {
        this.leftCount = left
        this.rightCount = right
        this.prevLeftCount = prevLeft
        this.prevRightCount = prevRight
        this.showVoteButtons = showVoteButtons
        this.clickListener = clickListener
        this.voted = voted
        finished = false
        this.resultVisible = resultVisible
        this.updateButtons()
        this.setCountsVisible(countsVisible)
        // Labels get a trailing space after the number; finishVote and the vote methods write them
        // the same way.
        findViewById<TextView>(R.id.tv_vote_left).text = left.toString()+" "
        findViewById<TextView>(R.id.tv_vote_right).text = right.toString()+" "

        // Called last, after the flags and progressDrawable have been reset, since it reads all of
        // them.
        this.updateProgress()
    }

    /**
     * Puts both buttons back in their unchosen look at full opacity and shows or hides the button
     * row according to showVoteButtons. markChosen later overrides one side.
     */
    private fun updateButtons() {
        findViewById<LinearLayout>(R.id.ll_vote_button).visibility =
            if (showVoteButtons) View.VISIBLE else View.GONE
        // 赞成按钮
        findViewById<LinearLayout>(R.id.ll_vote_left)
        .setBackgroundResource(R.drawable.btn_agreeunchoose)

        ContextCompat.getDrawable(context, R.drawable.ic_agreeblue).apply {
            findViewById<TextView>(R.id.tv_vote_left_button).setCompoundDrawablesWithIntrinsicBounds(
                this, null, null, null
            )
        }
        findViewById<TextView>(R.id.tv_vote_left_button).setTextColor(Color.parseColor("#FF80BDFF"))
        findViewById<TextView>(R.id.tv_vote_left_button).text = "赞成"
        findViewById<LinearLayout>(R.id.ll_vote_left).alpha = 1f

        // 反对按钮
        findViewById<LinearLayout>(R.id.ll_vote_Right)
            .setBackgroundResource(R.drawable.btn_disagreeunchoose)

        ContextCompat.getDrawable(context, R.drawable.ic_disagreered).apply {
            findViewById<TextView>(R.id.tv_vote_right_button).setCompoundDrawablesWithIntrinsicBounds(
                this, null, null, null
            )
        }

        findViewById<TextView>(R.id.tv_vote_right_button).setTextColor(Color.parseColor("#FFFF97AB"))

        findViewById<TextView>(R.id.tv_vote_right_button).text = "匿名反对"

        findViewById<LinearLayout>(R.id.ll_vote_Right).alpha = 1f

        // 更新图标
        findViewById<ImageView>(R.id.iv_vote_left_icon).setImageResource(R.drawable.img_agree)
        findViewById<ImageView>(R.id.iv_vote_Right_icon).setImageResource(R.drawable.img_disagree)
        // Also resets the bar drawable, so the next updateProgress uses the default layer.
        progressDrawable = ContextCompat.getDrawable(context, R.drawable.layer_sugar_vote_bar)
    }

    @SuppressLint("CutPasteId")
    private fun updateProgress() {
        // Stops any running animation first so its update listener no longer writes to the bar.
        animatorSet.cancel()
        animatorSet = AnimatorSet()

        // The scale is 100 steps per vote. Example: left 3 and right 1 give max 400 and
        // leftProgress 0.75 × 400 = 300. With no votes the 0/0 division is NaN, which toInt turns
        // into 0, so max and progress are both 0.
        val max = (leftCount + rightCount) * 100
        val leftProgress = (leftCount.toFloat() / (leftCount + rightCount) * max).toInt()
        // Until a result may be shown (not voted, not finished and not resultVisible), the bar is
        // drawn empty.
        val showAnim = resultVisible || voted || finished

        findViewById<ProgressBar>(R.id.progress_bar_healthy).progressDrawable = progressDrawable
        findViewById<ProgressBar>(R.id.progress_bar_healthy).max = max

        // Animates only when a tap or local vote is pending and the result is visible; otherwise
        // the bar jumps straight to the final state.
        if (animatePending && showAnim) {
            // The start position is the previous split on the new scale. Example: 1 to 1 followed
            // by voteLeft gives max 300 and prevLeft 0.5 × 300 = 150, animated to 2/3 × 300 = 200.
            val prevLeft = (prevLeftCount.toFloat()/(prevLeftCount + prevRightCount) * max).toInt()
            var progressAnim: ValueAnimator? = null
            var secondaryAnim: ValueAnimator? = null

            // When there are no left votes now and there were no right votes before, as with a
            // first vote going right (0/0 to 0/1), the secondary layer sweeps from 0 to max over
            // an empty primary.
            if (leftCount == 0 && prevRightCount == 0) {
                findViewById<ProgressBar>(R.id.progress_bar_healthy).progress = 0
                secondaryAnim = ValueAnimator.ofInt(0, max).apply {
                    addUpdateListener { (it.animatedValue as Int).also { value ->
                        findViewById<ProgressBar>(R.id.progress_bar_healthy).secondaryProgress = value
                    } }
                }
            } else {
                // 当前点赞/反对初始值
                findViewById<ProgressBar>(R.id.progress_bar_healthy).progress =  if (!showAnim) 0 else prevLeft
                // The secondary layer fills the whole bar whenever the right side has votes, so
                // the part past the primary progress shows the right share.
                findViewById<ProgressBar>(R.id.progress_bar_healthy).secondaryProgress = if (showAnim && rightCount>0) max else 0

                progressAnim = ValueAnimator.ofInt(
                    findViewById<ProgressBar>(R.id.progress_bar_healthy).progress,
                    leftProgress
                ).apply {
                addUpdateListener { (it.animatedValue as Int).also {
                    value -> findViewById<ProgressBar>(R.id.progress_bar_healthy).progress = value
                }}
                }
            }
            // 播放动画
            if (progressAnim != null && secondaryAnim != null) {
                animatorSet.play(progressAnim).with(secondaryAnim)
            } else {
                // Whichever animator was built plays on its own.
                progressAnim?.let { animatorSet.play(it) }
                secondaryAnim?.let { animatorSet.play(it) }
            }

            animatorSet.duration = 300
            animatorSet.start()

            // Consumed, so a later redraw without a new tap jumps instead of animating.
            animatePending = false
        } else {
            // 直接显示当前状态
            findViewById<ProgressBar>(R.id.progress_bar_healthy).progress = if (showAnim) leftProgress else 0
            findViewById<ProgressBar>(R.id.progress_bar_healthy).secondaryProgress = if (!showAnim) 0 else if (rightCount > 0) max else 0
        }

        // 已投票结束，未投票 设置置灰结束状态
        if (finished && (leftCount + rightCount) == 0) {
            findViewById<ProgressBar>(R.id.progress_bar_healthy).progressDrawable = disabledDrawable
        }

        invalidate()
    }

    /**
     * Marks the vote finished, grays the losing side's icon, hides the buttons and shows both
     * counts, then redraws the bar with the winner's layer. Because finished is set, the split is
     * shown even if the user never voted. A later setVoteState undoes all of this.
     */
    fun finishVote(leftWin: Boolean) {
        finished = true
        progressDrawable = if (leftWin) {
            findViewById<ImageView>(R.id.iv_vote_Right_icon).setImageResource(R.drawable.img_disagreegray)
            ContextCompat.getDrawable(context, R.drawable.layer_sugar_vote_bar_over_left)
        } else {
            findViewById<ImageView>(R.id.iv_vote_left_icon).setImageResource(R.drawable.ic_agree_gray)
            ContextCompat.getDrawable(context, R.drawable.layer_sugar_vote_bar_over_right)
        }
        findViewById<LinearLayout>(R.id.ll_vote_button).visibility = View.GONE
        setCountsVisible(true)
        findViewById<TextView>(R.id.tv_vote_left).text = leftCount.toString()+" "
        findViewById<TextView>(R.id.tv_vote_right).text = rightCount.toString()+" "
        updateProgress()
    }

    private fun setCountsVisible(visible: Boolean) {
        findViewById<TextView>(R.id.tv_vote_left).visibility = if (visible) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_vote_right).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Index 0 marks the left button as chosen and 1 the right, and the other button is dimmed to
     * half opacity. Any other index changes nothing. Only updateButtons resets this look.
     */
    fun markChosen(index: Int) {
        when (index) {
            0 -> { // 赞成
                findViewById<LinearLayout>(R.id.ll_vote_left).setBackgroundResource(R.drawable.btn_agreechoose)
                findViewById<TextView>(R.id.tv_vote_left_button).setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.ic_agreewhite), null, null, null
                )
                findViewById<TextView>(R.id.tv_vote_left_button).setTextColor(Color.WHITE)
                findViewById<TextView>(R.id.tv_vote_left_button).text = "已赞成"
                findViewById<LinearLayout>(R.id.ll_vote_Right).alpha = 0.5f
            }
            1 -> { // 不赞成
                findViewById<LinearLayout>(R.id.ll_vote_Right).setBackgroundResource(R.drawable.btn_disagreechoose)
                findViewById<TextView>(R.id.tv_vote_right_button).setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.ic_disagreewhite), null, null, null
                )
                findViewById<TextView>(R.id.tv_vote_right_button).setTextColor(Color.WHITE)
                findViewById<TextView>(R.id.tv_vote_right_button).text = "已匿名反对"
                findViewById<LinearLayout>(R.id.ll_vote_left).alpha = 0.5f
            }
        }
    }

    /**
     * Records a local vote for the left side. It bumps the count, shows both labels and marks the
     * button, then animates from the old split. prevLeftCount is set before the increment to give
     * the animation its start, and synced afterwards so a later redraw treats the new count as the
     * baseline.
     */
    fun voteLeft() {
        progressDrawable = ContextCompat.getDrawable(context, R.drawable.layer_sugar_vote_bar)
        prevLeftCount = leftCount
        leftCount += 1
        voted = true
        animatePending = true
        findViewById<TextView>(R.id.tv_vote_left).text = leftCount.toString()+" "
        findViewById<TextView>(R.id.tv_vote_right).text = rightCount.toString()+" "
        findViewById<TextView>(R.id.tv_vote_left).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_vote_right).visibility = View.VISIBLE
        markChosen(0)
        updateProgress()
        prevLeftCount = leftCount
    }

    /**
     * Mirror of voteLeft for the right side, using prevRightCount.
     */
    fun voteRight() {
        progressDrawable = ContextCompat.getDrawable(context, R.drawable.layer_sugar_vote_bar)
        prevRightCount = rightCount
        rightCount += 1
        voted = true
        animatePending = true
        findViewById<TextView>(R.id.tv_vote_left).text = leftCount.toString()+" "
        findViewById<TextView>(R.id.tv_vote_right).text = rightCount.toString()+" "
        findViewById<TextView>(R.id.tv_vote_left).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_vote_right).visibility = View.VISIBLE
        markChosen(1)
        updateProgress()
        prevRightCount = rightCount
    }

    /**
     * Converts a dp value to pixels using the display density. For example, 18 dp at density 2.0
     * gives 36 px.
     */
    private fun Float.dp2px(): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            this,
            context.resources.displayMetrics
        )
    }
}
