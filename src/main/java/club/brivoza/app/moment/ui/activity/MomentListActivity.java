/*
 * Hosts a user's moment list. start packs a user id and a self flag into the intent, and initData
 * turns them into the id passed to UserMomentListListFragment, which is empty for the viewer's own
 * list. The same id then decides the title bar: another user's name is fetched asynchronously,
 * while the own list gets a fixed title and a right label whose click leads to the moment flow's
 * post permission check.
 */
package club.brivoza.app.moment.ui.activity;

import club.brivoza.app.moment.MomentComponent;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.recommend.model.entity.SRecommendItemVO;
import club.brivoza.app.moment.model.entity.MomentPic;
import club.brivoza.app.moment.ui.fragment.UserMomentListListFragment;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;

import java.util.ArrayList;

/**
 * 用户的 朋友圈列表
 */
public class MomentListActivity extends AppBaseActivity {

    /**
     * isSelf is stored under EXTRA_DATA and userId under EXTRA_ID, and initData reads both back
     * under these keys.
     */
    public static void start(Activity activity, String userId, boolean isSelf) {
        Intent intent = new Intent(activity, MomentListActivity.class);
        intent.putExtra("EXTRA_ID", userId);
        intent.putExtra("EXTRA_DATA", isSelf);
        activity.startActivity(intent);
    }

    @Override
    protected final int provideLayoutResId() {
        return R.layout.activity_moment_list;
    }

    @Override
    protected final void initView(Bundle savedInstanceState) {
    }

    @Override
    protected final void initData(final Bundle savedInstanceState) {
        // 自己的显摆列表时 id 为空字符串
        String id = "";
        // The flag defaults to true, so an intent without EXTRA_DATA opens the own list and
        // ignores any EXTRA_ID.
        if (!getIntent().getBooleanExtra("EXTRA_DATA", true)) {
            id = getIntent().getStringExtra("EXTRA_ID");
        }
        UserMomentListListFragment userMomentListListFragment = UserMomentListListFragment.newInstance(id);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets the add run even after the activity state has been saved,
        // at the cost that the transaction may not be restored.
        transaction.add(R.id.root_container, userMomentListListFragment).commitAllowingStateLoss();
        userMomentListListFragment.setUserVisibleHint(true);
        if (hasSDKTitleBar()) {
            if (!TextUtils.isEmpty(id)) {
                final String finalId = id;
                UserModule.sharedController().getUserDetail(id, new ApiCallback<SRecommendItemVO>() {
                    @Override
                    public void onSuccess(SRecommendItemVO result) {
                        mSDKTitleBar.setTitle(result.getShowName() + "的显摆");
                    }

                    @Override
                    public void onError(ApiResponse response) {
                        String memo = UserModule.sharedController().getMemo(String.valueOf(finalId));

                        // If no memo is stored, the raw id becomes the title without the suffix;
                        // with a memo, the title is the memo plus the suffix.
                        mSDKTitleBar.setTitle(TextUtils.isEmpty(memo) ? finalId : memo + "的显摆");
                    }
                });
                mSDKTitleBar.setRightLabel("", null, -1);
            } else {
                mSDKTitleBar.setTitle("我的显摆");
                mSDKTitleBar.setRightLabel("发布显摆", null, -1);
                mSDKTitleBar.setRightTextColor(Color.parseColor("#5856D6"));
            }
        }
    }

    @Override
    protected final void initListener() {

    }

    @Override
    public final void onRightClicked() {
        // Passes null, an empty MomentPic list and false, so the flow starts with no pictures
        // attached.
        MomentComponent.getMomentFlow().checkPostPermission(this, null, new ArrayList<MomentPic>(), false);
    }
}
