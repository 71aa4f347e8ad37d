/*
 * Shows who a moment is hidden from. initData reads a COMMENT_ID extra, wraps it in
 * MomentSettingInvisibleParam and asks the moment manager for the invisible settings. The callback
 * builds a fresh LookPermissionAdapter and a header in which a rule row is shown only when the
 * result sets its flag, and listed users go into the adapter body. The progress indicator shown
 * before the request is hidden in onFinish.
 */
package club.brivoza.app.moment.ui.activity;

import club.brivoza.app.moment.MomentComponent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.moment.model.entity.SMomentInvisibleVO;
import club.brivoza.app.moment.model.request.MomentSettingInvisibleParam;
import club.brivoza.app.moment.ui.adapter.LookPermissionAdapter;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;

/**
 * 显摆的可见权限: 不给谁看
 */
public class MomentLookPermissionsActivity extends AppBaseActivity {

    /**
     * Created anew inside each successful response, so it is null until the first result arrives.
     */
    private LookPermissionAdapter permissionAdapter;
    private RecyclerView recyclerView;
    /**
     * Read from the COMMENT_ID extra; it is the only input of the settings request.
     */
    String commentId;

    @Override
    protected final int provideLayoutResId() {
        return R.layout.activity_moment_look_permissions;
    }

    @Override
    protected final void initView(Bundle savedInstanceState) {
        recyclerView = (RecyclerView) findViewById(R.id.rv_moment_look_permissions_content);
        // The layout manager is set here, before initData issues the request whose callback
        // attaches the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected final void initData(final Bundle savedInstanceState) {
        mSDKTitleBar.setTitle("不给谁看");
        commentId = getIntent().getStringExtra("COMMENT_ID");
        showProgress();
        MomentComponent.getMomentController();
        ApiCallback<SMomentInvisibleVO> callback = new ApiCallback<SMomentInvisibleVO>() {
            @Override
            public void onSuccess(SMomentInvisibleVO result) {
                super.onSuccess(result);
                permissionAdapter = new LookPermissionAdapter();
                recyclerView.setAdapter(permissionAdapter);
                // Inflated with no parent, so the root's layout attributes from the XML are not
                // applied at this point.
                View headView = LayoutInflater.from(MomentLookPermissionsActivity.this).inflate(R.layout.adapter_moment_look_permissions_header,null);
                View tvLadyNoSee = headView.findViewById(R.id.tv_look_permissions_lady_no_see);
                View tvManNoSee = headView.findViewById(R.id.tv_look_permissions_man_no_see);
                View tvNoCertsNoSee = headView.findViewById(R.id.tv_look_permissions_nocerts_no_see);
                View llContacts = headView.findViewById(R.id.ll_look_permissions_contacts);
                View llSelectUser = headView.findViewById(R.id.ll_look_permissions_select_user);
                // All five sections start hidden so that only the rules the result turns on
                // appear; a result with only isContactNoSee true shows just the contacts row.
                tvLadyNoSee.setVisibility(View.GONE);
                tvManNoSee.setVisibility(View.GONE);
                tvNoCertsNoSee.setVisibility(View.GONE);
                llContacts.setVisibility(View.GONE);
                llSelectUser.setVisibility(View.GONE);
                if(result.isAllFemaleNoSee()){
                    tvLadyNoSee.setVisibility(View.VISIBLE);
                }
                if(result.isAllMaleNoSee()){
                    tvManNoSee.setVisibility(View.VISIBLE);
                }
                if(result.isNoCertsNoSee()){
                    tvNoCertsNoSee.setVisibility(View.VISIBLE);
                }
                if(result.isContactNoSee()){
                    llContacts.setVisibility(View.VISIBLE);
                }
                // A null or empty user list keeps the selected-user section hidden and leaves the
                // adapter with no rows besides the header.
                if(result.getNoSeeUsers() != null && result.getNoSeeUsers().size() >0){
                    llSelectUser.setVisibility(View.VISIBLE);
                    permissionAdapter.setNewData(result.getNoSeeUsers());
                }
                // The header is added after the data is set, so on success it sits above any
                // listed users.
                permissionAdapter.addHeaderView(headView);
            }

            @Override
            public void onError(ApiResponse response) {
                // Errors only reach the base callback, and the list stays without an adapter.
                super.onError(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        };
        MomentSettingInvisibleParam param = new MomentSettingInvisibleParam(commentId);
        MomentComponent.getMomentManager().getSettingInvisible(param, callback);
    }

    @Override
    protected final void initListener() {

    }
}
