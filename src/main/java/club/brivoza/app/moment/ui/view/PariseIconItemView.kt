/*
 * Shows a praise icon and, when IndexChangeListener reports a count, reveals a "+N" count label
 * and a mask over the icon.
 */
package club.brivoza.app.moment.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import club.brivoza.app.R
import com.ch.base.log.Logger2
import com.ch.chui.widget.IndexChangeListener
import com.netease.nim.uikit.common.ui.imageview.CircleImageView

class PariseIconItemView  @JvmOverloads constructor(
    context: Context ,attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), IndexChangeListener {

    private var countShown: Boolean = false

    init {
        // The layout is inflated without a parent and then added as the only child, so the lookups
        // in onIndexChanged search this inflated tree.
        val inflate = LayoutInflater.from(context).inflate(R.layout.adapter_moment_praise_icon_item, null, false)
        addView(inflate)
    }

    override fun onIndexChanged(count: Int) {
        Logger2.warn("praise_icon","count:"+count)

        countShown = true;
        val countTv = findViewById<TextView>(R.id.tv_moment_praise_count)
        val maskView = findViewById<CircleImageView>(R.id.iv_moment_praise_icon_mask)
        // Counts above 99 are capped, so 150 shows "+99", while 7 shows "+7".
        if (count > 99) {
            countTv.text = "+99"
        } else {
            countTv.text = "+" + count
        }
        countTv.visibility = View.VISIBLE;
        maskView.visibility = View.VISIBLE;
    }

}
