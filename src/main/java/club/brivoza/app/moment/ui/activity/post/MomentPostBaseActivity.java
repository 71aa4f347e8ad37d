/*
 * Base screen for composing and publishing a moment. Subclasses supply the content layout, the
 * current user and publish(); this class wires the shared options around them: circle (coterie),
 * visibility (show-to), location, anonymous alias, private comments and nearby. Choices made in
 * child screens come back through onActivityResult and are kept in fields. When the title bar's
 * right label is tapped, onRightClicked checks circle membership if a real circle is chosen and
 * then calls publish(); sendMoment copies the option fields into a CreateMomentParam, posts it,
 * broadcasts the result and finishes. The sweet balance is fetched at start and refreshed on
 * broadcast, and it gates the anonymous alias.
 */
package club.brivoza.app.moment.ui.activity.post;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.common.AppSettings;
import club.brivoza.app.common.Constants;
import club.brivoza.app.config.model.entity.EnumMomentCommentStatus;
import club.brivoza.app.moment.MomentApi;
import club.brivoza.app.moment.MomentComponent;
import club.brivoza.app.moment.MomentController;
import club.brivoza.app.moment.MomentModuleHolder;
import club.brivoza.app.moment.MomentNavigator;
import club.brivoza.app.moment.model.entity.CNoSeeSettingVO;
import club.brivoza.app.moment.model.entity.MomentCreateAliasVO;
import club.brivoza.app.moment.model.entity.SCoterieVO;
import club.brivoza.app.moment.model.entity.SMomentItemVO;
import club.brivoza.app.moment.model.entity.SPMomentShowTo;
import club.brivoza.app.moment.model.request.CreateMomentParam;
import club.brivoza.app.moment.model.result.GetCoterieIsInResult;
import club.brivoza.app.moment.sweetgate.SweetGateDialogs;
import club.brivoza.app.moment.ui.activity.MomentLoactionActivity;
import club.brivoza.app.moment.ui.activity.MomentShowToActivity;
import club.brivoza.app.moment.ui.activity.SelectTheGroupBelongsActivity;
import club.brivoza.app.user.UserController;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.entity.SMySweetVO;
import club.brivoza.app.user.ui.identity.IdentityDialogs;
import club.brivoza.app.utils.SpUtil;

import com.ch.base.LocalBroadcastHelper;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.utils.ToastUtils;
import com.ch.okhttp.ApiProxyFactory;
import com.ch.chui.dialog.DialogBuilder;
import com.kyleduo.switchbutton.SwitchButton;
import com.obvatra.nim.location.helper.NimLocationManager;
import com.obvatra.nim.location.model.MomentPois;
import com.obvatra.nim.location.model.NimLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout resource is fixed by a final method, so subclasses only add their own views into
 * contentLayout and must implement getCurrentUser, getContentLayoutId and publish.
 */
public abstract class MomentPostBaseActivity extends AppBaseActivity implements View.OnClickListener, NimLocationManager.NimLocationListener {

    /**
     * Set true only by onLocationChanged and set false by onPermissionFailed. While false,
     * sendMoment forces coordinateOff to true, and tapping the nearby row opens the settings
     * dialog.
     */
    boolean locationAvailable = false;

    TextView nearbyText;

    SwitchButton anonymousSwitch;

    SwitchButton privateCommentSwitch;

    SwitchButton nearbySwitch;

    TextView tipsShowTo;

    TextView locationText;

    TextView momentGroupText;

    ScrollView scrollView;

    public LinearLayout contentLayout;

    ImageView groupDeleteIcon;

    LinearLayout groupDeleteLayout;

    /**
     * A null coterie and one whose id is empty or "-1" are all treated as no circle: none of them
     * triggers the membership check or fills param.coteries.
     */
    SCoterieVO coterie;

    /**
     * Seeded in initData by resetShowTo on the shared controller, and re-read with getShowTo after
     * the show-to screen returns OK; sendMoment wraps it in CNoSeeSettingVO.
     */
    SPMomentShowTo showTo;

    /**
     * Last location picked, handed back to the picker when it is reopened; a null value or a
     * longitude of -1 clears the location text.
     */
    MomentPois pois;

    /**
     * Built lazily on the first non-entry permission failure and then reused.
     */
    Dialog locationDialog;

    /**
     * Alias returned by the createAlias API; sendMoment attaches it only while the anonymous
     * switch is on.
     */
    private MomentCreateAliasVO createAlias;

    /**
     * Result of the membership check in onRightClicked; it stays false when no circle is checked.
     */
    boolean inCoterie;

    /**
     * Copy of the SP_NOTIP_FAKE preference, read each time the anonymous switch is turned on; true
     * skips the confirmation and requests an alias directly.
     */
    boolean noTipFake = false;

    private boolean submitting;

    /*** 我的蜜制 */
    private int mySweet = -1;

    /**
     * Used for the certification check and as the sweet fallback while mySweet is still -1.
     */
    abstract BaseUserVO getCurrentUser();

    /**
     * Created in initView with this activity as its listener; stopped on the first fix and in
     * onDestroy.
     */
    private NimLocationManager locationManager = null;

    @Override
    protected final int provideLayoutResId() {
        return R.layout.activity_moment_post_base;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Created before anything else, because the entry permission success calls request() on
        // it.
        locationManager = new NimLocationManager(this, this);
        nearbyText = (TextView) findViewById(R.id.tv_in_nearby);
        anonymousSwitch = (SwitchButton) findViewById(R.id.sb_switch);
        privateCommentSwitch = (SwitchButton) findViewById(R.id.sb_switch_private_comment);
        nearbySwitch = (SwitchButton) findViewById(R.id.sb_switch_in_nearby);
        tipsShowTo = (TextView) findViewById(R.id.tips_showto);
        locationText = (TextView) findViewById(R.id.tv_location);
        momentGroupText = (TextView) findViewById(R.id.moment_group);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        contentLayout = (LinearLayout) findViewById(R.id.ll_moment_post_content);
        groupDeleteIcon = (ImageView) findViewById(R.id.iv_moment_group_del);
        groupDeleteLayout = (LinearLayout) findViewById(R.id.ll_moment_group_del);
        // The caller may preselect a circle. An empty id shows the "none" tag, but coterie stays
        // non-null; the later id checks still skip it.
        if (getIntent().getSerializableExtra("extra_coterie") != null) {
            coterie = (SCoterieVO) getIntent().getSerializableExtra("extra_coterie");
            if (!TextUtils.isEmpty(coterie.id)) {
                showCoterie();
            } else {
                showNoCoterie();
            }
        } else {
            showNoCoterie();
        }

        // The subclass's layout, picked by getContentLayoutId, is inflated here and appended to
        // the shared content container.
        contentLayout.addView(LayoutInflater.from(this).inflate(getContentLayoutId(), null));
    }

    @Override
    protected void initListener() {
        mRootView.findViewById(R.id.btn_my_group).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_location).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_showto).setOnClickListener(this);
        mRootView.findViewById(R.id.rl_in_nearby).setOnClickListener(this);

        groupDeleteIcon.setOnClickListener(this);
        groupDeleteLayout.setOnClickListener(this);

        // Only the switch-on transition is handled. Turning it off leaves createAlias in place,
        // which is harmless because sendMoment reads it only while the switch is on.
        anonymousSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Uncertified users get a hint and the switch is flipped back; that
                    // setChecked(false) re-enters this listener with isChecked false, which does
                    // nothing.
                    if (!getCurrentUser().isCerted()) {
                        IdentityDialogs.showAnonymousVerifyHint(MomentPostBaseActivity.this);
                        anonymousSwitch.setChecked(false);
                        return;
                    }

                    // Uses the fetched balance once loaded, else the user's sweet. Example: with
                    // mySweet -1, a user sweet of 5 and an alias usage of 3, 5 >= 3 passes; with
                    // mySweet 2, the check fails, the switch resets and the gate dialog is shown
                    // with 2.
                    if ((mySweet >= 0 ? mySweet : getCurrentUser().sweet) >= MomentComponent.getMomentController().getAliasUsage()) {
                        noTipFake = (boolean) SpUtil.get("SP_NOTIP_FAKE", false);
                        if (!noTipFake) {
                            MomentComponent.getMomentFlow();
                            MomentNavigator.openUseAliasDialog(MomentPostBaseActivity.this, "系统将为你随机分配一个马甲身份，你将使用这个马甲发布这条显摆，并且你在这条显摆下的所有评论都显示为这个马甲，确定使用吗？");
                        } else {
                            requestCreateAlias();
                        }
                    } else {
                        anonymousSwitch.setChecked(false);
                        SweetGateDialogs.showAliasGate(MomentPostBaseActivity.this, mySweet >= 0 ? mySweet : getCurrentUser().sweet);
                    }
                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, delayed 300 ms, so returning from the settings screen retries the
        // request; code 208 marks it as the entry request.
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPermission(208, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }, 300);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("发布预览");
            mSDKTitleBar.setRightLabel("发布", null, -1);
            mSDKTitleBar.setRightTextColor(Color.parseColor("#5856D6"));
        }
        // The same controller holds the value that the show-to screen writes, which is why
        // onActivityResult reads it back from there rather than from the result intent.
        showTo = MomentComponent.getMomentController().resetShowTo();
        tipsShowTo.setText(showTo.getShowTo());
        // Fills mySweet. Until this succeeds, mySweet stays -1 and the anonymous check falls back
        // to getCurrentUser().sweet.
        UserModule.sharedController().queryMySweet(new ApiCallback<SMySweetVO>() {
            @Override
            public void onSuccess2(SMySweetVO result) {
                SMySweetVO mySweetVO = result;
                super.onSuccess2(mySweetVO);
                mySweet = mySweetVO.mySweet;
            }
        });
    }

    @Override
    protected final String[] provideBroadcastActions() {
        // Only UPDATE_SWEET is subscribed; onReceiveBroadcast passes any other action to super.
        return new String[]{Constants.BroadcastActions.UPDATE_SWEET};
    }

    @Override
    protected final void onReceiveBroadcast(String action, Intent intent) {
        // Re-fetches the balance with a progress indicator shown. On error, mySweet keeps its
        // previous value and only the message is shown.
        if (Constants.BroadcastActions.UPDATE_SWEET.equalsIgnoreCase(action)) {
            showProgress();
            UserModule.sharedController().queryMySweet(new ApiCallback<SMySweetVO>() {
                @Override
                public void onSuccess2(SMySweetVO result) {
                    SMySweetVO mySweetVO = result;
                    super.onSuccess2(mySweetVO);
                    mySweet = mySweetVO.mySweet;
                }

                @Override
                public void onError(ApiResponse response) {
                    super.onError(response);
                    ToastUtils.showShort(response.getMessage());
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideProgress();
                }
            });
        } else {
            super.onReceiveBroadcast(action, intent);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_location:
                // Code 204 tells onPermissionSuccess to open the location picker instead of
                // starting the location manager.
                checkPermission(204, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                break;
            case R.id.btn_my_group:
                MomentComponent.getMomentFlow();
                // The chosen circle comes back under request code 7778 with the SELECT_RESULT
                // extra.
                SelectTheGroupBelongsActivity.newInstance(this, 7778);
                break;
            case R.id.btn_showto:
                MomentComponent.getMomentFlow();
                startActivityForResult(new Intent(this, MomentShowToActivity.class), 11100);
                break;
            case R.id.iv_moment_group_del:
            case R.id.ll_moment_group_del:
                // Setting coterie to null, rather than just hiding the tag, keeps the circle out
                // of both the membership check and param.coteries.
                coterie = null;
                showNoCoterie();
                break;
            case R.id.rl_in_nearby:
                // The row only reacts while no location fix exists. It offers to open this app's
                // details page in system settings, where the permission can be granted.
                if (!locationAvailable) {
                    DialogBuilder builder = new DialogBuilder(this);
                    builder.setTitle("定位失败");
                    builder.setMessage("无法取得你的位置信息，请到设置中打开定位，允许我们使用定位服务。");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 到设置中去打开权限
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);

                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 选择所在圈子
            case 7778:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.hasExtra("SELECT_RESULT")) {
                        coterie = (SCoterieVO) data.getSerializableExtra("SELECT_RESULT");
                        // An id of "-1" from the selection screen means no circle. The object is
                        // still stored, but onRightClicked and sendMoment skip it by the same id
                        // test.
                        if ("-1".equals(coterie.id)) {
                            showNoCoterie();
                        } else {
                            showCoterie();
                        }
                    }
                }
                break;
            // 选择公开范围
            case 11100:
                if (resultCode == RESULT_OK) {
                    showTo = MomentComponent.getMomentController().getShowTo();
                    tipsShowTo.setText(showTo.getShowTo());
                }
                break;
            // 选择地理位置
            case MomentLoactionActivity.REQ_CODE:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("extra_data")) {
                        pois = (MomentPois) data.getSerializableExtra("extra_data");
                        // A longitude of -1 in the returned pois stands for no location, so the
                        // text is cleared and sendMoment later sends an empty loc.
                        if (pois == null || pois.longitude == -1) {
                            locationText.setText("");
                        } else {
                            locationText.setText(pois.name);
                        }
                    }
                }
                break;
            // Handles the use-alias confirmation. A true IS_CHECKED is saved to SP_NOTIP_FAKE so
            // later turn-ons skip the dialog. Any OK result carrying the extra requests an alias,
            // and a non-OK result turns the switch back off.
            case 7779:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.hasExtra("IS_CHECKED")) {
                        if (data.getBooleanExtra("IS_CHECKED", false)) {
                            SpUtil.put("SP_NOTIP_FAKE", true);
                        }
                        requestCreateAlias();
                    }
                } else {
                    anonymousSwitch.setChecked(false);
                }
                break;
            default:
                break;
        }
        // The base activity still sees every result, after this class has handled its own request
        // codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRightClicked() {
        // Set during the membership check and in sendMoment, and cleared when either ends, so a
        // second tap while a post is in flight is ignored.
        if (submitting) {
            return;
        }

        // Only a real circle id needs the membership check. Without one, publish() runs at once
        // and inCoterie keeps its earlier value.
        if (coterie != null && !TextUtils.isEmpty(coterie.id) && !"-1".equals(coterie.id)) {
            submitting = true;
            MomentComponent.getMomentController().checkCoterieIsIn(coterie.id, new ApiCallback<GetCoterieIsInResult>() {
                @Override
                public void onSuccess2(GetCoterieIsInResult result) {
                    GetCoterieIsInResult getCoterieIsInResult = result;
                    super.onSuccess2(getCoterieIsInResult);
                    inCoterie = getCoterieIsInResult.result;
                    // Cleared before publish() so that sendMoment, which sets the flag again,
                    // starts from a free state; on error publish() is never reached.
                    submitting = false;
                    publish();
                }

                @Override
                public void onError(ApiResponse response) {
                    super.onError(response);
                    ToastUtils.showShort(response.getMessage());
                    submitting = false;
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } else {
            publish();
        }
    }

    /**
     * Called by onRightClicked once any circle check has succeeded; sendMoment is the shared path
     * for sending the parameter a subclass builds.
     */
    public abstract void publish();

    public void sendMoment(final CreateMomentParam param) {
        submitting = true;
        // Taken from the visible label, so a cleared location sends an empty string.
        param.loc = locationText.getText().toString();

        // 如果选择的是部分东家可见和不给谁看
        param.openMode = new CNoSeeSettingVO(showTo);

        param.anonymous = anonymousSwitch.isChecked();
        // Checked maps to OPEN and unchecked maps to PRIVACY.
        param.commentStatus = (privateCommentSwitch.isChecked() ? EnumMomentCommentStatus.OPEN : EnumMomentCommentStatus.PRIVACY).getValue();
        if (param.anonymous) {
            param.createAlias = createAlias;
        }

        if (coterie != null && !TextUtils.isEmpty(coterie.id) && !"-1".equals(coterie.id)) {
            param.coteries = new ArrayList<>();
            param.coteries.add(coterie.id);
        }

        // Without a location fix, coordinates are always turned off, whatever the nearby switch
        // shows; with a fix, the value mirrors the switch.
        if (locationAvailable) {
            param.coordinateOff = nearbySwitch.isChecked();
        } else {
            param.coordinateOff = true;
        }

        // On success this shows a toast, broadcasts MOMENT_POST, hides progress and finishes.
        // onFinish clears submitting on both paths, so a failed post can be retried with another
        // tap.
        MomentComponent.getMomentController().createMoment(param, new ApiCallback() {
            @Override
            public void onSuccess2(Object o) {
                super.onSuccess2(o);
                ToastUtils.showShort("发布成功");
                // the created moment goes with the broadcast: my moments' lists put it on top
                Intent posted = new Intent(Constants.BroadcastActions.MOMENT_POST);
                // The result is cast to SMomentItemVO and added to the broadcast only when it is
                // non-null; otherwise the action goes out without the extra.
                if (o != null) posted.putExtra(Constants.BroadcastActions.MOMENT_POST, (SMomentItemVO) o);
                LocalBroadcastHelper.sendIntent(posted);

                // param.coteries is non-null only when a real circle was attached, so
                // EDIT_MY_GROUP goes out only for a post to a circle the check reported the user
                // was not in.
                if (param.coteries != null && !inCoterie) {
                    LocalBroadcastHelper.sendAction(Constants.BroadcastActions.EDIT_MY_GROUP);
                }

                hideProgress();
                finish();
            }

            @Override
            public void onError(ApiResponse response) {
                super.onError(response);
                ToastUtils.showShort(response.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
                submitting = false;
            }
        });
    }

    abstract int getContentLayoutId();

    /**
     * Back leaves through confirmExit, which subclasses override to ask first.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * The default leaves at once; an override can ask first and then call this super method to
     * actually go back.
     */
    public void confirmExit() {
        super.onBackPressed();
    }

    /**
     * Shared by both circle states; a background resource of 0 removes the tag background.
     */
    private void setGroupTag(int deleteIconVisibility, int textColor, int bgResId, String text) {
        groupDeleteIcon.setVisibility(deleteIconVisibility);
        momentGroupText.setTextColor(textColor);
        momentGroupText.setBackgroundResource(bgResId);
        momentGroupText.setText(text);
    }

    private void showNoCoterie() {
        setGroupTag(View.GONE, Color.parseColor("#A0A0B2"), 0, "未选择圈子");
    }

    /**
     * Assumes coterie is non-null, which both of its callers ensure first.
     */
    private void showCoterie() {
        setGroupTag(View.VISIBLE, Color.parseColor("#FF007AFF"), R.drawable.shape_bg_group, coterie.name);
    }

    /**
     * On success, stores the alias and names it in a toast. On error, the switch is reset so the
     * post is not sent as anonymous without an alias. Progress is hidden in onFinish either way.
     */
    private void requestCreateAlias() {
        showProgress();

        ApiCallback callback = new ApiCallback<MomentCreateAliasVO>() {
            @Override
            public void onSuccess2(MomentCreateAliasVO result) {
                MomentCreateAliasVO momentCreateAliasVO = result;
                super.onSuccess2(momentCreateAliasVO);
                createAlias = momentCreateAliasVO;
                ToastUtils.showShort(String.format("你已穿上马甲【%s】", momentCreateAliasVO.name));
            }

            @Override
            public void onError(ApiResponse response) {
                super.onError(response);
                ToastUtils.showShort(response.getMessage());
                anonymousSwitch.setChecked(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        };
        ApiProxyFactory.create(MomentApi.class).createAlias(new BaseTokenParam(), callback);
    }

    @Override
    public void onLocationChanged(NimLocation location) {
        if (locationManager != null) {
            locationManager.stop();
        }
        AppSettings.saveLocation(location);
        nearbySwitch.setVisibility(View.VISIBLE);
        nearbyText.setVisibility(View.GONE);
        locationAvailable = true;
    }

    @Override
    public void onPermissionSuccess(int requestCode, List<String> grantedPermissions) {
        // 进入页面时申请的定位权限
        if (requestCode == 208) {
            locationManager.request();
            return;
        }
        // 选择地理位置
        MomentComponent.getMomentFlow();
        MomentPois currentPois = this.pois;
        Intent intent = new Intent(this, MomentLoactionActivity.class);
        intent.putExtra("extra_data", currentPois);
        startActivityForResult(intent, MomentLoactionActivity.REQ_CODE);
    }

    @Override
    public void onPermissionFailed(int requestCode, List<String> deniedPermissions) {
        // Any denial marks location as unavailable. The entry request quietly swaps the switch for
        // the text, while other requests show the settings dialog, guarded by isShowing so that it
        // is not shown twice.
        locationAvailable = false;
        if (requestCode == 208) {
            nearbySwitch.setVisibility(View.GONE);
            nearbyText.setVisibility(View.VISIBLE);
        } else {
            if (locationDialog == null) {
                DialogBuilder builder = new DialogBuilder(this);
                builder.setTitle("定位权限未开启");
                builder.setMessage("请在手机设置中开启定位权限以获得其他用户距离，开启之后你仍可在APP中设置距离保密");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("开启定位", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 到设置中去打开权限
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);

                        dialog.dismiss();
                    }
                });

                locationDialog = builder.create();
            }
            if (!locationDialog.isShowing()) {
                locationDialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates if the screen closes before a fix arrives.
        locationManager.stop();
    }

    /**
     * The kind of media a post starts from; value is its numeric code, NONE is -1.
     */
    public enum MediaType {
        NONE(-1),
        NORMAL(0),
        LIVE_PHOTO(1),
        LIVE_VIDEO(2);

        public final int value;

        MediaType(int value) {
            this.value = value;
        }
    }
}
