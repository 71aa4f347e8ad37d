/*
 * Shows a paged list of candy account records loaded from the pay controller with an offset
 * cursor. Tapping a record opens a user profile or an icon redirect. Loading starts in initData
 * behind a progress indicator, and load-more asks for further pages until the server returns
 * offset -1. A payment broadcast with result code 2 and a returning activity with request code 102
 * both call loadRecords again. Every load ends by hiding the progress and, if no rows exist,
 * attaching an empty view.
 */
package club.brivoza.app.user.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.pay.PayServiceHolder;
import club.brivoza.app.pay.common.PayBroadcastActions;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.AccountRecordVO;
import club.brivoza.app.user.model.result.AccountRecordResult;
import club.brivoza.app.user.ui.adapter.AccountRecordAdapter;
import club.brivoza.app.usercenter.model.entity.EnterPathEnum;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Collection;

/***
 * 糖果记录页面
 */
public class CandyRecodeActivity extends AppBaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {
    RecyclerView recyclerView;
    AccountRecordAdapter recordAdapter;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_account;
    }

    /**
     * Starts this activity from the given one; nothing is returned.
     */
    public static void newInstance(Activity activity) {
        Intent intent = new Intent(activity, CandyRecodeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        recordAdapter = new AccountRecordAdapter();
        recyclerView = findViewById(R.id.club_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(recordAdapter);
        recordAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // A cursor of -1 means the last page was reached, so no request is sent.
                if (offset >= 0) {
                    loadRecords();
                }
            }
        }, recyclerView);
    }

    @Override
    protected void initListener() {
        recordAdapter.setOnItemChildClickListener(this);
        recordAdapter.setOnItemClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if(hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("糖果记录");
        }

        // The progress shown here is hidden in the onFinish of loadRecords.
        showProgress();
        loadRecords();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Only reports the click to VdsAgent; no view is handled here.
        VdsAgent.onClick(this, v);
    }

    @Override
    protected String[] provideBroadcastActions() {
        // Both actions are delivered to onReceiveBroadcast.
        return new String[]{
                PayBroadcastActions.PAY_SUCCESS,
                "Broadcast_UPDATE_MEMO_LIST"
        };
    }

    @Override
    protected void onReceiveBroadcast(String broadcastAction, Intent intent) {
        // A pay result code of 2 reloads from the first page. Other codes, and a missing extra
        // read as 0, change nothing.
        if (PayBroadcastActions.PAY_SUCCESS.equals(intent.getAction())) {
            int payResultWhat = intent.getIntExtra("PAY_RESULT_WHAT", 0);
            switch (payResultWhat) {
                case 2:
                    offset = 0;
                    loadRecords();
                    break;
            }
        } else if ("Broadcast_UPDATE_MEMO_LIST".equalsIgnoreCase(broadcastAction)) {
            // The memo-list broadcast only redraws the rows already loaded; no request is made.
            recordAdapter.notifyDataSetChanged();
        } else {
            super.onReceiveBroadcast(broadcastAction, intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 102:
                    // Only a finished list (-1) restarts from the first page. Otherwise the
                    // current cursor is kept, so with offset 20, for example, the call fetches and
                    // appends the page at 20 rather than reloading.
                    if (offset == -1) {
                        offset = 0;
                    }
                    loadRecords();
                    break;
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (adapter.getData().get(position) instanceof AccountRecordVO) {
            AccountRecordVO record = (AccountRecordVO) adapter.getData().get(position);
            // Only the three user-detail jump types act; records without a jump, or with another
            // type, ignore the tap.
            if (record.jump != null) {
                switch (record.jump.type) {
                    case male_detail:
                    case female_detail:
                    case user_detail:
                        UserModule.sharedFlow().openUserDetail(this, record.jump.userId, EnterPathEnum.other);
                        break;
                }
            }
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (adapter.getData().get(position) instanceof AccountRecordVO) {
            AccountRecordVO record = (AccountRecordVO) adapter.getData().get(position);
            switch (view.getId()) {
                case R.id.account_avatar:
                    // Rows without a redirect ignore avatar taps.
                    if (record != null && record.redirect != null ) {
                        record.redirect.onIconRedirect(this);
                    }
                    break;
            }
        }
    }

    /**
     * offset is the paging cursor: 0 fetches the first page, -1 marks the end, and other values
     * come from the last response. total is stored from first pages only.
     */
    int total = 0, offset = 0;
    private void loadRecords() {
        PayServiceHolder.getPayController().loadAccountRecords(offset, new ApiCallback<AccountRecordResult>() {
            @Override
            public void onSuccess(AccountRecordResult result) {
                super.onSuccess(result);

                if (result != null) {
                    // A first page replaces the list and refreshes total; later pages are
                    // appended.
                    if (offset == 0) {
                        total = result.total;
                        recordAdapter.setNewData(result.records);
                    } else {
                        recordAdapter.addData((Collection) result.records);
                    }

                    // The server's offset replaces the cursor, and -1 stops load-more.
                    offset = result.offset;
                    if (offset == -1) {
                        recordAdapter.loadMoreEnd();
                    } else {
                        recordAdapter.loadMoreComplete();
                    }
                } else {
                    // A null result marks load-more as failed and keeps the cursor, so a retry
                    // repeats the same page.
                    recordAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFailed(APIStatus error) {
                super.onFailed(error);
                // A failure keeps the loaded rows and the cursor and shows the server message.
                recordAdapter.loadMoreFail();
                ToastUtils.showShort(error.getMessage());
            }

            @Override
            public void onFinish() {
                hideProgress();
                // After any load that leaves no rows, including a failed one, a fresh empty view
                // is inflated with its own tips text and attached.
                if(recordAdapter.getData().isEmpty()) {
                    View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, null);
                    TextView textView = emptyView.findViewById(R.id.empty_tips);
                    textView.setText("空空如也...");
                    recordAdapter.setEmptyView(emptyView);
                }
            }
        });
    }
}
