/*
 * Click handler for a SelfTagLayout: it reports the click to VdsAgent, then has the layout show
 * its comparison dialog using the context given at construction.
 */
package club.brivoza.app.ui.widget;

import android.content.Context;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class SelfTagClickListener implements View.OnClickListener {

	private final SelfTagLayout owner;
	private final Context context;

	SelfTagClickListener(SelfTagLayout owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		this.owner.showCompareDialog(this.context, view);
	}

}
