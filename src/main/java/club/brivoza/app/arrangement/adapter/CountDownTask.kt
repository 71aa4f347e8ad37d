/*
 * Holds one row's countdown: a soft reference to the view holder, the row's layout position when
 * the task was created, and the item data. countDown works out the time left and posts the
 * formatted text to the main thread. It also reports whether zero has been reached.
 * CountDownManager sets animator and animating while the end animation plays.
 */
package club.brivoza.app.arrangement.adapter

import android.animation.ValueAnimator
import android.os.SystemClock
import android.view.View
import club.brivoza.app.R
import com.ch.base.BaseConfig
import com.chad.library.adapter.base.BaseViewHolder
import java.lang.ref.SoftReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CountDownTask(pholder: BaseViewHolder, countDownVo: CountDownItem, viewId: Int) {
    private val countDownVo: CountDownItem
    private val viewId: Int
    private var holderRef: SoftReference<BaseViewHolder>?
    val holder: BaseViewHolder?
        get() = holderRef?.get()
    /**
     * Captured once in init, so it does not follow the row if it moves later.
     */
    val position: Int
    private var key: String
    val taskKey: String
        get() = countDownVo.taskId
    var animator: ValueAnimator? = null
    var animating = false

    /**
     * @return true if countdown finished, false if unfinished
     */
    fun countDown(): Boolean {
        // Time left is the item's left time minus the elapsed realtime passed since the item's
        // dateTime.
        val deltaTime = SystemClock.elapsedRealtime() - countDownVo!!.dateTime
        GlobalScope.launch(Dispatchers.Main) {
            updateText(countDownVo.getLeftTime() - deltaTime)
        }
        // Zero counts as finished; the text clamps negative values to 00:00:00.
        return countDownVo.getLeftTime() - deltaTime <= 0
    }

    private fun updateText(time: Long) {
        var time = time
        time = maxOf(time, 0L) / 1000
        // E.g. 3,725,000 ms is 3725 s, which prints as 01:02:05; hours are not capped, so 100 or
        // more prints three digits.
        val hour = (time / (60 * 60)).toInt()
        val minite = (time / 60).toInt() % 60
        val second = time % 60
        val sb = StringBuilder()
        if (hour < 10) {
            sb.append('0')
        }
        sb.append(hour).append(':')
        if (minite < 10) {
            sb.append('0')
        }
        sb.append(minite).append(':')
        if (second < 10) {
            sb.append('0')
        }
        sb.append(second)
        holder?.setText(viewId, sb.toString())
        if (holder?.getView<View>(R.id.iv_hands_up_fire) != null) {

            // By channel, the fire shows when minutes are below 9 ("appdev"), when minutes are
            // zero ("apptest"), or otherwise when under an hour; the minute checks ignore hours.
            val showFire = when (BaseConfig.channel) {
                "appdev" -> minite < 9
                "apptest" -> minite.toLong() == 0L
                else -> {
                    hour == 0
                }
            }
            holder?.setVisible(R.id.iv_hands_up_fire, showFire)
        }
    }

    init {
        this.countDownVo = countDownVo
        this.viewId = viewId
        holderRef = SoftReference(pholder)
        key = taskKey
        position = pholder.layoutPosition
        countDown()
    }
}
