/*
 * Binds each grid cell of a club discovery list from a BaseClubItemVO: a square image half the
 * screen width, then name, info, distance, a privacy lock icon and an uncertified marker on the
 * name. The labels row shows wantLabels for female items and labels otherwise. In rows of three or
 * more labels, any label longer than two characters is added only after layout, through a posted
 * task guarded by a per-bind tag token. The click listener reads the female field set through
 * setFemale to choose the analytics event, then opens that user's detail page.
 */
package club.brivoza.app.club.ui.adapter;

import club.brivoza.app.usercenter.model.entity.EnterPathEnum;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.club.model.entity.BaseClubItemVO;
import club.brivoza.app.common.AnalyticsEvents;
import club.brivoza.app.common.ui.adapter.CommonBaseAdapter;
import club.brivoza.app.ui.view.FemaleWantLabel;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.UserNavigator;

import com.ch.base.utils.AndroidUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.ch.chui.widget.FlowLayout;
import com.chad.library.adapter.base.BaseViewHolder;

public final class ClubDiscoveryAdapter extends CommonBaseAdapter {
    boolean female;

    int avatarSize = 0;

    public ClubDiscoveryAdapter() {
        super(R.layout.adapter_discovery_item);
        // Computed once, so every cell uses the same size; for example a 1080-pixel-wide screen
        // gives 540x540 images.
        avatarSize = AndroidUtils.getScreenWidth() / 2;
    }

    @Override
    protected final void convert(final BaseViewHolder holder, Object object) {
        final BaseClubItemVO vo = (BaseClubItemVO) object;
        Context context = holder.itemView.getContext();

        final ImageView clubImage = (ImageView) holder.getView(R.id.club_image);
        // New square layout params are set on every bind, so a recycled view always gets the same
        // size.
        clubImage.setLayoutParams(new RelativeLayout.LayoutParams(avatarSize, avatarSize));
        // Certified items load their icon through Glide with a default placeholder; uncertified
        // items get a fixed avatar chosen by gender.
        if (vo.isCert1()) {
            GlideImageLoader.INSTANCE.loadImageWithDefault(clubImage.getContext(), vo.icon, R.mipmap.img_defaultimg, clubImage);
        } else {
            if (vo.isFemale()) {
                holder.setImageResource(R.id.club_image, R.mipmap.uncert_avatar_female);
            } else {
                holder.setImageResource(R.id.club_image, R.mipmap.uncert_avatar_man);
            }

        }
        ((TextView) holder.getView(R.id.club_nickname)).setText(vo.getShowName());
        ((TextView) holder.getView(R.id.club_info)).setText(vo.getDiscoveryInfo());
        ((TextView) holder.getView(R.id.user_distance)).setText(vo.getDistance());

        if (vo.viewPrivacy) {
            holder.getView(R.id.view_lock).setVisibility(View.VISIBLE);
            // Only applyState 1 shows the unlocked icon; any other value shows the locked one.
            if (vo.applyState == 1) {
                ((ImageView) holder.getView(R.id.view_lock)).setImageResource(R.mipmap.ic_unlock);
            } else {
                ((ImageView) holder.getView(R.id.view_lock)).setImageResource(R.mipmap.ic_locked);
            }
        } else {
            holder.getView(R.id.view_lock).setVisibility(View.GONE);
        }
        if (vo.isCert1()) {
            ((TextView) holder.getView(R.id.club_nickname)).setCompoundDrawables(null, null, null, null);
        } else {
            // Bounds must be set because setCompoundDrawables draws nothing for a drawable without
            // bounds.
            Drawable drawable = context.getResources().getDrawable(R.mipmap.ic_uncertificated);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            ((TextView) holder.getView(R.id.club_nickname)).setCompoundDrawables(null, null, drawable, null);
        }

        if (vo.isFemale()) {
            ((TextView) holder.getView(R.id.labels_title)).setText("想要");
            FlowLayout flowLayout = (FlowLayout) holder.getView(R.id.flow_labels);
            // A recycled holder still carries the previous item's labels, so they are cleared
            // first.
            flowLayout.removeAllViews();
            // A fresh token invalidates any label task still pending from an earlier bind of this
            // view.
            flowLayout.setTag(new Object());
            if (vo.wantLabels != null) {
                int labelSize = vo.wantLabels.size();
                for (String label : vo.wantLabels) {
                    final String wantLabel = label;
                    final FemaleWantLabel labelView = new FemaleWantLabel(flowLayout.getContext());
                    labelView.setLabelText(wantLabel);
                    addLabel(flowLayout, labelSize, wantLabel, labelView);
                }
            }
        } else {
            ((TextView) holder.getView(R.id.labels_title)).setText("标签");
            FlowLayout flowLayout = (FlowLayout) holder.getView(R.id.flow_labels);
            flowLayout.removeAllViews();
            flowLayout.setTag(new Object());
            if (vo.labels != null) {
                int labelSize = vo.labels.size();
                for (String label : vo.labels) {
                    final String showLabel = label;
                    final FemaleWantLabel labelView = new FemaleWantLabel(flowLayout.getContext());
                    labelView.setLabelText(showLabel);
                    addLabel(flowLayout, labelSize, showLabel, labelView);
                }
            }
        }
        // The listener is replaced on every bind so that it captures the current item's vo.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (female) {
                    AnalyticsEvents.trackEvent(holder.itemView.getContext(), AnalyticsEvents.CLUB_LADY_DSC_CLICK);
                } else {
                    AnalyticsEvents.trackEvent(holder.itemView.getContext(), AnalyticsEvents.CLUB_MAN_DSC_CLICK);
                }
                                UserModule.sharedFlow().openUserDetail(holder.itemView.getContext(), vo.id, EnterPathEnum.other);
            }
        });
    }

    /**
     * 当前用户是否为女性，决定点击统计的事件
     */
    public final void setFemale(boolean female) {
        this.female = female;
    }

    private void addLabel(final FlowLayout flowLayout, final int labelSize, final String label, final FemaleWantLabel labelView) {
        // For example, three labels with one of four characters defer that label until layout,
        // while the same label among only two labels is added at once.
        if (labelSize >= 3 && label.length() > 2) {
            final Object bindToken = flowLayout.getTag();
            flowLayout.post(new Runnable() {
                @Override
                public final void run() {
                    // The identity check drops the label if the view was rebound after posting,
                    // which would otherwise add a stale item's label.
                    if (flowLayout.getTag() != bindToken) {
                        return;
                    }
                    // Posting makes the width known after layout; a 330-pixel-wide layout passes
                    // 100 to setLabelWidth.
                    int height = (int) (flowLayout.getWidth() / 3.3);
                    labelView.setLabelWidth(height);
                    flowLayout.addView(labelView);
                }
            });
        } else {
            flowLayout.addView(labelView);
        }
    }
}
