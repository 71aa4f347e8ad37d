/*
 * Lists plain strings, binding each item into the common select-list row layout.
 */
package club.brivoza.app.common.selectlist;

import club.brivoza.app.R;
import club.brivoza.app.common.ui.adapter.CommonBaseAdapter;

import com.chad.library.adapter.base.BaseViewHolder;

public final class SelectListAdapter extends CommonBaseAdapter<String, BaseViewHolder> {

	public SelectListAdapter() {
		super(R.layout.dialog_select_list_common_item);
	}

	@Override
	protected final void convert(BaseViewHolder baseViewHolder, String o) {
		baseViewHolder
				.setText(R.id.tv_dialog_select_list_common_text, o);
	}
}
