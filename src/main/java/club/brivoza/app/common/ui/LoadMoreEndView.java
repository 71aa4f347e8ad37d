/*
 * Points the list's load-more footer at a custom layout and at the view ids inside it for the
 * loading, failed and end states.
 */
package club.brivoza.app.common.ui;

import club.brivoza.app.R;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

public class LoadMoreEndView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.view_load_more_end;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.iv_load_more_end;
    }

}
