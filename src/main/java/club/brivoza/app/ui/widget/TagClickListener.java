/*
 * Click handler for a CurrentTagLayout: it reports the click to VdsAgent, then passes the context
 * stored at construction and the clicked view to the layout's onTagClick.
 */
package club.brivoza.app.ui.widget;

import android.content.Context;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class TagClickListener implements View.OnClickListener {

	private final CurrentTagLayout tagLayout;
	private final Context context;

	TagClickListener(CurrentTagLayout tagLayout, Context context) {
		this.tagLayout = tagLayout;
		this.context = context;
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		tagLayout.onTagClick(context, view);
	}

}
