package club.brivoza.app.club.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.KeyEvent;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.club.ui.fragment.ClubMainFragment;
import club.brivoza.app.club.ui.fragment.MaleMeFragment;
import club.brivoza.app.club.ui.fragment.MsgFragment;
import club.brivoza.app.common.Constants;
import club.brivoza.app.common.manager.AlbumManager;
import club.brivoza.app.user.UserCreator;
import club.brivoza.app.user.model.result.UnReadResult;

import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APICallback;
import com.ch.base.net.APIStatus;
import com.ch.base.utils.ToastUtils;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.entity.TabEntity;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.yanzhenjie.durban.Durban;

import java.io.File;
import java.util.ArrayList;

public class ClubMainActivity extends AppBaseActivity {

    private CommonTabLayout tab_layout;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /*** 底部切换栏tab的标题*/
    private final String[] tab_titles = new String[] { "俱乐部", "消息", "我的"};
    /*** 底部切换栏tab的图片*/
    private int[] tab_icon_unselect = {R.mipmap.ic_hometab, R.mipmap.ic_msgtab, R.mipmap.ic_mytab};
    private int[] tab_icon_select = {R.mipmap.ic_hometab_a, R.mipmap.ic_msgtab_a, R.mipmap.ic_mytab_a};
    private ArrayList<Fragment> tab_fragments = new ArrayList<>();
    private int curTab = 0;

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.Broadcast.MESSAGE_NEW_PUSH.equals(intent.getAction())) {
                requestRedPoint();
            } else if (Constants.Broadcast.MESSAGE_NEW_IM.equals(intent.getAction()) || Constants.Broadcast.MESSAGE_NEW_MSG.equals(intent.getAction())) {
                tab_layout.showMsg(1, 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerLocalBroadcastReceiver(mMessageReceiver, Constants.Broadcast.MESSAGE_NEW_PUSH, Constants.Broadcast.MESSAGE_NEW_IM, Constants.Broadcast.MESSAGE_NEW_MSG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLocalReceiver(mMessageReceiver);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_club_main;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        //获取view对象
        tab_layout = (CommonTabLayout) mRootView.findViewById(R.id.tab_layout);
        for (int i =0; i < tab_titles.length; i++) {
            mTabEntities.add(new TabEntity(tab_titles[i], tab_icon_select[i], tab_icon_unselect[i]));
        }
        tab_fragments.add(new ClubMainFragment());
        tab_fragments.add(new MsgFragment());
        tab_fragments.add(new MaleMeFragment());
        for (Fragment fragment :
                tab_fragments) {
            fragment.setUserVisibleHint(false);
        }
        tab_layout.setTabData(mTabEntities, this, R.id.root_container, tab_fragments);
        tab_layout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                tab_fragments.get(position).setUserVisibleHint(true);
                curTab = position;
                tab_layout.hideMsg(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * onActivityResult请求码
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        tab_fragments.get(curTab).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AlbumManager.REQUEST_ALBUM_AVATAR) {
            if (resultCode == RESULT_OK) {
                //相册
                ArrayList<String> pathList = data.getStringArrayListExtra("KEY_OUTPUT_IMAGE_PATH_LIST");
                if (pathList != null && !pathList.isEmpty()) {
                    AlbumManager.getInstance().cropAvatar(getActivity(), pathList);
                }

            }

        } else if (requestCode == AlbumManager.REQUEST_ALBUM_ADD) {
            if (resultCode == RESULT_OK) {
                //拍照
                ArrayList<String> pathList = data.getStringArrayListExtra("KEY_OUTPUT_IMAGE_PATH_LIST");
                if (pathList != null && !pathList.isEmpty()) {
                    File image = new File(pathList.get(0));
                    UserCreator.getAppFlow().enterPhotoPreview(getActivity(), image);
                }
            }
        } else if (requestCode == AlbumManager.REQUEST_CROP_AVATAR) {
            if (resultCode == RESULT_OK) {
                //裁剪头像返回
                ArrayList<String> pathList = Durban.parseResult(data);
                if (pathList != null && !pathList.isEmpty()) {
                    File image = new File(pathList.get(0));
                    showProgress();
                    UserCreator.getAppController().uploadHeadImage(image, new APICallback() {
                        @Override
                        public void onSuccess(Object o) {
                            super.onSuccess(o);
                            ToastUtils.showShort("修改头像成功");
                        }

                        @Override
                        public void onFailed(APIStatus exception) {
                            super.onFailed(exception);
                            ToastUtils.showShort(exception.getMessage());
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            hideProgress();
                        }
                    });
                }
            }
        }
    }

    /*** 点击手机物理键 */
    private long mClickExitTime = 0l;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long t = System.currentTimeMillis();
            if (t - mClickExitTime > 2000L) {
                ToastUtils.showShort("再按一次退出sugar");
                mClickExitTime = System.currentTimeMillis();
                return false;
            } else {
                finish();
                exit();
                isExit = true;
            }
        } else {
            isExit = super.onKeyDown(keyCode, event);
        }
        return isExit;
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestRedPoint();
    }

    private void requestRedPoint() {
        UserCreator.getAppController().getMsgUnread(new APICallback() {
            @Override
            public void onSuccess(Object o) {
                UnReadResult unReadResult = (UnReadResult) o;
                if (unReadResult != null && unReadResult.count > 0) {
                    tab_layout.showMsg(1, 0);
                    LocalBroadcasts.sendAction(Constants.Broadcast.MESSAGE_NEW_MSG);
                } else {
                    tab_layout.hideMsg(1);
                }
            }

            @Override
            public void onFailed(APIStatus exception) {
                tab_layout.hideMsg(1);
            }
        });
    }

    /**
     * 退出即为整个进程被杀死
     */
    protected void exit() {
        System.exit(0);// 正常退出App
        System.gc();
    }
}
