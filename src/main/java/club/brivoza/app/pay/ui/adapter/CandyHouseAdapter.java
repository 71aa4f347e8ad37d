/*
 * Binds each MybHouse to a row with its title, its price followed by 糖果, an icon loaded through
 * Glide, and a divider line. It registers the exchange button for child clicks, which is what
 * CandyHouseActivity's onItemChildClick handles.
 */
package club.brivoza.app.pay.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import club.brivoza.app.R;
import club.brivoza.app.common.ui.adapter.BaseItemAdapter;
import club.brivoza.app.pay.model.entity.MybHouse;

import com.ch.base.utils.glide.GlideImageLoader;
import com.chad.library.adapter.base.BaseViewHolder;

public class CandyHouseAdapter extends BaseItemAdapter<MybHouse, BaseViewHolder> {
    public CandyHouseAdapter() {
        super(R.layout.adapter_candy_house_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, MybHouse item) {
        Context context = helper.itemView.getContext();
        helper.setText(R.id.tv_candy_house_item_title, item.getName()).setText(R.id.tv_candy_house_item_price, item.getPrice() + "糖果");
        // Shown first on every bind because holders are reused, then hidden only for layout
        // position 1.
        helper.setVisible(R.id.candy_house_line, true);
        if(helper.getLayoutPosition()==1){
            helper.setVisible(R.id.candy_house_line, false);
        }
        GlideImageLoader.INSTANCE.loadImageSimple(context,item.getImage(),(ImageView) helper.getView(R.id.iv_candy_house_item_icon));
        helper.addOnClickListener(R.id.tv_candy_house_item_exchange);
    }
}
