/*
 * Feeds a list of Addon items to an AdapterView, one cell per item, and shows each item's id as a
 * drawable loaded through Glide. Cells are inflated once and then recycled. A ViewHolder stored as
 * the cell's tag keeps its two image views, so rebinding skips repeated view lookups.
 */
package club.brivoza.app.sticker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import club.brivoza.app.R;
import club.brivoza.app.sticker.model.Addon;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class StickerAdapter extends BaseAdapter {

    Context context;
    List<Addon> addons;

    public StickerAdapter(Context context, List<Addon> effectIds) {
        this.addons = effectIds;
        this.context = context;
    }

    @Override public int getCount() {
        return addons.size();
    }

    @Override public Object getItem(int position) {
        return addons.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled cell is available. Otherwise the holder stored in
        // the cell's tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bottom_tool, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.effect_image);
            holder.background = (ImageView) convertView.findViewById(R.id.effect_background);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        Addon effectId = (Addon) getItem(position);
        holder.background.setVisibility(View.GONE);
        RequestOptions options = new RequestOptions().fitCenter().placeholder(R.mipmap.img_defaultimg).error(R.mipmap.img_defaultimg).dontAnimate();
        // Boxing the id as an Integer makes Glide treat it as an Android resource id. The default
        // image shows while loading and on failure.
        Glide.with(context).load(Integer.valueOf(effectId.getId())).apply(options).into(holder.image);
        return convertView;
    }

    final class ViewHolder {

        ImageView image;
        ImageView background;
    }
}
