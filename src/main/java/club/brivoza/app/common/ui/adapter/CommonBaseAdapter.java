/*
 * Base for BaseQuickAdapter-backed lists that installs a LoadMoreEndView as the load-more footer
 * for every subclass built through this constructor.
 */
package club.brivoza.app.common.ui.adapter;

import club.brivoza.app.common.ui.LoadMoreEndView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class CommonBaseAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    public CommonBaseAdapter(int layoutResId) {
        super(layoutResId);

        setLoadMoreView(new LoadMoreEndView());
    }
}
