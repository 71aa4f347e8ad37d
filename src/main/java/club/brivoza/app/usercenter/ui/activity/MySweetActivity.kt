/*
 * Shows the user's sweet value and a grid table of which actions each level allows, loaded once
 * from the user-center controller. initView sets up the grid recycler with a placeholder
 * five-column layout and a spacing decoration. initData shows a progress indicator and fetches the
 * config. On success the callback resets the span count, rebuilds the cells, feeds the ring and
 * level progress views, and keeps the config for the title bar's rule label. The callback relies
 * on gridLayoutManager and adapter already being set in initView.
 */
package club.brivoza.app.usercenter.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.ui.widget.LevelProgressView
import club.brivoza.app.ui.widget.RingProgressView
import club.brivoza.app.usercenter.UserCenterProvider
import club.brivoza.app.usercenter.model.entity.EnumLevelTableType
import club.brivoza.app.usercenter.model.entity.LevelPurviewEntity
import club.brivoza.app.usercenter.model.entity.SSweetConfigVO
import club.brivoza.app.usercenter.ui.adapter.MySweetAdapter
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils

class MySweetActivity:AppBaseActivity() {

    private lateinit var ringProgressView: RingProgressView
    private lateinit var levelProgressView: LevelProgressView
    private lateinit var levelRecycler:RecyclerView
    private lateinit var adapter: MySweetAdapter
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * Stays null until a fetch succeeds, so the rule label does nothing before then.
     */
    private var config:SSweetConfigVO? = null

    companion object{
        fun start(activity: Context){
            activity.startActivity(Intent(activity,MySweetActivity::class.java))
        }
    }

    override fun provideLayoutResId(): Int {
        return R.layout.activity_my_sweet
    }

    override fun initView(savedInstanceState: Bundle?) {
        ringProgressView = findViewById(R.id.rpv_my_sweet_sweet)
        levelProgressView = findViewById(R.id.lpv_my_sweet)
        levelRecycler = findViewById(R.id.recyc_my_sweet_level)

        // Five spans is only the starting count; the fetch result replaces it.
        gridLayoutManager = GridLayoutManager(activity,5)
        levelRecycler.layoutManager = gridLayoutManager
        levelRecycler.addItemDecoration(SpaceItemDecoration(1f))
        adapter = MySweetAdapter()
        adapter.bindToRecyclerView(levelRecycler)
    }

    override fun initListener() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        mSDKTitleBar?.setTitle("我的甜蜜值")
        mSDKTitleBar?.setRightLabel("甜蜜值规则",  null,1)
        mSDKTitleBar?.setRightTextColor(Color.parseColor("#5856D6"))
        mSDKTitleBar?.setBackgroundColor(Color.parseColor("#E6FFFFFF"))

        showProgress()
        UserCenterProvider.obtainController().fetchSweetConfig(object :ApiCallback<SSweetConfigVO>(){
            override fun onSuccess(result:SSweetConfigVO) {
                super.onSuccess(result)
                config = result
                // Both lists are required. Otherwise the code routes to onFailed with status -1,
                // so the user sees the same toast as for a network failure.
                if(result.levels != null && result.actions != null){
                    val entityList = ArrayList<LevelPurviewEntity>()
                    // one column for the action names plus one per level
                    gridLayoutManager.setSpanCount(result.levels!!.size + 1)
                    // Cells are added row by row. The header row is a corner cell plus one cell
                    // per level. Each action then adds its name cell followed by one cell per
                    // level. Example: 3 levels and 2 actions give 4 spans and 4 + 2×4 = 12 cells
                    // in 3 rows.
                    entityList.add(LevelPurviewEntity(EnumLevelTableType.FIRST_ROW,"甜蜜值"))
                    result.levels!!.forEach {
                        entityList.add(LevelPurviewEntity(EnumLevelTableType.FIRST_ROW,
                            it.name, String.format("%s ~ %s",it.start, it.end)))
                    }
                    result.actions!!.forEach { action->
                        entityList.add(LevelPurviewEntity(EnumLevelTableType.FIRST_COLUMNS,action.name))
                        result.levels!!.forEach { level->
                            if(level.allowedActions != null &&  level.allowedActions!!.contains(action.id)){
                                entityList.add(LevelPurviewEntity(EnumLevelTableType.HAVE))
                            } else {
                                entityList.add(LevelPurviewEntity(EnumLevelTableType.NULL))
                            }
                        }
                    }
                    adapter.setNewData(entityList)

                    val sweet = result.sweet
                    // Both progress views take the raw sweet value plus the level list; the list
                    // supplies the range bounds.
                    ringProgressView.startAnimation(sweet)
                    ringProgressView.setLevels(result.levels!!)

                    levelProgressView.setTargetProgress(sweet)
                    levelProgressView.setLevelDatas(result.levels!!)
                } else {
                    onFailed(APIStatus(-1, "数据错误，请重试"))
                }
            }

            override fun onFailed(apiStatus:APIStatus) {
                super.onFailed(apiStatus)
                ToastUtils.showShort(apiStatus.message)
            }

            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }

        })
    }

    override fun onRightClicked() {
        super.onRightClicked()
        // Passes the loaded config on, so the rule page reuses this fetch's data.
        config?.let {
            UserCenterProvider.obtainFlow().openSweetRule(activity,it)
        }
    }

    inner class SpaceItemDecoration(dp:Float): RecyclerView.ItemDecoration() {

        /**
         * Converted to pixels once, when the decoration is constructed.
         */
        private val spacing = AppUtils.dipToPx(dp)

        /**
         * Every cell gets spacing on its right and bottom edges. With 4 spans, positions 3, 7 and
         * 11 end their rows and get no right spacing.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            outRect.right = spacing
            outRect.bottom = spacing
            // last cell of each row gets no right spacing
            if ((position + 1) % gridLayoutManager.spanCount == 0) {
                outRect.right = 0
            }
        }

    }

}
