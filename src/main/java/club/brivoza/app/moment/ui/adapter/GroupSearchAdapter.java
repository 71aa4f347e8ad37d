/*
 * Lists coterie search results, tinting the first occurrence of the current keyword inside each
 * name.
 */
package club.brivoza.app.moment.ui.adapter;

import android.graphics.Color;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import club.brivoza.app.R;
import club.brivoza.app.common.ui.adapter.CommonBaseAdapter;
import club.brivoza.app.moment.model.entity.SCoterieVO;

import com.chad.library.adapter.base.BaseViewHolder;

public final class GroupSearchAdapter extends CommonBaseAdapter {

    /**
     * Set by the host before a refresh; convert reads it for every row.
     */
    private String keyword;

    public GroupSearchAdapter() {
        super(R.layout.adapter_group_search_list_item);
    }

    public final void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected final void convert(BaseViewHolder viewHolder, Object data) {
        SCoterieVO item = (SCoterieVO)data;
        // Only the first match is found: name "Run club" with keyword "club" gives index 4, and
        // the span covers 4 to 8.
        int index = item.name.indexOf(keyword);
        SpannableStringBuilder builder = new SpannableStringBuilder(item.name);
        // An empty keyword matches at index 0, so the emptiness check prevents a zero-length
        // highlight.
        if (index >= 0 && !TextUtils.isEmpty(keyword)) {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFC6656")), index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        viewHolder.setText(R.id.tv_group_search_list_item_name, builder);
    }
}
