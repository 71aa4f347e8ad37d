/*
 * Feeds SelectData items to the popup select list and uses each item's name as its row text.
 */
package club.brivoza.app.common.select.adapter;

import android.content.Context;
import android.view.View;

import club.brivoza.app.common.select.model.SelectData;

import com.ch.chui.ui.popselect.PopSelectAdapter;

public class SelectAdapter extends PopSelectAdapter<SelectData> {

    public SelectAdapter(Context context) {
        super(context);
    }

    @Override
    protected CharSequence getItemText(SelectData select, int position, View view) {
        return select.name;
    }
}
