/*
 * Shows the signed-in user's own profile page and lets them edit it, manage album photos, reach
 * the certification, VIP, account and interest screens, contact support or log out. Data arrives
 * through requestData, which fetches the user, stores it in mSUserVO and rebuilds the panels
 * through initUserViews. The first load starts when the fragment is first seen as visible, and
 * later loads come from the broadcasts in getReceiverActions. Click handlers and album callbacks
 * read mSUserVO, so they rely on a completed fetch. Replacing a photo takes two steps:
 * onAlbumClick records the image id in mSelImageId, and onActivityResult uploads the chosen file
 * under that id.
 */
package club.brivoza.app.club.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.common.Constants;
import club.brivoza.app.common.dialog.UpdatePicDialog;
import club.brivoza.app.common.manager.AlbumManager;
import club.brivoza.app.common.model.entity.SUserImageVO;
import club.brivoza.app.common.ui.AlbumDecoration;
import club.brivoza.app.common.ui.adapter.AlbumAdapter;
import club.brivoza.app.config.ConfigCreator;
import club.brivoza.app.config.IConfigCallback;
import club.brivoza.app.config.model.entity.SConfigVO;
import club.brivoza.app.male.MaleCreator;
import club.brivoza.app.male.ui.view.MyCertsItem;
import club.brivoza.app.pay.common.PayActionConstants;
import club.brivoza.app.pay.common.SugarPayActionConstants;
import club.brivoza.app.session.SessionCreator;
import club.brivoza.app.user.UserActionConstants;
import club.brivoza.app.user.UserCreator;
import club.brivoza.app.user.model.entity.SUserVO;
import club.brivoza.app.user.ui.view.LikeView;
import club.brivoza.app.utils.BitmapBlur;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ch.base.net.APICallback;
import com.ch.base.net.APIStatus;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.glide.GlideUtils;
import com.ch.chui.dialog.CustomDialogBuilder;
import com.ch.chui.ui.fragment.BaseFragment;
import com.ch.chui.widget.tagview.TagContainerLayout;
import com.obvatra.nim.session.SessionHelper;
import com.netease.nim.uikit.common.ui.imageview.CircleImageView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener and album listener, so every bound view and every adapter
 * callback funnels into methods of this class.
 */
public class MaleMeFragment extends BaseFragment implements View.OnClickListener, AlbumAdapter.AlbumActionListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_male_me;
    }

    @Override
    protected String[] getReceiverActions() {
        // Five actions are registered here, and onReceiveBroadcast has a branch for each; an
        // action added here without a matching branch there would be received but ignored.
        return new String[]{UserActionConstants.BROADCAST_UPDATED_USER_INFO, PayActionConstants.PAY_SUCCESS, SugarPayActionConstants.SUGAR_CHANGE, SugarPayActionConstants.PAY_SUCCESS, Constants.Broadcast.MESSAGE_NEW_PUSH};
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        // Profile updates and new pushes reload unconditionally; the whole user is refetched
        // rather than patched, so every panel is rebuilt from the response.
        if (UserActionConstants.BROADCAST_UPDATED_USER_INFO.equals(action) || Constants.Broadcast.MESSAGE_NEW_PUSH.equals(action)) {
            requestData();
        } else if (PayActionConstants.PAY_SUCCESS.equals(intent.getAction())) {
            // A generic payment success reloads only when PAY_RESULT_WHAT is 2; a missing extra
            // reads as the default 0 and is skipped.
            if (intent.getIntExtra("PAY_RESULT_WHAT", 0) == 2) {
                requestData();
            }
        } else if (SugarPayActionConstants.SUGAR_CHANGE.equals(intent.getAction()) || SugarPayActionConstants.PAY_SUCCESS.equals(intent.getAction())) {
            // Sugar balance changes and sugar payments reload, so the value shown from getMYB is
            // refreshed.
            requestData();
        }
    }

    @Override
    protected void initView(View rootView) {
        // This container is later drawn into a bitmap by initCerting, and that bitmap is blurred
        // to build the backdrop.
        ll_root_content = rootView.findViewById(R.id.ll_root_content);
        // others
        rootView.findViewById(R.id.btn_back).setVisibility(View.GONE);
        // album
        mRvAlbum = (RecyclerView) rootView.findViewById(R.id.rv_user_album);
        mRvAlbum.setHasFixedSize(true);
        // Four columns; with auto-measure on and nested scrolling off, the grid takes its full
        // content height and scrolls with the page instead of on its own.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setAutoMeasureEnabled(true);
        mRvAlbum.setLayoutManager(layoutManager);
        // The adapter is kept in mAlbumAdapter so initAlbum can push new picture lists, and this
        // fragment receives the adapter's click, add and show-all callbacks.
        mRvAlbum.setAdapter(mAlbumAdapter = new AlbumAdapter(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, this));
        mRvAlbum.setNestedScrollingEnabled(false);
        mRvAlbum.addItemDecoration(new AlbumDecoration());
        // This placeholder is shown instead of the grid when the user has no pictures.
        mNoImgAdd = rootView.findViewById(R.id.ly_noimg_add);
    }

    @Override
    protected void bindListeners() {
        // Every view bound below routes to onClick, which switches on the view id; each id bound
        // here has a case there.
        rootView.findViewById(R.id.user_avatar).setOnClickListener(this);
        rootView.findViewById(R.id.btn_editprofile).setOnClickListener(this);
        rootView.findViewById(R.id.ll_goto_certs).setOnClickListener(this);
        rootView.findViewById(R.id.ly_noimg).setOnClickListener(this);
        rootView.findViewById(R.id.btn_logout).setOnClickListener(this);
        rootView.findViewById(R.id.ll_vip).setOnClickListener(this);
        rootView.findViewById(R.id.ll_my_account).setOnClickListener(this);
        rootView.findViewById(R.id.ll_like).setOnClickListener(this);
        rootView.findViewById(R.id.user_cert_go_finish).setOnClickListener(this);
        rootView.findViewById(R.id.btn_copy_wx).setOnClickListener(this);
        rootView.findViewById(R.id.user_cert_close).setOnClickListener(this);
        rootView.findViewById(R.id.ll_service).setOnClickListener(this);
        //female
        rootView.findViewById(R.id.ll_school).setOnClickListener(this);
        rootView.findViewById(R.id.ll_career).setOnClickListener(this);
        rootView.findViewById(R.id.ll_wantlabels).setOnClickListener(this);
        rootView.findViewById(R.id.ll_mindRelation).setOnClickListener(this);
        rootView.findViewById(R.id.ll_labels).setOnClickListener(this);
        rootView.findViewById(R.id.ly_noimg_add).setOnClickListener(this);
        rootView.findViewById(R.id.ll_female_certs).setOnClickListener(this);
        rootView.findViewById(R.id.tl_wantlabels).setOnClickListener(this);
        rootView.findViewById(R.id.tl_labels).setOnClickListener(this);
        // male
        rootView.findViewById(R.id.ll_male_wantlabels).setOnClickListener(this);
        rootView.findViewById(R.id.tl_male_wantlabels).setOnClickListener(this);

    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {
    }

    private RecyclerView mRvAlbum;
    private AlbumAdapter mAlbumAdapter;
    private View mNoImgAdd;
    private View ll_root_content;
    /**
     * Assigned on every initCerting call and read by that method's delayed snapshot task.
     */
    private ImageView mMeBlurredView;

    /**
     * Guards lazyLoad so that only the first visible onStart or visible hint starts a load; after
     * that, data comes from broadcast-driven reloads and local album edits.
     */
    boolean isInit = false;

    @Override
    public void onStart() {
        super.onStart();
        // Handles a fragment that is already marked visible when it starts; setUserVisibleHint
        // handles one made visible later, and isInit keeps the second path from loading again.
        if (getUserVisibleHint() && !isInit) {
            isInit = true;
            lazyLoad();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isInit) {
            isInit = true;
            lazyLoad();
        }
    }

    protected void lazyLoad() {
        // Only this first load shows the loading indicator; broadcast reloads call requestData
        // directly, though its onFinish still calls hideLoading.
        showLoading();
        requestData();
    }

    private void requestData() {
        // On success the response replaces mSUserVO and the page is rebuilt. On failure the
        // previous user and views stay as they were. In both cases onFinish clears the loading
        // state.
        UserCreator.getAppController().getUserInfo(new APICallback() {

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                mSUserVO = (SUserVO) data;
                initUserViews(mSUserVO);
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

        });
    }

    /**
     * Last fetched user, null until the first successful fetch. Edit-profile clicks, the support
     * lookup, clipboard copy and album edits all read it.
     */
    SUserVO mSUserVO;

    /**
     * Order matters for the blur: initCerting schedules its snapshot 100 ms later, so the panels
     * filled by the calls after it are already set when the content is drawn. Gender then picks
     * the extra panel: initFemaleViews for women and initMorePanel for everyone else.
     */
    private void initUserViews(SUserVO user) {
        //初始化认证信息
        initCerting(rootView, user);
        //初始化顶部信息
        initTopInfo(rootView, user);
        //代币模块
        initMYBPanel(rootView, user);
        //初始化身体信息
        initBodyPanel(rootView, user);
        //初始化认证信息
        initCertsPanel(rootView, user);
        //初始化相册
        initAlbum(rootView, user);

        if (user.isFemale()) {
            initFemaleViews(rootView, user);
        } else {
            initMorePanel(rootView, user);
        }
    }

    private void initCerting(View root, SUserVO user) {
        // Any certs1 other than 2 covers the page with the blurred image, the mask and the cert
        // card; a value of 2 removes them in the else branch.
        if (user.certs1 != 2) {
            mMeBlurredView = (ImageView) root.findViewById(R.id.bg_blurred);
            mMeBlurredView.setVisibility(View.VISIBLE);
            root.findViewById(R.id.bg_mask).setVisibility(View.VISIBLE);
            // Returning true consumes every touch that reaches the mask, so taps do not pass
            // through to the views it covers.
            root.findViewById(R.id.bg_mask).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });

            // The delay lets the synchronous panel updates and a layout pass finish before
            // ll_root_content is drawn. The drawn bitmap is then blurred and shown in bg_blurred.
            mMeBlurredView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap bm =loadBitmapFromView(ll_root_content, true);
                    Bitmap.createBitmap(bm);
                    mMeBlurredView.setImageBitmap(BitmapBlur.blur(getActivity(), bm));
                }
            }, 100);

            ((TextView) root.findViewById(R.id.user_cert_userid)).setText("用户编号：" + user.id);
            root.findViewById(R.id.cert_card).setVisibility(View.VISIBLE);
            String certTitle = "您的身份还未完成认证";
            String certTips = "完成认证后，才可以查看女士资料和私聊";
            // Only the tips text differs by gender; the title and link text are the same for both.
            if (user.isFemale()) {
                certTips = "完成认证后，才能被男士发现哦";
            }
            String certLink = "完善个人信息";
            ((TextView) root.findViewById(R.id.user_cert_title)).setText(certTitle);
            ((TextView) root.findViewById(R.id.user_cert_tips)).setText(certTips);
            ((TextView) root.findViewById(R.id.user_cert_go_finish)).setText(certLink);
        } else {
            // The hidden state is set explicitly because an earlier refresh, made while certs1 was
            // not 2, may have shown the overlay.
            mMeBlurredView = (ImageView) root.findViewById(R.id.bg_blurred);
            mMeBlurredView.setVisibility(View.GONE);
            root.findViewById(R.id.bg_mask).setVisibility(View.GONE);
            root.findViewById(R.id.bg_mask).setOnTouchListener(null);
            root.findViewById(R.id.cert_card).setVisibility(View.GONE);
        }
    }

    /**
     * Female layout: swaps the male cert row for the female one, shows the school, career, labels
     * and relation rows, and fills the two tag boxes with own and wanted labels.
     */
    private void initFemaleViews(View root, SUserVO user) {
        root.findViewById(R.id.ll_female_certs).setVisibility(View.VISIBLE);
        root.findViewById(R.id.ll_male_certs).setVisibility(View.GONE);

        // A certs1 of 2, a certs1 of 1 and any other value each get a different status text.
        if (user.certs1 == 2) {
            ((TextView) root.findViewById(R.id.tv_female_certs_tips)).setText("已认证");
        } else if (user.certs1 == 1) {
            ((TextView) root.findViewById(R.id.tv_female_certs_tips)).setText("未认证，请等待客服微信联系");
        } else {
            ((TextView) root.findViewById(R.id.tv_female_certs_tips)).setText("未通过认证");
        }

        // The row is visible either way; an empty or null school only changes the text to a
        // placeholder. Career below follows the same rule.
        if (TextUtils.isEmpty(user.school)) {
            root.findViewById(R.id.ll_school).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.tv_school)).setText("未填写");
        } else {
            root.findViewById(R.id.ll_school).setVisibility(View.VISIBLE);
            TextView tv_school = (TextView) root.findViewById(R.id.tv_school);
            tv_school.setText(user.school);
        }

        if (TextUtils.isEmpty(user.career)) {
            root.findViewById(R.id.ll_career).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.tv_career)).setText("未填写");
        } else {
            root.findViewById(R.id.ll_career).setVisibility(View.VISIBLE);
            TextView tv_career = (TextView) root.findViewById(R.id.tv_career);
            tv_career.setText(user.career);
        }

        root.findViewById(R.id.ll_wantlabels).setVisibility(View.VISIBLE);
        ((TextView) root.findViewById(R.id.tl_wantlabels_title)).setText("我的标签");
        // For women, tl_wantlabels holds the user's own labels and tl_labels holds the wanted
        // ones, while initMorePanel puts own labels in tl_labels, so both mappings must stay
        // consistent.
        TagContainerLayout tl_wantlabels = (TagContainerLayout) root.findViewById(R.id.tl_wantlabels);
        // The tags are cleared before each fill because the same layout persists across refreshes.
        tl_wantlabels.removeAllTags();
        tl_wantlabels.setTags(user.labels);

        ((TextView) root.findViewById(R.id.tl_labels_title)).setText("想要男士");
        TagContainerLayout tl_labels = (TagContainerLayout) root.findViewById(R.id.tl_labels);
        tl_labels.removeAllTags();
        tl_labels.setTags(user.wantLabels);

        root.findViewById(R.id.ll_mindRelation).setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(user.mindRelation)) {
            ((TextView) root.findViewById(R.id.tv_mindRelation)).setText("还未填写");
        } else {
            ((TextView) root.findViewById(R.id.tv_mindRelation)).setText(user.mindRelation);
        }

    }

    /**
     * Static handler shared by all instances; startIM uses it to delay opening the chat.
     */
    private static Handler handler = new Handler();

    private void initTopInfo(View root, SUserVO user) {
        LikeView likeView = (LikeView) root.findViewById(R.id.ll_like);
        // Shows the sum of both counters; for example, 3 and 5 give 8.
        likeView.setMyLike(user.interestCount + user.interestedCount);
        root.findViewById(R.id.btn_editprofile).setVisibility(View.VISIBLE);

        CircleImageView user_avatar = (CircleImageView) root.findViewById(R.id.user_avatar);
        // The avatar is loaded twice: here as a circle with a default image, and again below as a
        // raw bitmap for the blurred header background.
        GlideUtils.loadCircleImage(getActivity(), user.icon, R.mipmap.avatar, user_avatar);

        // After 150 ms the icon is fetched as a bitmap, blurred and placed in bg_avatar. The inner
        // classes capture root and user from this call.
        user_avatar.postDelayed(new Runnable() {
            @Override
            public void run() {
                Glide.with(getActivity()).asBitmap().load(user.icon).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        ImageView blurredView = (ImageView) root.findViewById(R.id.bg_avatar);
                        blurredView.setImageBitmap(BitmapBlur.blur(getActivity(), resource));
                    }
                });
            }
        }, 150L);

        TextView user_nickname = (TextView) root.findViewById(R.id.user_nickname);
        user_nickname.setText(user.nickName);

        TextView user_desc = (TextView) root.findViewById(R.id.user_desc);
        user_desc.setText(user.getUserInfo());
        TextView user_location = (TextView) root.findViewById(R.id.user_location);
        user_location.setText(user.getCitysName());

    }

    private void initVipPanel(View root, SUserVO user) {
        root.findViewById(R.id.ll_vip).setVisibility(View.VISIBLE);
        TextView tv_vip_tips = (TextView) root.findViewById(R.id.tv_vip_tips);
        // The expiry text is shown only when the user is a VIP and that text is non-empty;
        // otherwise a fixed prompt is shown.
        if (user.vipflag && !TextUtils.isEmpty(user.vipExpiryInfo)) {
            tv_vip_tips.setText(user.vipExpiryInfo);
        } else {
            tv_vip_tips.setText("挑选你的会籍，开始艳遇之旅");
        }
    }

    private void initCertsPanel(View root, SUserVO user) {
        LinearLayout ll_my_certs = (LinearLayout) root.findViewById(R.id.ll_my_certs);
        // The list is rebuilt from scratch on every refresh. Items are appended in the fixed order
        // certs1, certs2, certs4, certs8, certs16, each only when its value is above zero; for
        // example, certs1 = 1 and certs8 = 2 give two items, the first using the text for certs1
        // == 1.
        ll_my_certs.removeAllViews();
        if (user.certs1 > 0) {
            MyCertsItem cert = new MyCertsItem(getActivity());
            // A value of 1 gets one text, and any other positive value gets the other.
            if (user.certs1 == 1) {
                cert.setRenZheng().setCertDesc("认证中");
            } else {
                cert.setRenZheng().setCertDesc("已认证");
            }
            ll_my_certs.addView(cert);
        }
        if (user.certs2 > 0) {
            MyCertsItem cert = new MyCertsItem(getActivity());
            cert.setTuHao().setCertDesc(user.getCerts2Desc());
            ll_my_certs.addView(cert);
        }
        if (user.certs4 > 0) {
            MyCertsItem cert = new MyCertsItem(getActivity());
            cert.setNanShen().setCertDesc(user.getCerts4Desc());
            ll_my_certs.addView(cert);
        }

        if (user.certs8 > 0) {
            MyCertsItem cert = new MyCertsItem(getActivity());
            cert.setXueBa().setCertDesc(user.getCerts8Desc());
            ll_my_certs.addView(cert);
        }

        if (user.certs16 > 0) {
            MyCertsItem cert = new MyCertsItem(getActivity());
            cert.setYouZhi().setCertDesc(user.getCerts16Desc());
            ll_my_certs.addView(cert);
        }
    }

    private void initMYBPanel(View root, SUserVO user) {
        TextView tv_myb = (TextView) root.findViewById(R.id.tv_myb);
        tv_myb.setText(user.getMYB());
    }

    private void initBodyPanel(View root, SUserVO user) {
        TextView tv_height = (TextView) root.findViewById(R.id.tv_height);
        tv_height.setText(user.getHeight());
        TextView tv_weight = (TextView) root.findViewById(R.id.tv_weight);
        tv_weight.setText(user.getWeight());
        // Women get the bust row and lose the VIP row. Men get the reverse, with the VIP text and
        // colour chosen by whether certs1 is 2.
        if (user.isFemale()) {
            root.findViewById(R.id.ll_body_vip).setVisibility(View.GONE);
            root.findViewById(R.id.ll_body_bust).setVisibility(View.VISIBLE);
            TextView tv_bust = (TextView) root.findViewById(R.id.tv_bust);
            tv_bust.setText(user.getFullBust());
        } else {
            root.findViewById(R.id.ll_body_vip).setVisibility(View.VISIBLE);
            root.findViewById(R.id.ll_body_bust).setVisibility(View.GONE);
            TextView tv_vipInfo = (TextView) root.findViewById(R.id.tv_vipInfo);
            if (user.certs1 == 2) {
                tv_vipInfo.setText("普通");
                tv_vipInfo.setTextColor(Color.parseColor("#FFF39C12"));
            } else {
                tv_vipInfo.setText("-");
                tv_vipInfo.setTextColor(Color.parseColor("#FF474766"));
            }
        }
    }

    /**
     * Layout for users who are not female: fills school and career, hides the female wanted-labels
     * row, puts own labels in tl_labels and wanted labels in tl_male_wantlabels.
     */
    private void initMorePanel(View root, SUserVO user) {
        TextView tv_school = (TextView) root.findViewById(R.id.tv_school);
        if (!TextUtils.isEmpty(user.school)) {
            tv_school.setText(user.school);
        } else {
            tv_school.setText("还未填写");
        }
        TextView tv_career = (TextView) root.findViewById(R.id.tv_career);
        if (!TextUtils.isEmpty(user.career)) {
            tv_career.setText(user.career);
        } else {
            tv_career.setText("还未填写");
        }

        root.findViewById(R.id.ll_wantlabels).setVisibility(View.GONE);
        ((TextView) root.findViewById(R.id.tl_labels_title)).setText("我的标签");
        TagContainerLayout tl_labels = (TagContainerLayout) root.findViewById(R.id.tl_labels);
        tl_labels.removeAllTags();
        tl_labels.setTags(user.labels);

        root.findViewById(R.id.ll_male_wantlabels).setVisibility(View.VISIBLE);
        TagContainerLayout tl_male_wantlabels = (TagContainerLayout) root.findViewById(R.id.tl_male_wantlabels);
        tl_male_wantlabels.removeAllTags();
        tl_male_wantlabels.setTags(user.wantLabels);

        root.findViewById(R.id.ll_mindRelation).setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(user.mindRelation)) {
            ((TextView) root.findViewById(R.id.tv_mindRelation)).setText("还未填写");
        } else {
            ((TextView) root.findViewById(R.id.tv_mindRelation)).setText(user.mindRelation);
        }
    }

    private void initAlbum(View root, SUserVO user) {
        // A null or empty list shows the add placeholder with gender-specific text; otherwise the
        // grid is shown and refilled. The delete and update callbacks call this again after
        // changing mSUserVO locally, so the grid updates without a refetch.
        if (user.pics == null || user.pics.size() == 0) {
            mRvAlbum.setVisibility(View.GONE);
            mNoImgAdd.setVisibility(View.VISIBLE);
            if (user.isFemale()) {
                ((TextView) mNoImgAdd.findViewById(R.id.album_new_tips)).setText("有照片才能吸引男士哦");
            } else {
                ((TextView) mNoImgAdd.findViewById(R.id.album_new_tips)).setText("有照片才能吸引女士哦");
            }
        } else {
            mRvAlbum.setVisibility(View.VISIBLE);
            mNoImgAdd.setVisibility(View.GONE);
            mAlbumAdapter.setData(user.pics, true);
            // Forces a full rebind after the list is replaced.
            mAlbumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Every profile-field row and tag box opens the same edit screen,
        // passing the gender from mSUserVO, and logout and the cert card's close button share the
        // logout dialog.
        switch (view.getId()) {
            case R.id.btn_copy_wx:
                // Opens the certification center, the same target as ll_female_certs and
                // ll_goto_certs.
                UserCreator.getAppFlow().enterCertCenter(getActivity());
                break;
            case R.id.btn_logout:
            case R.id.user_cert_close:
                doLogout();
                break;
            case R.id.user_avatar:
                doAvear();
                break;
            case R.id.btn_editprofile:
            case R.id.user_cert_go_finish:
            case R.id.ll_school:
            case R.id.ll_career:
            case R.id.ll_wantlabels:
            case R.id.ll_mindRelation:
            case R.id.ll_labels:
            case R.id.tl_wantlabels:
            case R.id.tl_labels:
            case R.id.ll_male_wantlabels:
            case R.id.tl_male_wantlabels:
                UserCreator.getAppFlow().enterEditUserInfo(getActivity(), mSUserVO.isFemale());
                break;
            case R.id.ly_noimg: {
                BaseTokenParam param = new BaseTokenParam();
                UserCreator.getAppManager().getQiNiuHeadToken(param, new APICallback() {
                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                    }

                    @Override
                    public void onFailed(APIStatus status) {
                        super.onFailed(status);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
                break;
            }
            case R.id.ly_noimg_add:
                // Same entry point as the adapter's add callback.
                onAlbumAdd();
                break;
            case R.id.ll_female_certs:
            case R.id.ll_goto_certs:
                UserCreator.getAppFlow().enterCertCenter(getActivity());
                break;
            case R.id.ll_vip:
                MaleCreator.getAppFlow().enterVipCenter(getActivity());
                break;
            case R.id.ll_my_account:
                UserCreator.getAppFlow().enterAccount(getActivity());
                break;
            case R.id.ll_like:
                UserCreator.getAppFlow().enterInterest(getActivity());
                break;
            case R.id.ll_service:
                goCustomerService();
                break;
            default:
                break;
        }
    }

    /**
     * Support account id chosen by goCustomerService and read by startIM's delayed task; it must
     * be set before startIM runs.
     */
    private String imId;

    /**
     * Fetches the config on each call, picks the female or male support client by the user's
     * gender, then requests permissions and opens the chat. On a config error only the loading
     * state is cleared.
     */
    private void goCustomerService() {
        showLoading();
        ConfigCreator.getAppController().getConfig(new IConfigCallback<SConfigVO>() {
            @Override
            public void success(SConfigVO data) {
                hideLoading();
                if (mSUserVO.isFemale()) {
                    imId = data.femaleClient;
                } else {
                    imId = data.maleClient;
                }
                startIM();
            }

            @Override
            public void error() {
                hideLoading();
            }
        });
    }

    /**
     * Confirmation dialog; only the confirm button logs out, after dismissing the dialog.
     */
    private void doLogout() {
        CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(getActivity());
        dialogBuilder.title("提示");
        dialogBuilder.text("确认退出当前登录帐号？");
        dialogBuilder.rightBtn("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.midBtn("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SessionCreator.getAppController().logout();
            }
        });
        dialogBuilder.build().show();
    }

    /**
     * Avatar changes go through support, so the confirm button reuses goCustomerService.
     */
    private void doAvear() {
        CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(getActivity());
        dialogBuilder.title("更换头像");
        dialogBuilder.text("想更换头像请联系客服哦~");
        dialogBuilder.rightBtn("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.midBtn("马上发", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goCustomerService();
            }
        });
        dialogBuilder.build().show();
    }


    private void copyWX() {
        // Reads the gender-specific account from the config, copies it to the clipboard as plain
        // text and confirms with a toast; a config error shows an error toast instead.
        ConfigCreator.getAppController().getConfig(new IConfigCallback<SConfigVO>() {
            @Override
            public void success(SConfigVO data) {
                String str;
                if (mSUserVO.isFemale()) {
                    str = data.wxFemaleClient;
                } else {
                    str = data.wxMaleClient;
                }
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text", str);
                cmb.setPrimaryClip(clipData);
                ToastUtils.showShort("微信号【" + str + "】已复制到剪贴板");
            }

            @Override
            public void error() {
                ToastUtils.showShort("配置出错，请稍后再试");
            }
        });
    }

    @Override
    public void onAlbumLongClick(String imgId, int position) {

    }

    @Override
    public void onAlbumShowAll() {
    }

    /**
     * Id of the image chosen for replacement. onModifyClick sets it before the picker opens, and
     * onActivityResult reads it when the upload starts; it is reset to 0 only after a successful
     * upload.
     */
    private int mSelImageId = 0;

    @Override
    public void onAlbumClick(final String imgId, final int position) {

        UpdatePicDialog.show(getActivity(), new UpdatePicDialog.UpdatePicClickListener() {

            @Override
            public void onModifyClick() {
                // Stored here because the picked file comes back later through onActivityResult,
                // not to this callback.
                mSelImageId = Integer.parseInt(imgId);
                AlbumManager.getInstance().showUpdateAlbum(getActivity());
            }

            @Override
            public void onDeleteClick() {
                showLoading();
                // On success the image is removed from the cached user and the album is redrawn
                // without refetching. Failures show the server message, and onFinish hides loading
                // either way.
                UserCreator.getAppController().deleteImage(Integer.parseInt(imgId), new APICallback() {

                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                        ToastUtils.showShort("删除成功");
                        mSUserVO.delImage(imgId);
                        initAlbum(rootView, mSUserVO);
                    }

                    @Override
                    public void onFailed(APIStatus status) {
                        super.onFailed(status);
                        ToastUtils.showShort(status.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }
                });
            }
        });
    }

    @Override
    public void onAlbumAdd() {
        AlbumManager.getInstance().showAddAlbum(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_ALBUM_UPDATE with RESULT_OK is handled, and only the first picked path is
        // uploaded. A null or empty result does nothing and shows no progress.
        if (requestCode == AlbumManager.REQUEST_ALBUM_UPDATE && resultCode == Activity.RESULT_OK) {
            ArrayList<String> pics = data.getStringArrayListExtra("KEY_OUTPUT_IMAGE_PATH_LIST");
            if (pics != null && !pics.isEmpty()) {
                final File image = new File(pics.get(0));
                showLoading();
                // Uploads under mSelImageId, the id saved in onModifyClick.
                UserCreator.getAppController().putImage(mSelImageId, image, new APICallback() {
                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                        ToastUtils.showShort("更新图片成功");
                        mSelImageId = 0;
                        // The returned SUserImageVO updates the cached user, so the album is
                        // redrawn from local state.
                        mSUserVO.updateImage((SUserImageVO) data);
                        initAlbum(rootView, mSUserVO);
                    }

                    @Override
                    public void onFailed(APIStatus status) {
                        super.onFailed(status);
                        ToastUtils.showShort(status.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }
                });
            }
        }
    }

    /**
     * Requests coarse and fine location, audio and camera under request code 202. Only when they
     * are granted is the chat with imId opened, after 100 ms on the static handler.
     */
    private void startIM() {
        PermissionListener mPermissionListener = new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SessionHelper.startP2PSession(getActivity(), imId, "糖果客服");
                    }
                }, 100);
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            }
        };

        AndPermission.with(getActivity()).requestCode(202)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA).callback(mPermissionListener)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        // When the permission library asks for a rationale, its own dialog is
                        // shown with the given rationale.
                        AndPermission.rationaleDialog(getActivity(), rationale).show();
                    }
                }).start();

    }

    /**
     * Copies the drawing cache into a separate bitmap, then turns the cache off; returns null when
     * no cache is produced.
     */
    private Bitmap getCacheBitmapFromView(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        final Bitmap drawingCache = view.getDrawingCache();
        Bitmap bitmap;
        if (null != drawingCache) {
            bitmap = Bitmap.createBitmap(drawingCache);
            view.setDrawingCacheEnabled(false);
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size, and returns null for a null
     * view. The view must be laid out with a non-zero width and height, since Bitmap.createBitmap
     * rejects zero sizes. At 4 bytes per pixel, a 1080 by 1920 view takes 8,294,400 bytes.
     */
    public static Bitmap loadBitmapFromView(View v, boolean isParemt) {
        if (v == null) {
            return null;
        }
        Bitmap screenshot;
        screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screenshot);
        v.draw(c);
        return screenshot;
    }

}
