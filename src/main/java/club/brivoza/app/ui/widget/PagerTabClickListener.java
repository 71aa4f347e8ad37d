/*
 * Click handler bound to one tab position: it reports the click to VdsAgent, then has the owning
 * strip notify its tab listener and switch the pager to that position.
 */
package club.brivoza.app.ui.widget;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class PagerTabClickListener implements View.OnClickListener {

	private final MyPagerTabStrip owner;
	private final int position;

	PagerTabClickListener(MyPagerTabStrip owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		this.owner.onTabTapped(this.position, view);
	}

}
