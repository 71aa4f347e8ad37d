package club.brivoza.app.photo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import club.brivoza.app.R;
import club.brivoza.app.sticker.model.Addon;

import java.util.List;

/**
 * The filter strip of the photo screens: every filter is shown on the preview of the photo being
 * edited, and the checked one is marked.
 */
public class FilterAdapter extends BaseAdapter {

    private final Context context;
    private final List<Addon> filters;
    private String imagePath;
    private Bitmap previewBitmap;

    public FilterAdapter(Context context, List<Addon> filters) {
        this.context = context;
        this.filters = filters;
    }

    /**
     * The photo the previews belong to.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setPreviewBitmap(Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        return filters.get(position);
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
        Addon filter = filters.get(position);
        ImageView image = convertView.findViewById(R.id.effect_image);
        ImageView background = convertView.findViewById(R.id.effect_background);
        if (previewBitmap != null) {
            image.setImageBitmap(previewBitmap);
        } else {
            image.setImageResource(R.mipmap.img_defaultimg);
        }
        image.setContentDescription(filter.getName());
        background.setVisibility(filter.isCheck() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
