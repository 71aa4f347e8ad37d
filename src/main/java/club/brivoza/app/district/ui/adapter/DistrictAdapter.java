/*
 * Popup selection adapter for SDomainVo items, labelling each row with the item's name field;
 * position and view are ignored.
 */
package club.brivoza.app.district.ui.adapter;

import android.content.Context;
import android.view.View;

import club.brivoza.app.config.model.entity.SDomainVo;

import com.ch.chui.ui.popselect.DefPopupSelectWindowAdapter;

public class DistrictAdapter extends DefPopupSelectWindowAdapter<SDomainVo> {
    public DistrictAdapter(Context context) {
        super(context);
    }

    @Override
    protected CharSequence getName(SDomainVo data, int position, View view) {
        return data.name;
    }
}
