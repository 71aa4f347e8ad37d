package club.brivoza.app.nim.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import club.brivoza.app.R;
import club.brivoza.app.nim.model.SmileyItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.d.h;
import com.ch.base.utils.UrlUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class SmileyEditAdapter extends BaseQuickAdapter<SmileyItem, BaseViewHolder> {
    Context context;
    int imageHeight;

    public SmileyEditAdapter(Context context, int imageHeight) {
        super(R.layout.adapter_smiley_edit_item);
        this.context = context;
        this.imageHeight = imageHeight;
    }

    @Override
    protected void a(final BaseViewHolder helper, SmileyItem item) {
        // Set in both directions on every bind because holders are recycled.
        if (item._isEdit)
            helper.a(R.id.smiley_del, true);
        else
            helper.a(R.id.smiley_del, false);

        // Height is forced on each bind so recycled views keep imageHeight.
        helper.c(R.id.smiley_image).getLayoutParams().height = imageHeight;

        h options = GlideImageLoader.INSTANCE.getOption2(true).e(R.drawable.nim_default_img_failed);
        // GIF URLs take a separate Glide request chain; other URLs use the default one.
        if (UrlUtils.isGif(item.url))
            Glide.c(context).g().b(item.url).c(options).a((ImageView) helper.c(R.id.smiley_image));
        else
            Glide.c(context).b(item.url).c(options).a((ImageView) helper.c(R.id.smiley_image));

        helper.a(R.id.smiley_del);
    }
}
