/*
 * Tracks per-row countdowns for a RecyclerView and drives them all from one shared daemon Timer
 * that ticks every second. startCountDown registers a task under a key built from the view id and
 * the item's task id, and stores that key as a tag on the row's item view. On each tick, tasks
 * whose holder reference has cleared are dropped, and finished ones go to scheduleRemoval. There,
 * rows on screen play a fire animation on the main thread before the adapter is told, while rows
 * off screen tell the adapter at once. Without bind, finished tasks reach only the task listener,
 * because the visibility check needs the bound LinearLayoutManager.
 */
package club.brivoza.app.arrangement.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import club.brivoza.app.R
import club.brivoza.app.arrangement.ui.anonymous.HandsUpWishAdapter
import club.brivoza.app.arrangement.ui.anonymous.WishSearchListAdapter
import club.brivoza.app.arrangement.ui.anonymous.StringCallback
import club.brivoza.app.arrangement.ui.view.FireLayout
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import com.ch.base.utils.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.lang.ref.SoftReference
import java.util.Timer
import java.util.TimerTask
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 倒计时管理
 * */
class CountDownManager(private val countDownTextViewId: Int = R.id.tv_count_down) {
    /**
     * Keys look like "<viewId>_<taskId>"; the same string is the item view's tag, which is how
     * findTask and hideCountDown reach a row's task.
     */
    private val tasks: MutableMap<String, CountDownTask> = mutableMapOf()
    private var taskListener: ((task: CountDownTask) -> Unit)? = null
    private var timer: Timer? = null
    /**
     * These are soft references, so once they are cleared the visibility check and the adapter
     * notification are skipped.
     */
    private var adapterRef: SoftReference<BaseQuickAdapter<*, BaseViewHolder>>? = null
    private var layoutManagerRef: SoftReference<RecyclerView.LayoutManager>? = null

    companion object {
        /**
         * Reads the fire animation array's resource ids in order; an entry that is not a resource
         * becomes -1. The typed array is recycled before the ids are returned.
         */
        fun loadFireAnimIds(context: Context): IntArray {
            val obtainTypedArray = context.resources.obtainTypedArray(R.array.anim_fire)
            val length = obtainTypedArray.length()
            val intArray = IntArray(length) { i ->
                obtainTypedArray.getResourceId(i, -1)
            }
            obtainTypedArray.recycle()
            return intArray
        }
    }

    @Synchronized
    fun clear() {
        tasks.clear()
        timer?.cancel()
        // Nulling the timer lets the next startCountDown create a fresh one.
        timer = null
        adapterRef?.clear()
        layoutManagerRef?.clear()
    }

    @Synchronized
    private fun removeExpiredTasks() {
        val iterator = tasks.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            val value = next.value
            // A cleared soft reference means the row is gone, so the task is dropped with no
            // callback or animation.
            if (value.holder == null) {
                iterator.remove()
                continue
            }
            // countDown also posts the text refresh to the main thread, so every live row updates
            // each tick.
            val finished = value.countDown()
            if (finished && !value.animating) {
                // The task leaves the map before scheduleRemoval, so later ticks neither count it
                // again nor restart its animation.
                iterator.remove()
                scheduleRemoval(value)
            }
        }

    }

    @Synchronized
    fun findTask(holder: BaseViewHolder): CountDownTask? {
        val tag = holder.itemView.getTag(countDownTextViewId)
        // A null or unknown tag just yields null.
        return if (tasks.containsKey(tag)) {
            tasks[tag]!!
        } else {
            null
        }
    }

    @Synchronized
    private fun scheduleRemoval(task: CountDownTask) {
        if (taskListener != null) {
            taskListener?.invoke(task)
        }
        val layoutManager = layoutManagerRef?.get()
        if (layoutManager is LinearLayoutManager) {
            val firstVisibilityPosition = layoutManager.findFirstVisibleItemPosition()
            val lastVisibilityPosition = layoutManager.findLastVisibleItemPosition()
            val headerLayoutCount = adapterRef?.get()?.headerLayoutCount?:0
            // The visible range is shifted down by the header count before comparing; e.g. with
            // one header and items 3..8 visible, task positions 2..7 count as on screen.
            if (firstVisibilityPosition - headerLayoutCount <= task.position && lastVisibilityPosition - headerLayoutCount >= task.position) {
                // 视图已经显示
                GlobalScope.launch(Dispatchers.Main) {
                    playAnimation(task)
                }
            } else {
                dispatchTaskRemoved(task)
            }
        }
    }

    fun setTaskListener(listener: ((task: CountDownTask) -> Unit)?) {
        taskListener = listener
    }

    @Synchronized
    fun startCountDown(holder: BaseViewHolder, countDownVo: CountDownItem) {
        // 显示倒计时
        holder.getView<View>(countDownTextViewId).visibility = View.VISIBLE
        // 生成新的倒计时任务
        val taskKey = "${countDownTextViewId}_${countDownVo.taskId}"
        // Drops the task left from an earlier bind of this recycled holder, then overwrites its key.
        val oldTaskKey = holder.itemView.getTag(countDownTextViewId)
        // The identity check means a key that now belongs to another holder is not removed.
        if (oldTaskKey is String && tasks[oldTaskKey]?.holder === holder) {
            tasks.remove(oldTaskKey)
        }
        holder.itemView.setTag(countDownTextViewId, taskKey)
        // The CountDownTask constructor runs one countDown, so the text is filled before the first
        // tick.
        tasks[taskKey] = CountDownTask(holder, countDownVo, countDownTextViewId)

        if (timer == null) {
            // 全局倒计时任务
            timer = Timer(true)
            val timerTask = object : TimerTask() {
                override fun run() {
                    removeExpiredTasks()
                }
            }
            // The first tick has no delay, then ticks repeat every 1000 ms.
            timer?.schedule(timerTask, 0L, 1000)
        }
    }

    /**
     * 隐藏倒计时
     * */
    fun hideCountDown(holder: BaseViewHolder) {
        if (holder.getView<TextView>(countDownTextViewId) != null) {
            holder.getView<TextView>(countDownTextViewId).visibility = View.GONE
        }
        val tag = holder.itemView.getTag(countDownTextViewId)
        if (tag != null) {
            // The tag is cast to String; startCountDown writes only strings under this id.
            removeTask(tag as String)
            holder.itemView.setTag(countDownTextViewId, null)
        }
    }

    @Synchronized
    fun removeTask(taskKey: String) {
        tasks.remove(taskKey)
    }

    @Synchronized
    private fun dispatchTaskRemoved(task: CountDownTask) {
        // The adapter is told on the main thread; only adapters implementing StringCallback
        // receive the finished task's id through onSelect.
        GlobalScope.launch(Dispatchers.Main) {
            val adapter = adapterRef?.get()
            if (adapter is StringCallback) {
                adapter.onSelect(task.taskKey)
            }
        }
    }

    fun bind(recycleView: RecyclerView, adapter: BaseItemAdapter<*, BaseViewHolder>) {
        val defaultItemAnimator = CountDownItemAnimator()
        defaultItemAnimator.moveDuration = 500
        // Moves take 500 ms and change animations are off, so removals slide rows without
        // cross-fading them.
        defaultItemAnimator.supportsChangeAnimations = false
        recycleView.itemAnimator = defaultItemAnimator

        adapterRef = SoftReference(adapter)
        // This cast throws if the RecyclerView uses any other kind of layout manager.
        val layoutManager = recycleView.layoutManager as LinearLayoutManager
        layoutManagerRef = SoftReference(layoutManager)
        // The adapter is linked back to this manager through whichever listener hook its type has.
        if (adapter is WishSearchListAdapter) {
            adapter.setCountDownListener(this)
        } else if (adapter is HandsUpWishAdapter) {
            adapter.actionListener = this
        }
    }

    /**
     * Frame ids are loaded once, from the context of the first row that animates, and reused after
     * that.
     */
    private var animIds: IntArray? = null
    private fun playAnimation(task: CountDownTask) {
        val holder = task.holder?:return
        // This guard keeps a second animation from starting on a task that is already playing.
        if (task.animating) {
            return
        }
        if (animIds == null) {
            animIds = loadFireAnimIds(holder.itemView.context)
        }
        task.animating = true
        val animView = holder.getView<View>(R.id.view_anim)
        val fireLayout = holder.getView<FireLayout>(R.id.fireLayout)
        val countDownView = holder.getView<TextView>(countDownTextViewId)
        countDownView.text = "00:00:00"
        val itemView = holder.itemView
        animView.visibility = View.VISIBLE
        itemView.measuredHeight
        // The animation view starts 90dp above the fire layout's bottom and rises to 65dp above
        // its top; visibleHeight is the distance between the two.
        val endVal = fireLayout.bottom - AppUtils.dipToPx(90f)
        val visibleHeight = endVal - (fireLayout.top - AppUtils.dipToPx(65f))
        animView.y = endVal.toFloat()

        // The value runs from 0 to 45 over 2.5 s; the frame follows the fraction, while the rise
        // follows the value.
        task.animator = ValueAnimator.ofFloat(0f, 45f).setDuration(2500)
        task.animator?.addUpdateListener { animation ->
            val dd = animation.animatedValue as Float
            // The frame index is (size-1) times the fraction, truncated; e.g. 20 frames at
            // fraction 0.5 pick index 9, and fraction 1 picks the last frame.
            animView.setBackgroundResource(animIds!![((animIds!!.size - 1) * animation.animatedFraction).toInt()])

            // Between values 6 and 36.5 the ratio grows from 0 and is capped at 1; e.g. value 21
            // gives ratio 0.5, so the fire is clipped to 0.5 and the view has risen halfway.
            if (dd > 6 && dd < 6 + 30.5) {
                val clipRatio = min((dd - 6) / 30, 1f)
                fireLayout.setClipRatio(1-clipRatio)
                animView.y = endVal - (visibleHeight * clipRatio)
            }
        }
        task.animator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                animView.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                finishAnimation(task)
            }

            override fun onAnimationCancel(animation: Animator?) {
                finishAnimation(task)
            }

            // End and cancel share this cleanup: the whole row is hidden, the clip is reset and
            // the listeners are removed before the adapter is told.
            private fun finishAnimation(task: CountDownTask) {
                itemView.visibility = View.INVISIBLE
                animView.visibility = View.GONE
                fireLayout.setClipRatio(1f)
                task.animator?.removeAllUpdateListeners()
                task.animator?.removeAllListeners()
                task.animator = null
                dispatchTaskRemoved(task)
            }
        })
        task.animator?.start()
    }
}
