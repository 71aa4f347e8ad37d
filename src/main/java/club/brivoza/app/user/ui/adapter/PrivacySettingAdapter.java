/*
 * Binds a mixed list of privacy-setting rows to five layouts keyed by view type 0 to 4: panels
 * with an optional title and description, toggle rows, per-user stealth rows, selection rows
 * showing a coordinate string, and a panel that shows only a description. Every entry is cast to
 * StealthSettingItem, and its data field is cast to the type that its view type expects. A toggle
 * change goes through handleSwitchChange, which either calls the PrivacyConfirmListener at once or
 * first shows a dialog built from the item's on or off alert. A stealth row asks the user
 * controller to flip stealth for one user and rewrites its button when that call succeeds, while
 * tapping the avatar opens that user's profile through StealthUserClickListener.
 */
package club.brivoza.app.user.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.common.ui.LoadMoreEndView;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.GetPrivacySettingItem;
import club.brivoza.app.user.model.entity.SGetPrivacyItemVO;
import club.brivoza.app.user.model.entity.SPrivacyItemAlertVO;
import club.brivoza.app.user.model.entity.SStealthListItemVO;
import club.brivoza.app.user.model.entity.StealthSettingItem;
import club.brivoza.app.usercenter.model.entity.EnterPathEnum;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.glide.GlideImageLoader;
import com.ch.chui.dialog.DialogFactory;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

public class PrivacySettingAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Receives every confirmed switch change, whether it comes straight from handleSwitchChange or
     * from a dialog's confirm button; it is never null-checked, so the constructor needs a
     * non-null listener.
     */
    private PrivacyConfirmListener listener;

    public PrivacySettingAdapter(List<MultiItemEntity> datas, PrivacyConfirmListener listener) {
        super(datas);
        // convert switches on these same numbers 0 to 4, so a new kind of row needs both a layout
        // registered here and a matching case there.
        addItemType(0, R.layout.view_private_panel);
        addItemType(1, R.layout.view_switch_item);
        addItemType(2, R.layout.adapter_stealth_user_item);
        addItemType(3, R.layout.view_select_item);
        addItemType(4, R.layout.view_private_panel_2);
        this.listener = listener;
        setLoadMoreView(new LoadMoreEndView());
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity entry) {
        Context context = helper.itemView.getContext();
        // Every entry must be a StealthSettingItem whatever its view type; any other
        // MultiItemEntity fails this cast with a ClassCastException.
        StealthSettingItem item = (StealthSettingItem) entry;
        switch (helper.getItemViewType()) {
            case 0:

                // With null data both title and description are hidden; otherwise each is shown
                // only when its text is non-empty, so a title "A" with an empty description shows
                // the title line alone.
                if (item.data != null) {
                    GetPrivacySettingItem privacySettingItem = (GetPrivacySettingItem) item.data;
                    if (TextUtils.isEmpty(privacySettingItem.title)) {
                        View titleView = helper.getView(com.sdk.R.id.title);
                        titleView.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(titleView, View.GONE);
                    } else {
                        View titleView = helper.getView(com.sdk.R.id.title);
                        titleView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(titleView, View.VISIBLE);
                        ((TextView) (helper.getView(com.sdk.R.id.title))).setText(privacySettingItem.title);

                    }
                    if (TextUtils.isEmpty(privacySettingItem.description)) {
                        View descriptionView = helper.getView(R.id.description);
                        descriptionView.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(descriptionView, View.GONE);


                    } else {
                        View descriptionView = helper.getView(R.id.description);
                        descriptionView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(descriptionView, View.VISIBLE);
                        ((TextView) (helper.getView(R.id.description))).setText(privacySettingItem.description);
                    }
                } else {

                    View titleView = helper.getView(com.sdk.R.id.title);
                    titleView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(titleView, View.GONE);
                    View descriptionView = helper.getView(R.id.description);
                    descriptionView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(descriptionView, View.GONE);


                }
                return;
            case 1:

                // Type 1 data must be a non-null SGetPrivacyItemVO, because name is read without a
                // null check.
                final SGetPrivacyItemVO privacyItem = (SGetPrivacyItemVO) item.data;
                ((TextView) (helper.getView(R.id.tv_switch_name))).setText(privacyItem.name);
                final SwitchButton switchButton = (SwitchButton) (helper.getView(R.id.sb_switch));
                // The no-event setter is used because a recycled view may still carry the listener
                // from an earlier bind, and a plain setChecked would fire that listener and start
                // a change the user never made.
                switchButton.setCheckedNoEvent(privacyItem.on);

                // A new listener is attached on every bind, so the captured privacyItem and
                // switchButton always belong to the row that is now shown.
                switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    @Instrumented
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                        handleSwitchChange(switchButton, privacyItem, isChecked);
                    }
                });
                return;


            case 2:


                // The same vo instance is captured by both click handlers, so the stealth flag
                // flipped after a successful call is still there on the next bind of this row.
                final SStealthListItemVO vo = (SStealthListItemVO) item.data;


                GlideImageLoader.INSTANCE.loadImageWithDefault(helper.getView(2131299736).getContext(), vo.icon, R.mipmap.img_defaultimg, (ImageView) (helper.getView(2131299736)));
                ((TextView) (helper.getView(R.id.user_name))).setText(vo.nickName);


                // When stealth is on, the button shows the undo label in sel_btn_1_n. When it is
                // off, it uses gray_color with a label chosen by isFemale.
                if (vo.stealth) {
                    ((TextView) (helper.getView(R.id.btn_stealth))).setText("取消隐身");
                    ((TextView) (helper.getView(R.id.btn_stealth))).setTextColor(mContext.getResources().getColor(R.color.sel_btn_1_n));
                } else {

                    ((TextView) (helper.getView(R.id.btn_stealth))).setTextColor(mContext.getResources().getColor(R.color.gray_color));
                    if (vo.isFemale()) {
                        ((TextView) (helper.getView(R.id.btn_stealth))).setText("对她隐身");
                    } else {
                        ((TextView) (helper.getView(R.id.btn_stealth))).setText("对他隐身");
                    }
                }


                // The avatar gets a new StealthUserClickListener on each bind, so a tap opens the
                // profile of the user shown now.
                helper.getView(2131299736).setOnClickListener(new StealthUserClickListener(context, vo));
                helper.getView(R.id.btn_stealth).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // toggle stealth for this user on the server, then refresh the button
                        UserModule.sharedController().setStealth(vo.id, !vo.stealth, new ApiCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                updateStealthState((CommonResult) o);
                            }

                            // Runs only from onSuccess: it calls the base onSuccess, flips
                            // vo.stealth to the value just sent, then repeats the label and colour
                            // logic from the bind, so the row updates without refreshing the list.
                            public void updateStealthState(CommonResult it) {
                                super.onSuccess(it);

                                vo.stealth = !vo.stealth;

                                if (vo.stealth) {
                                    ((TextView) (helper.getView(R.id.btn_stealth))).setText("取消隐身");
                                    ((TextView) (helper.getView(R.id.btn_stealth))).setTextColor(mContext.getResources().getColor(R.color.sel_btn_1_n));
                                } else {
                                    ((TextView) (helper.getView(R.id.btn_stealth))).setTextColor(mContext.getResources().getColor(R.color.gray_color));
                                    if (vo.isFemale()) {
                                        ((TextView) (helper.getView(R.id.btn_stealth))).setText("对她隐身");
                                    } else {
                                        ((TextView) (helper.getView(R.id.btn_stealth))).setText("对他隐身");
                                    }
                                }


                            }

                            @Override
                            public void onFailed(APIStatus status) {
                                // A failure only goes to the base handler; the row and vo are left
                                // untouched.
                                super.onFailed(status);


                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        });
                    }
                });
                return;

            case 3:
                // Type 3 binds nothing when data is null; otherwise the data must be an
                // SGetPrivacyItemVO.
                if (item.data != null) {
                    SGetPrivacyItemVO privacyItemVO = (SGetPrivacyItemVO) item.data;

                    ((TextView) (helper.getView(R.id.tv_switch_name))).setText(privacyItemVO.name);
                    TextView selectText = (TextView) (helper.getView(R.id.tv_select_name));
                    // The select text is written when coordinatePrivacy exists and cleared otherwise.
                    if (privacyItemVO.coordinatePrivacy != null) {
                        selectText.setText(privacyItemVO.getCoordStr());
                    } else {
                        selectText.setText("");
                    }


                }
                return;
            case 4:
                if (item.data != null) {
                    // Type 4 data is a plain String written to the description view; null data
                    // leaves the view as it is.
                    String title = (String) item.data;
                    if (title != null) {
                        ((TextView) (helper.getView(R.id.description))).setText(title);
                    }
                }
                return;
            default:
                return;
        }

    }

    /**
     * Static so that StealthUserClickListener can call it without holding the adapter; it opens
     * the detail page for user.id with EnterPathEnum.other.
     */
    static final void openUserProfile(Context context, SStealthListItemVO user, View view) {

        UserModule.sharedFlow().openUserDetail(context, user.id, EnterPathEnum.other);
    }

    /**
     * Called for each user change of a toggle row, after the switch already shows the new state
     * on.
     */
    private void handleSwitchChange(final SwitchButton switchButton, final SGetPrivacyItemVO item, final boolean on) {
        // Turning on a "specified" item while the last entry of getData() is a type 2 stealth row skips
        // any alert and goes straight to the listener. item.type must be non-null here.
        if (item.type.equals("specified") && on && ((MultiItemEntity) getData().get(getData().size() - 1)).getItemType() == 2) {
            listener.onSwitchConfrim(item, switchButton, on);
            return;
        }
        // The alert is chosen by the new state alone: switching on with onAlert null calls the
        // listener directly, even when offAlert is set.
        SPrivacyItemAlertVO alertVO = null;
        if (on) {
            if (item.onAlert != null) {
                alertVO = item.onAlert;
            }
        } else {
            if (item.offAlert != null) {
                alertVO = item.offAlert;
            }
        }
        if (alertVO == null) {
            listener.onSwitchConfrim(item, switchButton, on);
        } else {


            DialogFactory factory = new DialogFactory(switchButton.getContext());

            // A default title is set first and then replaced by alertTitle when that is present.
            factory.setTitle("提示");
            if (alertVO.alertTitle != null) {
                factory.setTitle(alertVO.alertTitle);
            }
            if (alertVO.alertMessage != null) {
                factory.setMessage(alertVO.alertMessage);
            }

            // With both button texts, cancel reverts the switch and confirm calls the listener.
            // With only a cancel text, the dialog can only revert. With only a confirm text, that
            // text goes on the negative button but still confirms.
            if (alertVO.alertCancel != null && alertVO.alertConfrim != null) {
                factory.setNegativeButton(alertVO.alertCancel, new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(final DialogInterface dialogInterface, int i) {
                        VdsAgent.onClick(this, dialogInterface, i);
                        // toggleNoEvent flips the switch back to where it was before the tap
                        // without running onCheckedChanged, so handleSwitchChange is not entered
                        // again.
                        switchButton.toggleNoEvent();
                        dialogInterface.dismiss();

                    }
                });

                factory.setPositiveButton(alertVO.alertConfrim, new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialogInterface, int i) {
                        VdsAgent.onClick(this, dialogInterface, i);
                        listener.onSwitchConfrim(item, switchButton, on);
                        dialogInterface.dismiss();
                    }
                });
            } else if (alertVO.alertCancel != null) {
                factory.setNegativeButton(alertVO.alertCancel, new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(final DialogInterface dialogInterface, int i) {
                        VdsAgent.onClick(this, dialogInterface, i);
                        switchButton.toggleNoEvent();
                        dialogInterface.dismiss();
                    }
                });
            } else if (alertVO.alertConfrim != null) {
                // This text is placed in the negative-button slot, yet the click still confirms
                // the change, just like the positive button above.
                factory.setNegativeButton(alertVO.alertConfrim, new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialogInterface, int i) {
                        VdsAgent.onClick(this, dialogInterface, i);
                        listener.onSwitchConfrim(item, switchButton, on);
                        dialogInterface.dismiss();
                    }
                });
            }

            // Back-press and outside taps do not close the dialog, so the switch is settled only
            // by one of its buttons.
            factory.setCancelable(false);
            Dialog dialog = factory.create();
            dialog.show();
            VdsAgent.showDialog(dialog);
        }
    }


    /**
     * Called with the item, its switch and the new state; the switch already shows that state, and
     * nothing in this adapter reverts it after this call.
     */
    public interface PrivacyConfirmListener {
        /**
         * 当前item事件开关确认
         */
        void onSwitchConfrim(SGetPrivacyItemVO item, SwitchButton switchButton, boolean on);
    }

}
