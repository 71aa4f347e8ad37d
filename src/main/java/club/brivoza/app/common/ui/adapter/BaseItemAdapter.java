/*
 * Base for quick adapters that installs the custom LoadMoreEndView footer on every subclass as
 * soon as it is constructed.
 */
package club.brivoza.app.common.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import club.brivoza.app.common.ui.LoadMoreEndView;

public abstract class BaseItemAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public BaseItemAdapter(int layoutResId) {
        super(layoutResId);

        setLoadMoreView(new LoadMoreEndView());
    }
}
