/*
 * Shows another user's profile, whose int id comes from the INTENT_ID extra. One getUser request
 * fills the header, body figures, album, certification list, a gender-specific extra panel and the
 * chat button icon, with a progress indicator shown while it runs. Chat and like taps first check
 * the current user's certification. A chat tap then leads through a permission request to a
 * peer-to-peer session; a like tap sends a like and broadcasts the new interest status. An album
 * refresh broadcast updates the loaded profile's images in place, and mSUserVO holds the loaded
 * profile that all these paths share.
 */
package club.brivoza.app.user.ui.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.common.constants.PermissionKey;
import club.brivoza.app.common.ui.AlbumDecoration;
import club.brivoza.app.common.ui.adapter.AlbumAdapter;
import club.brivoza.app.config.ConfigCreator;
import club.brivoza.app.config.IConfigCallback;
import club.brivoza.app.config.model.entity.SConfigVO;
import club.brivoza.app.female.ui.view.FemaleDetailOptionalPanel;
import club.brivoza.app.male.ui.view.MaleDetailOptionalPanel;
import club.brivoza.app.male.ui.view.MyCertsItem;
import club.brivoza.app.user.UserActionConstants;
import club.brivoza.app.user.UserController;
import club.brivoza.app.user.UserCreator;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.entity.SUserDetailVO;
import club.brivoza.app.user.model.result.InterestStatusResult;
import club.brivoza.app.user.ui.view.BaseDetailOptionalPanel;
import club.brivoza.app.user.ui.view.LikeView;
import club.brivoza.app.utils.BitmapBlur;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APICallback;
import com.ch.base.net.APIStatus;
import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.glide.GlideUtils;
import com.ch.chui.dialog.CustomDialogBuilder;
import com.obvatra.nim.session.SessionHelper;
import com.netease.nim.uikit.common.ui.imageview.CircleImageView;

import java.util.List;

public class UserDetailActivity extends AppBaseActivity implements AlbumAdapter.AlbumActionListener, View.OnClickListener {

    /**
     * Intent extra key for the int id of the user to show.
     */
    public static final String INTENT_ID = "INTENT_ID";

    /**
     * Static, so one Handler is shared by every instance of this activity. It is only used to
     * delay the chat session start after permissions are granted.
     */
    private static Handler handler = new Handler();
    LinearLayout ll_more_info;

    /**
     * The profile returned by getUser. It is null until that request succeeds, and the like, chat,
     * gallery and broadcast paths all read it.
     */
    SUserDetailVO mSUserVO;

    /**
     * Created on first use in initOptionalPanel and kept, so later calls only rebind data.
     */
    BaseDetailOptionalPanel optionalPanel;
    private RecyclerView mRvAlbum;
    private AlbumAdapter mAlbumAdapter;
    private View mNoImg;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_user_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Album grid with four columns. Auto-measure plus disabled nested scrolling let the grid
        // measure its full height instead of scrolling on its own.
        mRvAlbum = (RecyclerView) mRootView.findViewById(R.id.rv_user_album);
        mRvAlbum.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        layoutManager.setAutoMeasureEnabled(true);
        mRvAlbum.setLayoutManager(layoutManager);
        // The adapter reports album taps back to this activity, which acts as its
        // AlbumActionListener.
        mRvAlbum.setAdapter(mAlbumAdapter = new AlbumAdapter(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, this));
        mRvAlbum.setNestedScrollingEnabled(false);
        mRvAlbum.addItemDecoration(new AlbumDecoration());
        mNoImg = mRootView.findViewById(R.id.ly_noimg);

        ll_more_info = (LinearLayout) mRootView.findViewById(R.id.ll_more_info);
    }

    @Override
    protected void initListener() {
        mRootView.findViewById(R.id.btn_chat).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_like).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing extra yields 0, which is still sent to getUser.
        int femaleId = getIntent().getIntExtra(INTENT_ID, 0);
        showProgress();

        // Every panel is built only after this response arrives. Until then mSUserVO is null: a chat
        // or like tap does nothing, and the broadcast and gallery paths read it.
        UserCreator.getAppController().getUser(femaleId, new APICallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                // The result is cast to SUserDetailVO. Each init step below reads from it and
                // writes into views under mRootView.
                mSUserVO = (SUserDetailVO) data;
                initHeader(mRootView, mSUserVO);
                initBodyPanel(mRootView, mSUserVO);
                initAlbum(mRootView, mSUserVO);
                initOptionalPanel(mSUserVO);
                initCertsPanel(mRootView, mSUserVO);

                initIMButton(mRootView, mSUserVO);
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                ToastUtils.showShort(status.getMessage());
                // If the profile fails to load, the server message is shown and the screen closes.
                finish();

            }

            @Override
            public void onFinish() {
                // Hides the progress indicator shown before the request.
                hideProgress();
            }
        });

    }

    @Override
    protected String[] provideBroadcastActions() {
        // This is the only action this screen adds. Any other delivered action goes to the base
        // class handler.
        return new String[]{
                UserActionConstants.BROADCAST_REFRESH_USER_ALBUM
        };
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        if (UserActionConstants.BROADCAST_REFRESH_USER_ALBUM.equals(action)) {
            if (intent.hasExtra(UserActionConstants.EXTRA_PHOTO_ID)) {
                // Acts only when the photo id extra is present and not null. The id is then read
                // as an int, converted to a string for firedImage, and the album is redrawn from
                // the updated profile.
                if (intent.getExtras().getSerializable(UserActionConstants.EXTRA_PHOTO_ID) != null) {
                    int imageId = intent.getExtras().getInt(UserActionConstants.EXTRA_PHOTO_ID);
                    mSUserVO.firedImage(String.valueOf(imageId));

                    mAlbumAdapter.notifyDataSetChanged();
                }
            }

        } else {
            super.onReceiveBroadcast(action, intent);
        }
    }

    private void initOptionalPanel(SUserDetailVO user) {
        // The panel type is fixed by gender on the first call, and the panel is added to
        // ll_more_info only once. Later calls reuse it and only pass new data.
        if (optionalPanel == null) {
            if (user.isFemale()) {
                optionalPanel = new FemaleDetailOptionalPanel(getActivity());
            } else {
                optionalPanel = new MaleDetailOptionalPanel(getActivity());
            }
            ll_more_info.addView(optionalPanel);
        }

        optionalPanel.setData(user);
    }

    private void initHeader(View root, final SUserDetailVO user) {

        final LikeView likeView = (LikeView) root.findViewById(R.id.ll_like);
        // The like control starts from the profile's interest status; doLike updates it after each
        // like.
        likeView.setData(user.interestStatus);


        CircleImageView user_avatar = (CircleImageView) root.findViewById(R.id.user_avatar);
        // The avatar loads as a circle with a default placeholder. 150 ms later the same image is
        // fetched again as a bitmap, blurred, and set as the header background.
        GlideUtils.loadCircleImage(getActivity(), user.icon, R.mipmap.avatar, user_avatar);
        user_avatar.postDelayed(new Runnable() {
            @Override
            public void run() {
                Glide.with(getActivity())
                        .asBitmap()
                        .load(user.icon)
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // The background view is looked up only once the bitmap arrives.
                                ImageView blurredView = (ImageView) root.findViewById(R.id.bg_avatar);
                                blurredView.setImageBitmap(BitmapBlur.blur(getActivity(), resource));
                            }
                        });
            }
        }, 150);


        TextView user_nickname = (TextView) root.findViewById(R.id.user_nickname);
        user_nickname.setText(user.nickName);

        TextView user_desc = (TextView) root.findViewById(R.id.user_desc);
        user_desc.setText(user.getUserInfo());

        TextView user_location = (TextView) root.findViewById(R.id.user_location);
        user_location.setText(user.getDateCitys());

    }

    private void initBodyPanel(View root, SUserDetailVO user) {

        TextView tv_height = (TextView) root.findViewById(R.id.tv_height);
        tv_height.setText(user.getHeight());
        TextView tv_weight = (TextView) root.findViewById(R.id.tv_weight);
        tv_weight.setText(user.getWeight());


        // Women show bust size and hide the membership row; men get the reverse.
        if (user.isFemale()) {
            root.findViewById(R.id.ll_body_vip).setVisibility(View.GONE);
            root.findViewById(R.id.ll_body_bust).setVisibility(View.VISIBLE);
            TextView tv_bust = (TextView) root.findViewById(R.id.tv_bust);
            tv_bust.setText(user.getFullBust());

        } else {
            root.findViewById(R.id.ll_body_vip).setVisibility(View.VISIBLE);
            root.findViewById(R.id.ll_body_bust).setVisibility(View.GONE);
            TextView tv_vipInfo = (TextView) root.findViewById(R.id.tv_vipInfo);
            // For men, certs1 equal to exactly 2 shows the membership label with one text color.
            // Any other value, such as 1 or 0, shows a dash with another color.
            if (user.certs1 == 2) {
                tv_vipInfo.setText("普通");
                tv_vipInfo.setTextColor(Color.parseColor("#FFF39C12"));
            } else {
                tv_vipInfo.setText("-");
                tv_vipInfo.setTextColor(Color.parseColor("#FF474766"));
            }

        }
    }

    private void initAlbum(View root, SUserDetailVO user) {
        // A null or empty picture list hides the grid and shows a gender-specific empty-album hint
        // instead.
        if (user.pics == null || user.pics.size() == 0) {
            mRvAlbum.setVisibility(View.GONE);
            mNoImg.setVisibility(View.VISIBLE);
            if (user.isFemale()) {
                ((TextView) mNoImg.findViewById(R.id.album_noimg_tips)).setText("她还没有上传照片");
            } else {
                ((TextView) mNoImg.findViewById(R.id.album_noimg_tips)).setText("他还没有上传照片");
            }
        } else {
            mRvAlbum.setVisibility(View.VISIBLE);
            mNoImg.setVisibility(View.GONE);
            // Hands the pictures to the adapter and redraws the grid.
            mAlbumAdapter.setData(user.pics, false);
            mAlbumAdapter.notifyDataSetChanged();
        }
    }


    private void initIMButton(View root, SUserDetailVO user) {

        // The chat button icon follows the viewed user's gender.
        if (user.isFemale()) {
            ((ImageView) root.findViewById(R.id.btn_chat_icon)).setImageResource(R.mipmap.ic_chat_female);
        } else {
            ((ImageView) root.findViewById(R.id.btn_chat_icon)).setImageResource(R.mipmap.ic_chat_male);
        }
    }


    private void initCertsPanel(View root, SUserDetailVO user) {
        LinearLayout ll_my_certs = (LinearLayout) root.findViewById(R.id.ll_my_certs);
        // Cleared first so a second call does not add duplicate cert rows.
        ll_my_certs.removeAllViews();
        ((TextView) root.findViewById(R.id.certs_title)).setText("认证信息");
        // Women only show whether the photo is verified, decided by certs1 > 0. The arrow is
        // hidden in both cases.
        if (user.isFemale()) {
            if (user.certs1 > 0) {
                findViewById(R.id.certs_arrow).setVisibility(View.GONE);
                ((TextView) root.findViewById(R.id.certs_value)).setText("已认证照片是本人");
            } else {
                findViewById(R.id.certs_arrow).setVisibility(View.GONE);
                ((TextView) root.findViewById(R.id.certs_value)).setText("未认证");
            }
        } else {
            // 设置：土豪，男神，学霸，优职
            if (user.certs2 > 0) {
                // Each of certs2, certs4, certs8 and certs16 that is positive adds one row, in
                // that order, with its own description. For example, certs2 = 1 and certs8 = 3
                // give two rows: the certs2 kind first, then the certs8 kind.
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
            // For men the arrow is hidden whatever certs1 is; certs1 > 0 then picks the
            // verified-photo text.
            findViewById(R.id.certs_arrow).setVisibility(View.GONE);

            if (user.certs1 > 0) {
                findViewById(R.id.certs_arrow).setVisibility(View.GONE);
                ((TextView) root.findViewById(R.id.certs_value)).setText("已认证照片是本人");
            } else {
                ((TextView) root.findViewById(R.id.certs_value)).setText("未认证");
            }
        }

    }

    @Override
    public void onAlbumAdd() {

    }

    @Override
    public void onAlbumShowAll() {
    }

    @Override
    public void onAlbumLongClick(String imgId, int position) {

    }

    @Override
    public void onAlbumClick(String imgId, int position) {

        // Opening the gallery depends on the current user, so cached user data is fetched first.
        // An uncertified female user gets the certification dialog; anyone else opens the gallery
        // on the viewed profile at the tapped position. A null result does nothing.
        UserCreator.getAppController().getCacheUser(new APICallback() {
            @Override
            public void onSuccess(Object data) {
                BaseUserVO baseUserVO = (BaseUserVO) data;
                if (baseUserVO != null) {
                    if (baseUserVO.isFemale() && !baseUserVO.isCerted()) {
                        showCertDialog();
                    } else {
                        UserCreator.getAppFlow().enterGallery(getActivity(), mSUserVO, position);
                    }
                }
            }
        });

    }

    private void showCertDialog() {
        // The right button only closes the dialog. The middle button closes it and opens the
        // certification center.
        CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(getActivity());
        dialogBuilder.title("你还没完成身份认证");
        dialogBuilder.text("认证后才能勾搭男士哦");
        dialogBuilder.rightBtn("我先逛逛", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.midBtn("马上认证", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                UserCreator.getAppFlow().enterCertCenter(getActivity());
            }
        });
        dialogBuilder.build().show();
    }

    private void startIM() {
        // Requests location, microphone and camera permissions under REQUEST_CODE_IM. When they
        // are granted, onPermissionSuccess with that code opens the chat.
        checkPermission(
                PermissionKey.REQUEST_CODE_IM,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
    }

    private void checkIM() {
        // No chat until the profile has loaded: the session is started with its id.
        if (mSUserVO == null) {
            return;
        }
        // Progress is shown while cached user data loads and is hidden in onFinish.
        showProgress();
        UserCreator.getAppController().getCacheUser(new APICallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                BaseUserVO userVO = (BaseUserVO) data;
                // A null result goes on to the permission step, since only a known uncertified
                // female user is stopped.
                if (userVO != null && userVO.isFemale() && !userVO.isCerted()) {
                    showCertDialog();
                } else {
                    startIM();
                }

            }

            @Override
            public void onFailed(APIStatus status) {
                // A failure starts no chat; onFinish still hides the progress.
                super.onFailed(status);
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });

    }

    @Override
    public void onPermissionSuccess(int requestCode, List<String> grantedPermissions) {
        // Other request codes are ignored here.
        if (requestCode == PermissionKey.REQUEST_CODE_IM) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After a 100 ms delay, a session is opened with the viewed user's id, as a
                    // string, passed for both arguments.
                    SessionHelper.startP2PSession(getActivity(), String.valueOf(mSUserVO.id), String.valueOf(mSUserVO.id));
                }
            }, 100);
        }
    }

    @Override
    public void onClick(View view) {
        // Taps from the chat button, like view and back button, registered in initListener, all
        // arrive here.
        if (view.getId() == R.id.btn_chat) {
            checkIM();
        } else if (view.getId() == R.id.ll_like) {
            doLike();
        } else if (view.getId() == R.id.btn_back) {
            finish();
        } else if (view.getId() == R.id.ll_goto_certs) {
        }
    }


    private void doLike() {
        // Nothing to like until the profile has loaded.
        if (mSUserVO == null) {
            return;
        }
        // The like is only sent when checkUserCerted reports the current user as certified;
        // otherwise a toast explains why.
        UserCreator.getAppController().checkUserCerted(new UserController.ICheckUserCerted() {
            @Override
            public void onResult(boolean iscerted) {
                if (iscerted) {
                    APICallback callback = new APICallback() {
                        @Override
                        public void onSuccess(Object data) {
                            super.onSuccess(data);

                            InterestStatusResult result = (InterestStatusResult) data;

                            final LikeView likeView = (LikeView) mRootView.findViewById(R.id.ll_like);
                            // The returned status updates both the view and the stored profile, so
                            // the next like sends the new status. The whole result is also
                            // broadcast locally.
                            likeView.setData(result.interestStatus);
                            mSUserVO.interestStatus = result.interestStatus;

                            Intent intent = new Intent(UserActionConstants.BROADCAST_LIKE_SUCCESS);
                            intent.putExtra(UserActionConstants.EXTRA_LIKE_STATUS, result);
                            LocalBroadcasts.sendIntent(intent);
                        }

                        @Override
                        public void onFailed(APIStatus status) {

                            super.onFailed(status);

                            ToastUtils.showShort(status.getMessage());
                        }

                        @Override
                        public void onFinish() {
                            hideProgress();
                        }
                    };

                    // Sends the current interest status and the id parsed as a long. An id that is
                    // not a decimal number makes Long.parseLong throw NumberFormatException.
                    UserCreator.getAppController().doLike(mSUserVO.interestStatus, Long.parseLong(mSUserVO.id), callback);
                } else {
                    ToastUtils.showShort("你还没完成身份认证，暂时无法操作");

                }
            }
        });

    }

    private void copyWX() {
        // Picks the support contact string for the viewed user's gender from the loaded config,
        // copies it to the clipboard and shows it in a toast. mSUserVO must be loaded before this
        // runs.
        ConfigCreator.getAppController().getConfig(new IConfigCallback<SConfigVO>() {
            @Override
            public void success(SConfigVO data) {
                String wxId;
                if (mSUserVO.isFemale()) {
                    wxId = data.wxFemaleClient;
                } else {
                    wxId = data.wxMaleClient;
                }
                ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text", wxId);
                clipboardManager.setPrimaryClip(clipData);

                ToastUtils.showShort("客服微信号【" + wxId + "】已复制到剪贴板，马上添加客服进行认证吧");
            }

            @Override
            public void error() {
                // A config error only shows a toast and leaves the clipboard unchanged.
                ToastUtils.showShort("配置出错，请稍后再试");

            }
        });
    }

}
