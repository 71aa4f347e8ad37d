/*
 * Shows one remark label for editing: the label name sits in an editable list header, and the
 * label's members, taken from the SUserLabelVO passed under LABEL_DATA, fill the rows below.
 * Tapping a row opens that user's profile. The delete icon removes the user from the label on the
 * server and then from the local list. The header's add-user view opens the member search, whose
 * returned users are merged in through onActivityResult. Leaving by the title bar's left button or
 * the back key saves a changed name with a rename request before finishing, and each successful
 * change sets RESULT_OK.
 */
package club.brivoza.app.user.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.moment.model.entity.UserBrief;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.SUserLabelVO;
import club.brivoza.app.user.ui.adapter.RemarkLabelManageAdapter;
import club.brivoza.app.usercenter.model.entity.EnterPathEnum;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class RemarkLabelManageActivity extends AppBaseActivity
        implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.OnItemClickListener {

    /**
     * Intent extra key used both for the incoming label and for the user list read back from the
     * search screen.
     */
    public static final String LABEL_DATA = "LABEL_DATA";

    private EditText labelNameEdit;
    private TextView tipsView;
    private TextView addUserView;

    private View headerView;
    /**
     * Label being edited; its member list is changed in place by deletions and additions, and its
     * name is the baseline for deciding whether a rename is needed.
     */
    private SUserLabelVO labelData;

    private RemarkLabelManageAdapter adapter;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_remark_label_manage;
    }

    @Override
    protected void initView(Bundle bundle) {
        RecyclerView contentView = (RecyclerView) findViewById(R.id.rv_remark_label_manage_content);
        contentView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new RemarkLabelManageAdapter();
        // The name field, the add-user view and the member-count tips live in this header, so they
        // scroll together with the member rows.
        headerView = LayoutInflater.from(getActivity())
                .inflate(R.layout.adapter_remark_label_manage_header,
                        adapter.getRecyclerView());
        labelNameEdit = headerView.findViewById(R.id.et_remark_label_manage_header_label_name);
        addUserView = headerView.findViewById(R.id.tv_remark_label_manage_header_add_user);
        tipsView = headerView.findViewById(R.id.tv_remark_label_manage_header_tips2);
        adapter.addHeaderView(headerView);

        contentView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        addUserView.setOnClickListener(this);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemChildClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        mSDKTitleBar.setTitle("标签管理");
        mSDKTitleBar.setLeftTextColor(Color.parseColor("#5856D6"));
        mSDKTitleBar.setRightTextColor(Color.parseColor("#5856D6"));

        // Precondition: the opener passes the label under LABEL_DATA, since it is used at once to
        // fill the header and the list.
        labelData = (SUserLabelVO) getIntent().getSerializableExtra(LABEL_DATA);
        labelNameEdit.setText(labelData.getLabelName());
        // The first count comes from the server's total, while later updates count the rows held
        // locally.
        tipsView.setText(String.format("标签成员(%s)", labelData.getLabelTargetResult().getTotalCount()));

        adapter.setNewData(labelData.getLabelTargetResult().getData());

        RecyclerView contentView = (RecyclerView) findViewById(R.id.rv_remark_label_manage_content);

        // Every load-more request is ended at once, so only the members delivered with the label
        // are shown and no further page is fetched.
        adapter.setOnLoadMoreListener(() -> {
            adapter.loadMoreEnd();
        }, contentView);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        UserBrief userBrief = (UserBrief) adapter.getData().get(position);

        // Opens the tapped member's profile, tagging the entry path as other.
        UserModule.sharedFlow().openUserDetail(getActivity(), userBrief.id, EnterPathEnum.other);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only the delete icon is handled; taps on other child views are ignored.
        switch (view.getId()) {
            case R.id.iv_remark_label_manage_item_del:
                UserBrief userBrief = (UserBrief) adapter.getData().get(position);
                showProgress();
                // The user id is sent as a string, and the row is removed locally only after the
                // server confirms the removal.
                UserModule.sharedController().deleteUserLabelTarget(labelData.getLabelId(), userBrief.id + "", new ApiCallback<CommonResult>() {
                    @Override
                    public void onSuccess(CommonResult data) {
                        super.onSuccess(data);
                        // Marked OK right away so the opener learns of the removal even if the
                        // name is left unchanged.
                        setResult(Activity.RESULT_OK);

                        labelData.getLabelTargetResult().getData().remove(userBrief);
                        adapter.notifyDataSetChanged();
                        // The count now reflects the local list, e.g. five members minus one
                        // deletion shows 标签成员(4).
                        tipsView.setText(String.format("标签成员(%s)",
                                labelData.getLabelTargetResult().getData().size()));
                        ToastUtils.showShort("移除成功");
                    }

                    @Override
                    public void onFailed(APIStatus err) {
                        super.onFailed(err);
                        ToastUtils.showShort(err.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideProgress();
                    }
                });
                break;
        }
    }

    @Override
    public void onLeftClicked() {
        // Left button: an empty name keeps the screen open with a hint, an unchanged name just
        // closes, and any other name is sent as a rename; only a successful rename closes the
        // screen, so on failure the edited name stays for another try.
        String newTitle = labelNameEdit.getText().toString();
        if (TextUtils.isEmpty(newTitle)) {
            ToastUtils.showShort("请填写标签名字");
            return;
        } else if (newTitle.equals(labelData.getLabelName())) {
            finish();
            return;
        }
        showProgress();
        UserModule.sharedController().renameUserLabel(labelData.getLabelId(), newTitle, new ApiCallback<SUserLabelVO>() {
            @Override
            public void onSuccess(SUserLabelVO data) {
                super.onSuccess(data);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(APIStatus err) {
                super.onFailed(err);
                ToastUtils.showShort(err.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key follows the same rules as the left button, except that an empty name shows
        // the hint and still closes without renaming.
        String newTitle = labelNameEdit.getText().toString();
        if (TextUtils.isEmpty(newTitle)) {
            ToastUtils.showShort("请填写标签名字");
            finish();
            return;
        } else if (newTitle.equals(labelData.getLabelName())) {
            finish();
            return;
        }
        showProgress();
        UserModule.sharedController().renameUserLabel(labelData.getLabelId(), newTitle, new ApiCallback<SUserLabelVO>() {
            @Override
            public void onSuccess(SUserLabelVO data) {
                super.onSuccess(data);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(APIStatus err) {
                super.onFailed(err);
                ToastUtils.showShort(err.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Only addUserView registers this listener, so any click here opens the member search for
        // this label; the click is first reported to VdsAgent.
        VdsAgent.onClick(this, v);
        UserModule.sharedFlow().openRemarkLabelSearch(getActivity(), labelData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns leave the list unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case RemarkLabelUserSearchActivity.REQ_CODE:
                if (data != null) {
                    // Returned users are appended to the label's member list, the result is set to
                    // OK, and the count is taken from the adapter's rows.
                    ArrayList<UserBrief> userList = (ArrayList<UserBrief>) data.getSerializableExtra(LABEL_DATA);
                    if (userList != null) {
                        labelData.getLabelTargetResult().getData().addAll(userList);
                        adapter.notifyDataSetChanged();
                        setResult(Activity.RESULT_OK);
                        tipsView.setText(String.format("标签成员(%s)", adapter.getData().size()));
                    }
                }
                break;
        }
    }
}
