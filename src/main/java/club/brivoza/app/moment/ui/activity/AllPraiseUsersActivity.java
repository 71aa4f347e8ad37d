/*
 * Shows the users who praised one moment as a paged list, and opens a tapped user's profile. The
 * moment id arrives as an intent extra. initData reads it and starts the first load, and the
 * adapter's load-more callback fetches later pages. praiseTime is the cursor that the load and
 * load-more paths share: 0 means the first page, a positive value is where the next page starts,
 * and -1 means no pages remain.
 */
package club.brivoza.app.moment.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.moment.MomentComponent;
import club.brivoza.app.moment.MomentNavigator;
import club.brivoza.app.moment.model.entity.SMomentPraiserVO;
import club.brivoza.app.moment.model.entity.UserBrief;
import club.brivoza.app.moment.ui.adapter.AllPraiseUsersAdapter;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class AllPraiseUsersActivity extends AppBaseActivity implements BaseQuickAdapter.OnItemClickListener {

    public static final String MOMENT_ID = "COMMENT_ID";

    private RecyclerView recyclerView;
    private AllPraiseUsersAdapter praiseAdapter;
    private String momentId;
    /**
     * Starts at 0 so the first loadPraiseUsers call replaces the list rather than appending to it.
     */
    private long praiseTime = 0L;

    /**
     * Starts the activity for one moment; initData reads the id back under the same MOMENT_ID key.
     */
    public static void newInstance(Context context, final String momentId) {
        Intent intent = new Intent(context, AllPraiseUsersActivity.class);
        intent.putExtra(MOMENT_ID, momentId);
        context.startActivity(intent);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_all_praise_users;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        recyclerView = findViewById(R.id.recycler_all_praise_users_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        praiseAdapter = new AllPraiseUsersAdapter();
        praiseAdapter.bindToRecyclerView(recyclerView);
        praiseAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // While the cursor is 0 or -1, a load-more request from the list sends nothing.
                if (praiseTime > 0) {
                    loadPraiseUsers();
                }
            }
        }, recyclerView);
    }

    @Override
    protected void initListener() {
        praiseAdapter.setOnItemClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("点赞列表");
        }

        momentId = getIntent().getStringExtra(MOMENT_ID);
        showProgress();
        loadPraiseUsers();
    }


    private void loadPraiseUsers() {
        MomentComponent.getMomentController().getMomentPraisers(momentId, praiseTime, new ApiCallback<SMomentPraiserVO>() {

            @Override
            public void onSuccess(SMomentPraiserVO vo) {
                super.onSuccess(vo);
                if (praiseTime == 0) {
                    praiseAdapter.setNewData(vo.users);
                } else {
                    if (vo.users != null) {
                        // Drops users already shown, compared by UserBrief equality, so overlap
                        // between pages is not listed twice; for example, a page of 20 that
                        // repeats 3 shown users adds 17.
                        vo.users.removeAll(praiseAdapter.getData());
                    }
                    // A later page with nothing new ends paging at once without taking the
                    // server's cursor, so no further requests follow.
                    if (vo.users != null && vo.users.isEmpty()) {
                        praiseTime = -1;
                        praiseAdapter.loadMoreEnd();
                        return;
                    } else if (vo.users != null) {
                        praiseAdapter.addData(vo.users);
                    }
                }
                // The reply's cursor becomes the next start point; -1 from the server closes the
                // list, and any other value lets the adapter ask again.
                praiseTime = vo.praiseTime;
                if (praiseTime == -1) {
                    praiseAdapter.loadMoreEnd();
                } else {
                    praiseAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                ToastUtils.showShort(status.getMessage());
                // Only a failed later page resets the load-more footer; a failed first load shows
                // just the toast.
                if (praiseTime > 0) {
                    praiseAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                // Hides the spinner that initData showed, once the request ends either way.
                super.onFinish();
                hideProgress();
            }
        });

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The profile screen needs both the tapped user and the current user, so the current user
        // is fetched first and only a successful fetch opens the profile.
        final UserBrief userBrief = (UserBrief) adapter.getData().get(position);
        UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
            @Override
            public void onSuccess(BaseUserVO user) {
                super.onSuccess(user);
                MomentNavigator.openUserProfile(getActivity(), userBrief, user);
            }
        });
    }
}
