/*
 * Supplies a list of Addon items to an AdapterView as single-icon rows. getView reuses recycled
 * rows through a ViewHolder kept in each view's tag, and bindAddon loads each addon's image into
 * that holder's ImageView with Glide.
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
import com.ch.base.utils.glide.GlideImageLoader;

import java.util.List;

/**
 * Addon的adapter.
 */
public class AddonAdapter extends BaseAdapter {

    List<Addon> addons;
    Context context;
    public AddonAdapter(Context context, List<Addon> addons) {
        this.addons = addons;
        this.context=context;
    }

    @Override
    public int getCount() {
        return addons.size();
    }

    @Override
    public Object getItem(int i) {
        return addons.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids follow list order and are not tied to a particular
        // Addon.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Inflated without a parent, so the layout parameters on the layout's root element are
            // not applied.
            view = LayoutInflater.from(context).inflate(R.layout.item_bottom_tool, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.effect_image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        return bindAddon(view, holder, (Addon) getItem(position));
    }
    private View bindAddon(View view, ViewHolder holder, Addon addon) {

        RequestOptions options = GlideImageLoader.INSTANCE.getOption(false)
                 .placeholder(R.mipmap.img_defaultimg)
                .error(R.mipmap.img_defaultimg)
                .dontAnimate();

        // Boxing getId to Integer picks Glide's resource-id load overload; the default image shows
        // both while loading and on error, and dontAnimate turns off the transition.
        Glide.with(context).load(Integer.valueOf(addon.getId())).apply(options).into(holder.icon);


        return view;
    }

    class ViewHolder {
        ImageView icon;
    }
}
