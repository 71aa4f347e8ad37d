package club.brivoza.app.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import club.brivoza.app.R;
import club.brivoza.app.sticker.model.Addon;

import java.util.List;

/**
 * The colour swatches of the doodle screens: each Addon's id is the swatch image and its colour
 * check marks the chosen one. Type 1 lists background colours, type 2 pen colours; background
 * swatches are drawn larger.
 */
public class ColorPaletteAdapter extends BaseAdapter {

    private final Context context;
    private final List<Addon> colors;
    private final int type;

    public ColorPaletteAdapter(Context context, List<Addon> colors, int type) {
        this.context = context;
        this.colors = colors;
        this.type = type;
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bottom_tool, null);
        }
        Addon color = colors.get(position);
        ImageView image = convertView.findViewById(R.id.effect_image);
        ImageView background = convertView.findViewById(R.id.effect_background);
        image.setImageResource(color.getId());
        float scale = type == 1 ? 1f : 0.75f;
        image.setScaleX(scale);
        image.setScaleY(scale);
        background.setVisibility(color.isColorCheck() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
