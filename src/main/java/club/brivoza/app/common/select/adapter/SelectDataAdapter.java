/*
 * Adapts SelectData for the popup select window by using each entry's name as the row text; the
 * rest of the adapter behavior is inherited from DefPopupSelectWindowAdapter.
 */
package club.brivoza.app.common.select.adapter;

import android.content.Context;
import android.view.View;

import club.brivoza.app.common.select.model.SelectData;

import com.ch.chui.ui.popselect.DefPopupSelectWindowAdapter;

public class SelectDataAdapter extends DefPopupSelectWindowAdapter<SelectData> {
    public SelectDataAdapter(Context context) {
        super(context);
    }

    @Override
    protected CharSequence getName(SelectData data, int position, View view) {
        return data.name;
    }
}
