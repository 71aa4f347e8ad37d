/*
 * Binds each club member item into a square grid cell for the discovery list. It loads the avatar,
 * fills the nickname, info and city text, and then branches on the item's own female flag. Female
 * items get a "want" title and FemaleWantLabel chips built from wantLabels. Other items get the
 * MaleCertsView badges and MaleWantLabel chips built from labels, and the nickname is shortened
 * when three or more badges show. Tapping a cell opens the user detail screen for the item's id.
 */
package club.brivoza.app.club.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.club.model.entity.BaseClubItemVO;
import club.brivoza.app.club.ui.view.MaleCertsView;
import club.brivoza.app.ui.view.FemaleWantLabel;
import club.brivoza.app.ui.view.MaleWantLabel;
import club.brivoza.app.user.UserCreator;

import com.ch.base.utils.AndroidUtils;
import com.ch.base.utils.glide.GlideUtils;
import com.ch.chui.widget.FlowLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 发现
 */
public class DiscoveryAdapter extends BaseQuickAdapter<BaseClubItemVO, BaseViewHolder> {
    /**
     * Side length in pixels of every cell image, set once to half the screen width so two columns
     * fill a row; a 1080 px wide screen gives 540 px squares.
     */
    int mImageSize = 0;
    boolean isFemale=true;

    public DiscoveryAdapter() {
        super(R.layout.adapter_discovery_item);
        mImageSize = AndroidUtils.getScreenWidth() / 2;
    }


    public void setFemale(boolean female) {
        isFemale = female;

    }

    @Override
    protected void convert(final BaseViewHolder helper, final BaseClubItemVO item) {

        ImageView clubImage=helper.getView(R.id.club_image);
        // Width and height are both mImageSize, so the image area is square whatever the picture's
        // own proportions; setting it on every bind keeps recycled cells the same size.
        LinearLayout.LayoutParams imageLP=new LinearLayout.LayoutParams(mImageSize, mImageSize);
        clubImage.setLayoutParams(imageLP);
        GlideUtils.loadNetImage(clubImage.getContext(),item.icon,R.mipmap.img_defaultimg,clubImage);

        ((TextView)helper.getView(R.id.club_nickname)).setText(item.getNickName());
        ((TextView)helper.getView(R.id.club_info)).setText(item.getDiscoveryInfo());
        ((TextView)helper.getView(R.id.club_local)).setText(item.getCitiesString());



        if(item.isFemale()) {
            ((TextView)helper.getView(R.id.labels_title)).setText("想要");
            // Cells are recycled between female and male items, so the badge view hidden here is
            // made visible again in the other branch.
            helper.getView(R.id.view_maleCerts).setVisibility(View.GONE);
            if (item.isCert1()) {

                helper.getView(R.id.view_femaleCert).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.view_femaleCert).setVisibility(View.GONE);
            }
            FlowLayout flowLabels=helper.getView(R.id.flow_labels);
            // Old chips are removed first so a recycled cell does not keep labels from the item it
            // showed before; a null wantLabels list leaves the row empty.
            flowLabels.removeAllViews();
            if(item.wantLabels!=null){
                for(String l:item.wantLabels){
                    FemaleWantLabel labelMale=new FemaleWantLabel(flowLabels.getContext());
                    labelMale.setLabelText(l);
                    flowLabels.addView(labelMale);
                }
            }
        } else{
            ((TextView)helper.getView(R.id.labels_title)).setText("标签");
            MaleCertsView maleCerts=helper.getView(R.id.view_maleCerts);
            // reset runs before the chained setters on every bind because the same view is reused
            // across items.
            maleCerts.reset();
            maleCerts.setVisibility(View.VISIBLE);
            // The five flags come from isCert1, isCert2, isCert4, isCert8 and isCert16, one per
            // badge setter.
            maleCerts.setRenZheng(item.isCert1()).setTuHao(item.isCert2()).setNanShen(item.isCert4())
                    .setXueBa(item.isCert8()).setYouZhi(item.isCert16());
            if(maleCerts.getShowCount()>=3){
                String nickname=item.getNickName();
                // Example: a 10-character nickname becomes its first 7 characters plus "...",
                // while a nickname of 8 or fewer characters stays unchanged; this overwrites the
                // text set earlier in convert.
                if(nickname.length()>8){
                    nickname=nickname.substring(0,7)+"...";
                }
                ((TextView)helper.getView(R.id.club_nickname)).setText(nickname);
            }
            FlowLayout flowLabels=helper.getView(R.id.flow_labels);
            flowLabels.removeAllViews();
            if(item.labels!=null){
                for(String l:item.labels){
                    MaleWantLabel labelMale=new MaleWantLabel(flowLabels.getContext());
                    labelMale.setLabelText(l);
                    flowLabels.addView(labelMale);
                }
            }

        }




        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is rebuilt on every bind so it captures the current item; item.id
                // must hold a decimal integer string, or Integer.parseInt throws
                // NumberFormatException.
                UserCreator.getAppFlow().enterUserDetail(helper.itemView.getContext(), Integer.parseInt(item.id));

            }
        });
    }
}
