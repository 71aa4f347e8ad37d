/*
 * Selection-list adapter that shows each item by the name field of an SDomainVo.
 */
package club.brivoza.app.district.adapter;

import android.content.Context;

import club.brivoza.app.config.model.entity.SDomainVo;
import com.ch.chui.ui.popselect.SelectItemAdapter;

/**
 * 地区适配器
 */
public final class DistrictAdapter extends SelectItemAdapter {

  public DistrictAdapter(Context context) {
    super(context);
  }

  @Override
  protected final CharSequence getItemText(Object item) {
    // Every item must be an SDomainVo, or this cast throws ClassCastException.
    return ((SDomainVo) item).name;
  }

}
