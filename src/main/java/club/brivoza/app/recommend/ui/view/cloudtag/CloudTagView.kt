/*
 * Shows up to six word tags in the upper half and up to six in the lower half of the view, around
 * an empty central circle, and lets them drift slowly. setTags stores the names and starts a
 * background thread running layoutTags. That method places each tag at random relative to the
 * center or to tags already placed, and restarts a half whenever a candidate breaks a rule. Unless
 * staticLayout is set, one AnimationTask thread then moves every tag each 30 ms through moveTags
 * and posts a redraw, and onDraw paints both lists. Copy-on-write lists and the volatile flags
 * running and layoutActive are shared between the UI thread and the worker threads.
 */
package club.brivoza.app.recommend.ui.view.cloudtag

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import club.brivoza.app.R
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import java.util.concurrent.CopyOnWriteArrayList

class CloudTagView(
    context: Context, attrs: AttributeSet?, defStyle: Int
) :
    View(context, attrs, defStyle) {

    /**
     * Code-only creation passes null attrs, so every value read in init falls back to its default:
     * 14sp text, white text, black borders, zero spacing and radius, and a margin of -1.
     */
    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    /**
     * Cached by onLayout on the UI thread and read by the placement and animation threads for
     * their bounds; both stay 0 until the first layout pass.
     */
    private var viewHeight = 0
    private var viewWidth = 0
    @Volatile
    private var running = false
    /**
     * Set true at the start of every layoutTags call and false on detach; it gates both placement
     * retry loops and the animation loop.
     */
    @Volatile
    private var layoutActive = false
    /**
     * Holds the animation thread, not the placement thread; layoutTags starts a new one only when
     * this is null or no longer alive.
     */
    private var layoutThread: Thread? = null
    private var onTagClickListener: CloudTagMarker? = null
    /**
     * Copy-on-write, so onDraw and onTouchEvent iterate a snapshot while worker threads clear and
     * add tags; each mutation copies the backing array, which stays small at six items.
     */
    private var topTagList: MutableList<TagItem> = CopyOnWriteArrayList()
    private var bottomTagList: MutableList<TagItem> = CopyOnWriteArrayList()
    /**
     * Names to place. Only the first six are ever used, because the placement loop stops at index
     * six.
     */
    private var topTagNames: MutableList<String> = ArrayList()
    private var bottomTagNames: MutableList<String> = ArrayList()
    /**
     * -1 marks that no ACTION_DOWN has been seen since creation; ACTION_UP treats a negative sum
     * of the two as that case.
     */
    private var downX = -1f
    private var downY = -1f
    private var pressedTag: TagItem? = null
    /**
     * When true, layoutTags still places the tags but never starts the animation thread, so the
     * tags stay where placement put them.
     */
    private var staticLayout = false
    private var tagTextSize = 0f
    private var topTextColor = 0
    private var bottomTextColor = 0
    private var topBorderColor = 0
    private var bottomBorderColor = 0
    private var tagSpacing = 0f
    /**
     * Serves as the gap between tags and edges during placement, and is copied into each tag's
     * scale as its drift range. The default of -1 turns off drift clamping in moveTags, which
     * clamps only when scale is at least 0.
     */
    private var tagMargin = 0f
    /**
     * Radius of the empty circle at the view's center that isInsideCloud keeps tags out of;
     * defaults to 0.
     */
    private var cloudRadius = 0f
    private var touchSlop = 0
    private val paint: Paint = Paint()

    /**
     * Stores the listener and asks the current parent not to intercept touch events. parent is
     * dereferenced directly, so the view must already have a parent when this is called.
     */
    private fun setOnCloudTagClickListener(listener: CloudTagMarker) {
        onTagClickListener = listener
        this.parent.requestDisallowInterceptTouchEvent(true)
    }

    /**
     * Color changes reach only TagItems built by later layoutTags calls. Tags already placed keep
     * the Int color they were constructed with.
     */
    fun setTopTextColor(color: Int) {
        topTextColor = color
    }

    fun setBottomTextColor(color: Int) {
        bottomTextColor = color
    }

    fun setTopBorderColor(color: Int) {
        topBorderColor = color
    }

    fun setBottomBorderColor(color: Int) {
        bottomBorderColor = color
    }

    override fun onLayout(
        changed: Boolean, left: Int, top: Int, right: Int, bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)
        // Caches the laid-out size in fields that isInsideCloud, layoutTags and moveTags read from
        // other threads.
        viewHeight = this.height
        viewWidth = this.width
    }

    /**
     * Stops both worker loops. The placement loop checks layoutActive on each attempt, and the
     * animation loop exits after its current 30 ms sleep. A later layoutTags on this view starts a
     * new animation thread once the old one has ended.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        this.running = false
        layoutActive = false
    }

    /**
     * Draws top tags, then bottom tags, so a bottom tag paints over a top tag where they overlap.
     * Iterating the copy-on-write lists reads a snapshot even while a worker mutates them.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // setTags clears both lists, so the view draws nothing until placement adds tags again.
        if (topTagList.size == 0 && bottomTagList.size == 0) {
            return
        }
        for (tag in topTagList) {
            tag.draw(canvas)
        }
        for (tag in bottomTagList) {
            tag.draw(canvas)
        }
    }

    /**
     * Always returns true, so the view claims every gesture that starts on it and keeps receiving
     * the following move and up events.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Reset first, so a down outside every tag does not leave a tag pressed from an
                // earlier gesture.
                pressedTag = null
                downX = ev.x
                downY = ev.y
                // Merges both lists into one copy, top tags first, and the loop stops at the first
                // match. Example: a point inside top tag 2 and also inside bottom tag 0 selects
                // top tag 2.
                val allTags: MutableList<TagItem> = ArrayList()
                allTags.addAll(topTagList)
                allTags.addAll(bottomTagList)
                for (tag in allTags) {
                    if (tag.containsPoint(ev.x, ev.y)) {
                        pressedTag = tag
                        break
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                // Both coordinates stay -1 until a down event arrives, so a sum of -2 marks an up
                // with no prior down. A real down at (0,0) sums to 0 and passes.
                if (downX + downY < 0) {
                    return true
                }
                val upX = ev.x
                val upY = ev.y
            }

            else -> {}
        }
        return true
    }

    /**
     * Replaces the names, clears both tag lists and requests a layout, then runs layoutTags on a
     * new thread on every call. A null list becomes empty, so that half shows no tags.
     */
    fun setTags(topTagNames: ArrayList<String>?, bottomTagNames: ArrayList<String>?) {
        this.topTagNames = topTagNames ?: ArrayList()
        this.bottomTagNames = bottomTagNames ?: ArrayList()
        this.topTagList.clear()
        this.bottomTagList.clear()
        this.requestLayout()
        // Placement may retry many rounds, so it runs off the UI thread. It reads viewWidth and
        // viewHeight as onLayout last stored them.
        Thread {
            layoutTags(this@CloudTagView)
        }.start()
    }


    /**
     * Checks whether a circle of the given radius centered at (x, y) touches the central cloud
     * circle, by comparing the distance between the centers with the sum of both radii. Example:
     * in a 400x600 view the center is (200,300); with cloudRadius 50 and tag radius 30, the point
     * (240,330) lies 50 away, which is at most 80, so it counts as inside.
     */
    private fun isInsideCloud(x: Float, y: Float, radius: Float): Boolean {
        // Integer division: a width of 401 gives 200.
        val mx = viewWidth / 2
        val my = viewHeight / 2
        val distance =
            sqrt((x - mx).toDouble().pow(2.0) + (y - my).toDouble().pow(2.0))
        return distance <= radius + cloudRadius
    }

    /**
     * Runs the drift loop on its own thread. Every 30 ms, about 33 frames a second, it moves the
     * top tags, then the bottom tags, then posts a redraw to the UI thread.
     */
    private class AnimationTask(private val view: CloudTagView) : Runnable {
        override fun run() {
            // Set when the thread starts, because a detach leaves it false and the loop would
            // otherwise end at once.
            view.running = true
            while (view.running && view.layoutActive) {
                Thread.sleep(30)
                moveTags(view, view.topTagList, true)
                moveTags(view, view.bottomTagList, false)
                // postInvalidate may be called off the UI thread; the redraw itself then runs in
                // onDraw on the UI thread.
                view.postInvalidate()
            }
        }
    }

    companion object {
        /**
         * Places the top names, then the bottom names, then starts the animation. In each half,
         * candidate i gets a random position and is checked against the cloud, the bounds and the
         * tags already placed. A passing candidate is appended; a failing one clears the whole
         * half and restarts at slot 0. The loop ends only when a pass fills every slot up to six,
         * or when layoutActive turns false.
         */
        fun layoutTags(view: CloudTagView) {
            var i = 0

            // Set again on every call, so a view that was detached and then given new tags can
            // place them.
            view.layoutActive = true

            if (view.topTagNames.size > 0) {
                // Skips placement when the list already holds one tag per name. With more than six
                // names the sizes never match, so placement runs on every call.
                if (view.topTagList.size != view.topTagNames.size) {
                    view.topTagList.clear()

                    // generate tag list
                    while (i < 6 && i < view.topTagNames.size && view.layoutActive) {
                        // Each pass builds one candidate for slot i; i picks both the name and the
                        // placement rule.
                        var placedTag: TagItem
                        var fits = true
                        val tag = view.topTagNames[i]
                        // The layout params must be MarginLayoutParams, or this cast throws. Only
                        // rightMargin is used, to pull boundaryX in from the right edge.
                        val lp =
                            view.layoutParams as ViewGroup.MarginLayoutParams
                        // A fresh TagItem is built on every attempt, so a rejected candidate is
                        // simply dropped.
                        val tagItem = TagItem(
                            view.topTextColor,
                            view.topBorderColor,
                            tag,
                            view.tagTextSize,
                            view.tagSpacing
                        )
                        // calculate x/y of tag center
                        val boundaryX =
                            (view.viewWidth - view.paddingRight - tagItem.radius - lp.rightMargin).toFloat()
                        // boundaryX is the rightmost allowed center and boundaryY the lowest
                        // allowed center for the top half, both inset by the tag radius. Of the
                        // top-half slots, only 2 and 3 use them.
                        val boundaryY =
                            (view.viewHeight / 2 - tagItem.radius - view.tagMargin).toFloat()
                        // Integer halves of the view size; the first slot of each half is measured
                        // from this point.
                        val centerX = view.viewWidth / 2
                        val centerY = view.viewHeight / 2
                        // Each slot picks an angle and a distance at random from its own ranges,
                        // then turns them into x and y offsets. Dividing by sin(90°), which is 1,
                        // leaves the distance unchanged, so the offsets are the distance times the
                        // sine of the angle and the sine of its complement.
                        when (i) {
                            0 -> {
                                // randomly place first tag
                                val angle = Math.random() * 20 + 10
                                // min is the touching distance with the cloud. max is half the
                                // usable left width times sqrt 2. Example: centerX 200, no
                                // padding, radius 30 and margin 10 give (200-0-30-10)/2 = 80, so
                                // max is 113.1.
                                val min = view.cloudRadius + tagItem.radius
                                val max = sqrt(
                                    ((centerX - view.paddingStart - tagItem.radius - view.tagMargin) / 2.0).pow(
                                        2.0
                                    ) * 2
                                )
                                // Math.random is in [0,1), so the distance falls between min and
                                // max; if max is below min, the distance still falls between the
                                // two.
                                val radius = min + Math.random() * (max - min)
                                val x = radius / sin(Math.toRadians(90.0)) * sin(Math.toRadians(90 - angle))
                                val y = radius / sin(Math.toRadians(90.0)) * sin(Math.toRadians(angle))
                                tagItem.centerX = (centerX - x).toFloat()
                                tagItem.centerY = (centerY - y).toFloat()
                            }

                            1 -> {
                                // Angle is 52 to 65 degrees. Measured from tag 0's anchor, which
                                // equals its placed center, the tag goes right by the cosine part
                                // and up by the larger sine part.
                                val angle = 52 + Math.random() * 13
                                val halfWidth =
                                    (centerX - view.paddingStart - tagItem.radius - view.tagMargin) / 2.0
                                // The lower bound is both radii plus the margin, so at the
                                // shortest distance the two tags sit one margin apart.
                                val minRadius =
                                    view.topTagList[0].radius + tagItem.radius + view.tagMargin
                                val maxRadius = sqrt(halfWidth.pow(2.0) * 2)
                                val radius = minRadius + Math.random() * (maxRadius - minRadius)
                                val x = radius / sin(Math.toRadians(90.0)) * sin(Math.toRadians(angle))
                                val y = radius / sin(Math.toRadians(90.0)) * sin(Math.toRadians(90 - angle))
                                tagItem.centerX = (view.topTagList[0].offsetX + y).toFloat()
                                tagItem.centerY = (view.topTagList[0].offsetY - x).toFloat()
                            }

                            2 -> {
                                // Angle is 10 to 30 degrees. The tag is placed right of tag 1 and
                                // below it, with the larger offset going right.
                                val angle = Math.random() * 20 + 10
                                val minRadius = tagItem.radius + view.tagMargin
                                val maxRadius =
                                    view.viewWidth / 2 - tagItem.radius - view.tagMargin
                                // minHeight is the vertical room from tag 1 down to boundaryY, and
                                // maxHeight is the horizontal room to boundaryX. Their hypotenuse
                                // sets the largest distance.
                                val minHeight =
                                    boundaryY - view.topTagList[1].offsetY - tagItem.radius
                                val maxHeight =
                                    boundaryX - view.topTagList[1].offsetX - tagItem.radius - view.tagMargin
                                // The shortest distance combines this tag's radius plus margin
                                // with half the view width less the radius and margin.
                                val minCenter =
                                    sqrt(minRadius.toDouble().pow(2.0) + maxRadius.toDouble().pow(2.0))
                                val maxCenter = sqrt(
                                    maxHeight.toDouble().pow(2.0) + minHeight.toDouble().pow(2.0)
                                )
                                val radius = minCenter + Math.random() * (maxCenter - minCenter)
                                val x = radius / sin(Math.toRadians(90.0)) * sin(Math.toRadians(angle))
                                val y = radius / sin(Math.toRadians(90.0)) * sin(Math.toRadians(90 - angle))
                                tagItem.centerX = (view.topTagList[1].offsetX + y).toFloat()
                                tagItem.centerY = (view.topTagList[1].offsetY + x).toFloat()
                            }

                            3 -> {
                                // Angle is 10 to 20 degrees. Its complement, 70 to 80, drives the
                                // vertical offset, so the tag goes mostly up and a little left of
                                // tag 2.
                                val angle = Math.random() * 10 + 10
                                val startAngle = 90 - angle
                                val minRadius =
                                    view.topTagList[2].radius + tagItem.radius + view.tagMargin
                                val maxRadius = tagItem.radius - view.tagMargin
                                val minHeight =
                                    view.topTagList[2].radius + tagItem.radius + view.tagMargin
                                // Allows 30 dp beyond touching distance; applyDimension converts
                                // this to pixels, for example 60 px at density 2.
                                val maxHeight =
                                    minHeight + TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 30f, view.context.resources.displayMetrics
                                    )
                                val maxWidth =
                                    boundaryX - view.topTagList[2].offsetX - tagItem.radius - view.tagMargin
                                val minCenter =
                                    sqrt(minRadius.toDouble().pow(2.0) + maxRadius.toDouble().pow(2.0))
                                val maxCenter = sqrt(
                                    maxHeight.toDouble().pow(2.0) + maxWidth.toDouble().pow(2.0)
                                )
                                val radius = minCenter + Math.random() * (maxCenter - minCenter)
                                val x =
                                    radius / sin(Math.toRadians(90.0)) * sin(Math.toRadians(startAngle))
                                val y =
                                    radius / sin(Math.toRadians(90.0)) * sin(Math.toRadians(angle))
                                tagItem.centerX = (view.topTagList[2].offsetX - y).toFloat()
                                tagItem.centerY = (view.topTagList[2].offsetY - x).toFloat()
                            }

                            4 -> {
                                // Angle is 1 to 45 degrees. The tag goes left of tag 3 by the
                                // cosine part, the larger one, and up by the sine part.
                                val angle = 1 + Math.random() * 44
                                val minRadius = tagItem.radius
                                val maxRadius =
                                    view.topTagList[3].radius + tagItem.radius
                                val minHeight =
                                    view.topTagList[3].offsetY - tagItem.radius - view.tagMargin
                                // The horizontal gap between tag 3 and tag 1, used as one leg of
                                // the largest distance.
                                val maxHeight =
                                    view.topTagList[3].offsetX - view.topTagList[1].offsetX
                                val minCenter =
                                    sqrt(minRadius.toDouble().pow(2.0) + maxRadius.toDouble().pow(2.0))
                                val maxCenter = sqrt(
                                    minHeight.toDouble().pow(2.0) + maxHeight.toDouble().pow(2.0)
                                )
                                val radius = minCenter + Math.random() * (maxCenter - minCenter)
                                val x = radius / sin(Math.toRadians(90.0)) * sin(Math.toRadians(angle))
                                val y = radius / sin(Math.toRadians(90.0)) * sin(Math.toRadians(90 - angle))
                                tagItem.centerX = (view.topTagList[3].offsetX - y).toFloat()
                                tagItem.centerY = (view.topTagList[3].offsetY - x).toFloat()
                            }

                            5 -> {
                                // Angle is 20 to 70 degrees. The tag goes left of tag 1 by the
                                // cosine part and up by the sine part.
                                val angle = 20 + Math.random() * 50
                                val startAngle = 90 - angle
                                val minRadius =
                                    view.topTagList[1].radius + view.tagMargin
                                val maxRadius =
                                    view.topTagList[1].offsetY - tagItem.radius - view.tagMargin - view.paddingTop
                                val maxHeight =
                                    view.topTagList[1].offsetX - view.paddingStart - tagItem.radius - view.tagMargin

                                // Starts near half of minRadius and is then raised to the touching
                                // distance of tag 1 and this tag. Example: tag 1 radius 30 and
                                // margin 10 give sqrt(1+400) = 20.02. With this tag's radius of 30
                                // the sum is 60, which is larger, so minCenter becomes 60.
                                var minCenter =
                                    sqrt(1.0.pow(2.0) + (minRadius / 2).toDouble().pow(2.0))
                                if ((view.topTagList[1].radius + tagItem.radius) > minCenter) {
                                    minCenter = (view.topTagList[1].radius + tagItem.radius).toDouble()
                                }
                                val maxCenter =
                                    sqrt(maxRadius.toDouble().pow(2.0) + (maxHeight / 2).toDouble().pow(2.0))
                                val radius = minCenter + Math.random() * (maxCenter - minCenter)
                                val x = radius / sin(Math.toRadians(90.0)) * sin(Math.toRadians(angle))
                                val y = radius / sin(Math.toRadians(90.0)) * sin(Math.toRadians(startAngle))
                                tagItem.centerX = (view.topTagList[1].offsetX - y).toFloat()
                                tagItem.centerY = (view.topTagList[1].offsetY - x).toFloat()
                            }

                            else -> {}
                        }
                        // The placed center becomes the anchor that moveTags keeps the tag near.
                        // Later slots also read these anchors from earlier tags.
                        tagItem.offsetX = tagItem.centerX
                        tagItem.offsetY = tagItem.centerY
                        // scale is the drift range around the anchor, in pixels, equal to
                        // tagMargin.
                        tagItem.scale = view.tagMargin
                        // Each is chosen with even odds. In moveTags, groupId 1 adds randomRateA
                        // to centerX and any other value subtracts it; order 2 adds randomRateB to
                        // centerY. Each bounce flips the sign.
                        tagItem.groupId = if (Math.random() > .5f) 1 else -1
                        tagItem.order = if (Math.random() > .5f) 2 else -2
                        // Rejection checks: outside the cloud circle, between the left and right
                        // edges, within the top half, and not overlapping any tag already placed.
                        // All checks run even after one fails; only the final flag matters.
                        if (view.isInsideCloud(
                                tagItem.centerX, tagItem.centerY, tagItem.radius
                            )
                        ) {
                            fits = false
                        }
                        if (tagItem.centerX < view.paddingStart + tagItem.radius) {
                            fits = false
                        }
                        if (tagItem.centerX > view.viewWidth - tagItem.radius) {
                            fits = false
                        }
                        if (tagItem.centerY < view.paddingTop + tagItem.radius) {
                            fits = false
                        }
                        // The lower bound is half the view height less the radius, so a top tag
                        // never crosses the midline. Example: height 600 and radius 30 cap centerY
                        // at 270.
                        if (tagItem.centerY > view.viewHeight / 2 - tagItem.radius) {
                            fits = false
                        }
                        for (k in 0 until view.topTagList.size) {
                            placedTag = view.topTagList[k]
                            if (tagItem.overlapsWith(placedTag)) {
                                fits = false
                                break
                            }
                        }
                        // A failure discards every tag of this half and restarts from slot 0,
                        // because later slots are positioned from earlier ones and cannot be
                        // retried alone.
                        if (fits) {
                            view.topTagList.add(tagItem)
                            i++
                        } else {
                            view.topTagList.clear()
                            i = 0
                        }
                    }
                }
            }
            if (view.bottomTagNames.size > 0) {
                if (view.bottomTagList.size != view.bottomTagNames.size) {
                    view.bottomTagList.clear()
                    // i still holds the top half's final count, so it must be reset before the
                    // bottom loop.
                    i = 0

                    // generate tag list
                    while (i < 6 && i < view.bottomTagNames.size && view.layoutActive) {
                        var placedTag: TagItem
                        var fits = true
                        val tag = view.bottomTagNames[i]
                        val lp =
                            view.layoutParams as ViewGroup.MarginLayoutParams
                        val tagItem = TagItem(
                            view.bottomTextColor,
                            view.bottomBorderColor,
                            tag,
                            view.tagTextSize,
                            view.tagSpacing
                        )
                        // calculate x/y of tag center
                        val boundaryX =
                            (view.viewWidth - view.paddingRight - tagItem.radius - lp.rightMargin - view.tagMargin).toFloat()
                        // For the bottom half, boundaryX also subtracts the margin, and boundaryY
                        // is the lowest center above the bottom padding.
                        val boundaryY =
                            (view.viewHeight - view.paddingBottom - tagItem.radius - view.tagMargin).toFloat()
                        val centerX = view.viewWidth / 2
                        val centerY = view.viewHeight / 2
                        when (i) {
                            0 -> {
                                // randomly place first tag
                                val angle = 20 + Math.random() * 15
                                val minRadius = tagItem.radius + view.tagMargin
                                val maxRadius = view.cloudRadius * 2
                                // Twice the cloud radius; together with minRadius it forms the
                                // shortest distance.
                                val minHeight = view.cloudRadius + view.cloudRadius
                                val maxHeight =
                                    (centerX - view.paddingStart - tagItem.radius - view.tagMargin) / 2.0
                                val minCenter =
                                    sqrt(minRadius.toDouble().pow(2.0) + minHeight.toDouble().pow(2.0))
                                val maxCenter =
                                    sqrt(maxRadius.toDouble().pow(2.0) + maxHeight.pow(2.0))
                                val radius = minCenter + Math.random() * (maxCenter - minCenter)
                                val x = radius / sin(Math.toRadians(90.0)) * sin(Math.toRadians(angle))
                                val y =
                                    radius / sin(Math.toRadians(90.0)) * sin(Math.toRadians(90 - angle))
                                tagItem.centerX = (centerX - y).toFloat()
                                tagItem.centerY = (centerY + x).toFloat()
                            }

                            1 -> {
                                // Angle is 60 to 80 degrees, so the tag goes right of center and
                                // mostly down. The distance runs from cloudRadius plus radius up
                                // to that sum times sqrt 2. Example: cloud 50 and radius 30 give
                                // 80 to 113.1.
                                val angle = 60 + Math.random() * 20
                                val maxRadius =
                                    view.cloudRadius.toDouble() + tagItem.radius
                                val minCenter = view.cloudRadius + tagItem.radius
                                val maxCenter = sqrt(maxRadius.pow(2.0) * 2)
                                val radius = minCenter + Math.random() * (maxCenter - minCenter)
                                val x = radius / sin(Math.toRadians(90.0)) * sin(Math.toRadians(angle))
                                val y =
                                    radius / sin(Math.toRadians(90.0)) * sin(Math.toRadians(90 - angle))
                                tagItem.centerX = (centerX + y).toFloat()
                                tagItem.centerY = (centerY + x).toFloat()
                            }

                            2 -> {
                                // Angle is 20 to 30 degrees, so the tag goes right of center,
                                // mostly right, and down. maxHeight is the room from the center to
                                // boundaryX.
                                val angle = 20 + Math.random() * 10
                                val minRadius = tagItem.radius.toDouble()
                                val maxRadius =
                                    view.cloudRadius + tagItem.radius.toDouble()
                                val minHeight =
                                    view.cloudRadius.toDouble() + tagItem.radius
                                val maxHeight = boundaryX - centerX.toDouble()
                                val minCenter =
                                    sqrt(minRadius.pow(2.0) + minHeight.pow(2.0))
                                val maxCenter =
                                    sqrt(maxRadius.pow(2.0) + maxHeight.pow(2.0))
                                val radius = minCenter + Math.random() * (maxCenter - minCenter)
                                val x = radius / sin(Math.toRadians(90.0)) * sin(Math.toRadians(angle))
                                val y =
                                    radius / sin(Math.toRadians(90.0)) * sin(Math.toRadians(90 - angle))
                                tagItem.centerX = (centerX + y).toFloat()
                                tagItem.centerY = (centerY + x).toFloat()
                            }

                            3 -> {
                                // Angle is 50 to 80 degrees. Measured from the view center, the
                                // tag goes left by the cosine part and down by the sine part.
                                val angle = 50 + Math.random() * 30
                                // The bottom edge of tag 0 plus this tag's radius and margin, as a
                                // y position. Subtracting centerY below turns it into a distance
                                // below center.
                                val minRadius =
                                    view.bottomTagList[0].offsetY + view.bottomTagList[0].radius + tagItem.radius + view.tagMargin
                                val maxRadius = centerY.toFloat()
                                val minHeight =
                                    tagItem.radius.toDouble()
                                val maxHeight =
                                    (centerX - view.paddingStart - tagItem.radius - view.tagMargin).toDouble()
                                val minCenter =
                                    sqrt((minRadius - maxRadius).toDouble().pow(2.0) + minHeight.pow(2.0))
                                val maxCenter =
                                    sqrt((boundaryY - maxRadius).toDouble().pow(2.0) + maxHeight.pow(2.0))
                                val radius = minCenter + Math.random() * (maxCenter - minCenter)
                                val x = radius / sin(Math.toRadians(90.0)) * sin(Math.toRadians(90 - angle))
                                val y =
                                    radius / sin(Math.toRadians(90.0)) * sin(Math.toRadians(angle))
                                tagItem.centerX = (centerX - x).toFloat()
                                tagItem.centerY = (centerY + y).toFloat()
                            }

                            4 -> {
                                // Angle is 50 to 80 degrees. The tag is placed right of tag 1 and
                                // below it, mostly below.
                                val angle = 50 + Math.random() * 30
                                val minRadius = tagItem.radius + view.tagMargin
                                val maxRadius =
                                    (view.bottomTagList[1].radius + tagItem.radius + view.tagMargin).toDouble()
                                val minHeight =
                                    boundaryY - view.bottomTagList[1].offsetY + tagItem.radius + view.tagMargin
                                val maxHeight =
                                    (boundaryX - view.bottomTagList[1].offsetX).toDouble()
                                val minCenter =
                                    sqrt(minRadius.toDouble().pow(2.0) + maxRadius.pow(2.0))
                                val maxCenter =
                                    sqrt(minHeight.toDouble().pow(2.0) + maxHeight.pow(2.0))
                                val radius = minCenter + Math.random() * (maxCenter - minCenter)
                                val x = radius / sin(Math.toRadians(90.0)) * sin(Math.toRadians(angle))
                                val y =
                                    radius / sin(Math.toRadians(90.0)) * sin(Math.toRadians(90 - angle))
                                tagItem.centerX = (view.bottomTagList[1].offsetX + y).toFloat()
                                tagItem.centerY = (view.bottomTagList[1].offsetY + x).toFloat()
                            }

                            5 -> {
                                // Angle is 20 to 40 degrees. The tag is placed right of tag 3 and
                                // below it, mostly right.
                                val angle = 20 + Math.random() * 20
                                val minRadius =
                                    boundaryY - view.bottomTagList[3].offsetY + tagItem.radius + view.tagMargin
                                val maxRadius =
                                    (centerX + view.cloudRadius - view.bottomTagList[3].offsetX).toDouble()
                                val minHeight =
                                    (view.bottomTagList[3].radius + tagItem.radius).toDouble()
                                val maxCenter =
                                    sqrt(minRadius.toDouble().pow(2.0) + maxRadius.pow(2.0))
                                // The lower bound here is the touching distance minHeight itself,
                                // not a hypotenuse.
                                val radius = minHeight + Math.random() * (maxCenter - minHeight)
                                val x = radius / sin(Math.toRadians(90.0)) * sin(Math.toRadians(angle))
                                val y =
                                    radius / sin(Math.toRadians(90.0)) * sin(Math.toRadians(90 - angle))
                                tagItem.centerX = (view.bottomTagList[3].offsetX + y).toFloat()
                                tagItem.centerY = (view.bottomTagList[3].offsetY + x).toFloat()
                            }

                            else -> {}
                        }
                        tagItem.offsetX = tagItem.centerX
                        tagItem.offsetY = tagItem.centerY
                        tagItem.scale = view.tagMargin
                        tagItem.groupId = if (Math.random() > .5f) 1 else -1
                        tagItem.order = if (Math.random() > .5f) 2 else -2
                        if (view.isInsideCloud(
                                tagItem.centerX, tagItem.centerY, tagItem.radius
                            )
                        ) {
                            fits = false
                        }
                        if (tagItem.centerX < view.paddingStart + tagItem.radius) {
                            fits = false
                        }
                        if (tagItem.centerX > view.viewWidth - tagItem.radius) {
                            fits = false
                        }
                        // The upper bound is the midline plus the radius, so bottom tags stay
                        // below the middle. Example: height 600 and radius 30 give a smallest
                        // allowed centerY of 330.
                        if (tagItem.centerY < view.viewHeight / 2 + tagItem.radius) {
                            fits = false
                        }
                        if (tagItem.centerY > view.viewHeight - tagItem.radius) {
                            fits = false
                        }
                        for (k in 0 until view.bottomTagList.size) {
                            placedTag = view.bottomTagList[k]
                            if (tagItem.overlapsWith(placedTag)) {
                                fits = false
                                break
                            }
                        }
                        if (fits) {
                            view.bottomTagList.add(tagItem)
                            i++
                        } else {
                            view.bottomTagList.clear()
                            i = 0
                        }
                    }
                }
            }
            // Only one animation thread per view. It is created on a completed layout when no live
            // one exists.
            if (!view.staticLayout) {
                if (view.layoutThread == null
                    || !view.layoutThread!!.isAlive
                ) {
                    // Started from the placement thread once both halves are done. If placement
                    // stopped because layoutActive turned false, the new thread's loop exits at
                    // once.
                    view.layoutThread = Thread(AnimationTask(view))
                    view.layoutThread!!.start()
                }
            }
        }

        /**
         * Advances each tag one step. It moves the tag by its rates in the current directions,
         * bounces it off the edges of its half, otherwise keeps it within scale of its anchor, and
         * finally undoes the step if the tag now intersects another tag or the cloud. frontFirst
         * true applies the top-half vertical limits; false applies the bottom-half limits.
         */
        private fun moveTags(view: CloudTagView, tagList: MutableList<TagItem>?, frontFirst: Boolean) {
            for (item in tagList!!) {
                var intersect = false
                val ox = item.centerX
                val oy = item.centerY

                // Example: with randomRateA 2 and groupId -1, centerX drops by 2 this frame.
                item.centerX = item.centerX + if ((item.groupId == 1)) item.randomRateA else (-1 * item.randomRateA.toDouble()).toFloat()
                item.centerY = item.centerY + if (item.order == 2) item.randomRateB else (-1 * item.randomRateB.toDouble()).toFloat()

                // A wall hit clamps the center onto the limit and flips only that axis's
                // direction.
                if (frontFirst) {
                    if ((item.centerX < view.paddingStart + item.radius)) {
                        item.centerX = (view.paddingStart + item.radius)
                        item.groupId = -1 * item.groupId
                        intersect = true
                    }
                    if (item.centerX > view.viewWidth - item.radius) {
                        item.centerX = (view.viewWidth - item.radius)
                        item.groupId = -1 * item.groupId
                        intersect = true
                    }
                    if (item.centerY < view.paddingTop + item.radius) {
                        item.centerY = (view.paddingTop + item.radius)
                        item.order = -1 * item.order
                        intersect = true
                    }
                    if ((item.centerY > view.viewHeight / 2 - item.radius)) {
                        item.centerY = (view.viewHeight / 2 - item.radius)
                        item.order = -1 * item.order
                        intersect = true
                    }
                } else {
                    if ((item.centerX < view.paddingStart + item.radius)) {
                        item.centerX = (view.paddingStart + item.radius)
                        item.groupId = -1 * item.groupId
                        intersect = true
                    }
                    if (item.centerX > view.viewWidth - item.radius) {
                        item.centerX = (view.viewWidth - item.radius)
                        item.groupId = -1 * item.groupId
                        intersect = true
                    }
                    if ((item.centerY < view.viewHeight / 2 + item.radius)) {
                        item.centerY = (view.viewHeight / 2 + item.radius)
                        item.order = -1 * item.order
                        intersect = true
                    }
                    if ((item.centerY > view.viewHeight - item.radius)) {
                        item.centerY = (view.viewHeight - item.radius)
                        item.order = -1 * item.order
                        intersect = true
                    }
                }

                // keep the tag within its drift range only when no edge was hit
                if (!intersect) {
                    // A scale below 0, as with the default tagMargin of -1, skips this clamp, so
                    // the tag roams its whole half. Example: offsetX 100, scale 10 and a rate of 3
                    // to the right would reach 112 after four steps; centerX is set to 110 and
                    // groupId turns to -1.
                    if (item.scale >= 0) {
                        if ((item.centerX < item.offsetX - item.scale)) {
                            item.centerX = (item.offsetX - item.scale)
                            item.groupId = -1 * item.groupId
                        }
                        if ((item.centerX > item.offsetX + item.scale)) {
                            item.centerX = item.offsetX + item.scale
                            item.groupId = -1 * item.groupId
                        }
                        if ((item.centerY < item.offsetY - item.scale)) {
                            item.centerY = (item.offsetY - item.scale)
                            item.order = -1 * item.order
                        }
                        if ((item.centerY > item.offsetY + item.scale)) {
                            item.centerY = item.offsetY + item.scale
                            item.order = -1 * item.order
                        }
                    }
                }

                // Compares this tag's new position with every other tag in the same list. On a hit
                // it returns to the position from before this step and reverses both directions.
                // Tags earlier in the list have already moved this frame.
                for (j in tagList) {
                    if (item != j) {
                        if (item.intersects(j)) {
                            item.centerX = ox
                            item.centerY = oy
                            item.groupId = -1 * item.groupId
                            item.order = -1 * item.order
                        }
                    }
                }

                // The cloud is checked last, so even a clamped position is undone if it touches
                // the central circle.
                if (view.isInsideCloud(item.centerX, item.centerY, item.radius)) {
                    item.centerX = ox
                    item.centerY = oy
                    item.groupId = -1 * item.groupId
                    item.order = -1 * item.order
                }
            }
        }
    }

    /**
     * init is declared after every property, and Kotlin runs initializers in declaration order, so
     * paint and the fields already exist when this block runs.
     */
    init {
        // Reads values by index from the view's styleable attributes, with defStyle passed as the
        // default style attribute.
        val arr =
            context.obtainStyledAttributes(attrs, R.styleable.CloudTagView, defStyle, 0)

        staticLayout = arr.getBoolean(5, false)
        tagTextSize = arr.getDimension(
            6, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 14f, context.resources.displayMetrics
            )
        )
        topTextColor = arr.getColor(8, Color.WHITE)
        bottomTextColor = arr.getColor(1, Color.WHITE)
        topBorderColor = arr.getColor(7, Color.BLACK)
        bottomBorderColor = arr.getColor(0, Color.BLACK)
        tagSpacing = arr.getDimension(
            4, 0f
        )
        // The default of -1 adds no positive gap during placement and, through scale, turns off
        // the drift clamp.
        tagMargin = arr.getDimension(
            3, -1f
        )
        cloudRadius = arr.getDimension(
            2, 0f
        )
        // The TypedArray must be recycled after reading and must not be used afterward.
        arr.recycle()

        val configuration = ViewConfiguration.get(context)
        // The distance in pixels that the platform treats as movement rather than a tap, scaled
        // for the screen density.
        touchSlop = configuration.scaledTouchSlop

        // paint takes the tag text size; the tags themselves are painted through TagItem.draw.
        paint.textSize = tagTextSize
        paint.isAntiAlias = true
    }
}
