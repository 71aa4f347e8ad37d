/*
 * Fills the text chips in a frame layout with the names of recommended coteries, brings each chip
 * into place, and then marks the feed entry as animated. Because it is a Runnable, it runs
 * whenever it is posted, so the layout must already hold its chips. The chip at child index i
 * shows, and opens, the coterie at the same index of the fragment's recommendCoteries list. That
 * list needs at least as many entries as the layout has children, or get(i) throws.
 */
package club.brivoza.app.moment.ui.fragment;

import club.brivoza.app.moment.MomentComponent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import club.brivoza.app.moment.model.entity.ExtMomentFeed;
import club.brivoza.app.moment.ui.activity.GroupMomentActivity;

final class CoterieChipAnimator implements Runnable {
    final MomentListFragment fragment;
    final FrameLayout layout;
    final int direction;
    final int offset;
    final ExtMomentFeed feed;

    CoterieChipAnimator(MomentListFragment fragment, FrameLayout frameLayout, int direction, int offset, ExtMomentFeed extMomentFeed) {
        this.fragment = fragment;
        this.layout = frameLayout;
        this.direction = direction;
        this.offset = offset;
        this.feed = extMomentFeed;
    }

    @Override
    public final void run() {
        for (int i = 0; i < this.layout.getChildCount(); i++) {
            int index = i;
            TextView textView = (TextView) this.layout.getChildAt(i);
            // Each chip starts fully transparent before it is placed or animated.
            textView.setAlpha(0.0f);
            textView.setText(this.fragment.recommendCoteries.coteries.get(i).name);
            // The index is copied into an effectively final local so each listener opens the
            // coterie for its own chip. The coterie is looked up in the list at click time.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    MomentComponent.getMomentFlow();
                    GroupMomentActivity.start(fragment.getActivity(), fragment.recommendCoteries.coteries.get(index));
                }
            });
            // Even chips move by -offset and odd chips by +offset, e.g. offset 40 gives chips 0
            // and 2 -40, chips 1 and 3 +40. direction 0 places the chip at once (placeFeedLabel); any other
            // value animates it in (animateFeedLabel).
            if (i % 2 == 0) {
                if (this.direction == 0) {
                    MomentListFragment.placeFeedLabel(i, textView, 0 - this.offset);
                } else {
                    MomentListFragment.animateFeedLabel(i, textView, 0 - this.offset);
                }
            } else if (this.direction == 0) {
                MomentListFragment.placeFeedLabel(i, textView, this.offset);
            } else {
                MomentListFragment.animateFeedLabel(i, textView, this.offset);
            }
        }
        // Set only after every chip has been handled, so the feed entry records that its animation
        // has started.
        this.feed.showedAnim = true;
    }
}
