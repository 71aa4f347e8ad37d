/*
 * Finishes setting up the moment list once the current user has loaded. It stores the user, builds
 * and binds the adapter, wires paging and the scroll handler, and then triggers the first refresh.
 * The order matters: initAdapter must run before the adapter is configured and bound, and
 * onRefresh comes last so the loaded items land in a bound adapter. When the list comes to rest
 * after scrolling, the handler redraws the visible rows if a voice clip belonging to one of them
 * is playing. It then lets the fragment drop official moments and animate the coterie feed over
 * the visible range.
 */
package club.brivoza.app.moment.ui.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.AppApplicationLike;
import club.brivoza.app.moment.model.entity.SMomentItemVO;
import club.brivoza.app.user.model.entity.BaseUserVO;

import com.ch.base.net.ApiCallback;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

final class UserLoadCallback extends ApiCallback<BaseUserVO> {
    final MomentListFragment fragment;

    UserLoadCallback(MomentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess2(BaseUserVO baseUserVO) {
        super.onSuccess2(baseUserVO);
        this.fragment.currentUser = baseUserVO;
        this.fragment.initAdapter();
        // Lists opened from a group hide the author and are flagged for refresh.
        this.fragment.adapter.showAuthor = !this.fragment.param.fromGroup;
        if (this.fragment.param.fromGroup) {
            this.fragment.needsRefresh = true;
        }
        this.fragment.recyclerView.setAdapter(this.fragment.adapter);
        this.fragment.adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public final void onLoadMoreRequested() {
                // A negative nextPageOffset means there is no further page, so load-more requests
                // are ignored.
                if (UserLoadCallback.this.fragment.nextPageOffset >= 0) {
                    UserLoadCallback.this.fragment.loadMoments();
                }
            }
        }, this.fragment.recyclerView);
        this.fragment.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The list is kept across scroll events and handed to removeOfficialMoments each time,
            // so the fragment can keep ids between calls.
            private ArrayList<String> visibleIds = new ArrayList();

            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int i) {
                super.onScrollStateChanged(recyclerView, i);
                int findFirstVisibleItemPosition = ((LinearLayoutManager) UserLoadCallback.this.fragment.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                int findLastVisibleItemPosition = ((LinearLayoutManager) UserLoadCallback.this.fragment.recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // Nothing is done while no item is visible, or when the positions fall outside the
                // adapter's data, for example after the data has shrunk.
                if (findFirstVisibleItemPosition < 0 || findLastVisibleItemPosition < 0 || findFirstVisibleItemPosition > findLastVisibleItemPosition) {
                } else if (UserLoadCallback.this.fragment.adapter.getData().size() != 0 && findLastVisibleItemPosition < UserLoadCallback.this.fragment.adapter.getData().size() && findFirstVisibleItemPosition >= 0) {
                    // State 0 is RecyclerView's idle state, so this work runs only after scrolling
                    // stops, not on every frame.
                    if (i == 0) {
                        int playingPosition = -1;
                        int position = findFirstVisibleItemPosition;
                        // Checks from first up to and including last. For example, first 2
                        // and last 5 checks 2, 3, 4 and 5, and playingPosition keeps the highest playing index.
                        while (position <= findLastVisibleItemPosition) {
                            playingPosition = AppApplicationLike.playAudioUtil.isUrlSource(((SMomentItemVO)UserLoadCallback.this.fragment.adapter.getData().get(position)).id) ? position : playingPosition;
                            position++;
                        }
                        if (!(AppApplicationLike.playAudioUtil == null || !AppApplicationLike.playAudioUtil.isPlaying() || playingPosition < 0)) {
                            // The count is last minus first plus one. For example, 2..5 refreshes 4 items
                            // starting at position 2.
                            UserLoadCallback.this.fragment.adapter.notifyItemRangeChanged(findFirstVisibleItemPosition, findLastVisibleItemPosition - findFirstVisibleItemPosition + 1);
                        }
                        // These two calls run on every idle stop with a valid range, whether or
                        // not audio is playing.
                        UserLoadCallback.this.fragment.removeOfficialMoments(findFirstVisibleItemPosition, findLastVisibleItemPosition, this.visibleIds);
                        UserLoadCallback.this.fragment.animateCoterieFeed(findFirstVisibleItemPosition, findLastVisibleItemPosition);
                    }
                }
            }
        });
        this.fragment.onRefresh();
    }
}
