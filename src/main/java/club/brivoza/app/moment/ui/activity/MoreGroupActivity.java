/*
 * Swaps one content container between a recommended-group list and a group search list, and lets
 * the user create a new group. Tapping the search button sets the searching flag, shows the input
 * row and puts in the search fragment. Cancel, back, the title bar's left button or a CREATE_GROUP
 * broadcast calls resetSearch, which brings back the recommended list. Typed text reaches the
 * current fragment only while it is a GroupSearchListFragment. The title bar's right label opens a
 * dialog that creates a coterie through the moment controller, then broadcasts EDIT_MY_GROUP and
 * opens TopicMomentActivity with the result.
 */
package club.brivoza.app.moment.ui.activity;

import club.brivoza.app.moment.MomentComponent;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.common.Constants;
import club.brivoza.app.moment.MomentController;
import club.brivoza.app.moment.model.result.PostCoterieCreateResult;
import club.brivoza.app.moment.ui.fragment.GroupSearchListFragment;
import club.brivoza.app.moment.ui.fragment.RecommendGroupListFragment;

import com.ch.base.LocalBroadcastHelper;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.utils.AndroidUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.DialogBuilder;
import com.ch.chui.dialog.OnDialogClickListener;
import com.ch.chui.ui.fragment.BaseFragment;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;

public class MoreGroupActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Starts with no extras, so the screen always opens in the non-search state that initView sets
     * up.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, MoreGroupActivity.class);
        context.startActivity(intent);
    }

    private LinearLayout llSearchInput;
    private LinearLayout llSearchButton;
    private TextView tvSearchCancel;
    /**
     * Package-private, unlike the other views; read by every search trigger and cleared by
     * resetSearch.
     */
    EditText etSearchInput;

    private FragmentManager fragmentManager;
    /**
     * Holds the fragment last placed into fl_more_group_content; search() checks its type to
     * decide whether to forward a query.
     */
    private BaseFragment currentFragment;

    /**
     * True from the search-button tap until resetSearch; back, the left title button and onResume
     * all read it.
     */
    private boolean searching = false;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_more_group;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        llSearchInput = (LinearLayout) findViewById(R.id.ll_more_group_seach_input);
        llSearchButton = (LinearLayout) findViewById(R.id.ll_more_group_seach_btn);
        tvSearchCancel = (TextView) findViewById(R.id.tv_more_group_seach_cancel);
        etSearchInput = (EditText) findViewById(R.id.et_more_group_seach_input);

        // Starting layout shows the search button and hides the input row, which matches searching
        // == false.
        llSearchInput.setVisibility(View.GONE);
        llSearchButton.setVisibility(View.VISIBLE);

        fragmentManager = getSupportFragmentManager();
        currentFragment = RecommendGroupListFragment.newInstance();
        // commitAllowingStateLoss lets the replace run even after state has been saved, though the
        // change may then be missing when the activity is restored.
        fragmentManager
                .beginTransaction()
                .replace(R.id.fl_more_group_content, currentFragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void initListener() {

        llSearchButton.setOnClickListener(this);
        tvSearchCancel.setOnClickListener(this);

        // afterTextChanged fires on every edit, including the setText("") in resetSearch; by then
        // currentFragment is already the recommended list, so search() ignores that text.
        etSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });

        // Returning false leaves the editor action unconsumed, so the IME's default handling still
        // runs after the search.
        etSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(etSearchInput.getText().toString());
                }
                return false;
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // The right label set here is what calls onRightClicked when tapped.
        mSDKTitleBar.setTitle("更多圈子");
        mSDKTitleBar.setTitleColor(Color.parseColor("#474766"));
        mSDKTitleBar.setRightLabel("创建新圈子", null, 1);
        mSDKTitleBar.setRightTextColor(Color.parseColor("#5856D6"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On return to the screen, runs the current input text through the search list again, but
        // only while in search mode.
        if (searching) {
            search(etSearchInput.getText().toString());
        }
    }

    @Override
    public void onLeftClicked() {

        // While searching, the left title button leaves search mode instead of running the default
        // handling.
        if (searching) {
            resetSearch();
        } else {
            super.onLeftClicked();
        }
    }

    @Override
    public void onRightClicked() {
        super.onRightClicked();

        final DialogBuilder dialog = new DialogBuilder(this);
        dialog.setTitle("请输入你想要创建的圈子名字");
        dialog.setCustomView(R.layout.dialog_custom_add_remark_label);

        final EditText text = (EditText) dialog.getCustomView().findViewById(R.id.tv_add_tag);
        text.setHint("最多8个字符");
        FloatLabeledEditText floatLabeledEditText = (FloatLabeledEditText) dialog.getCustomView().findViewById(R.id.fle_add_tag);
        floatLabeledEditText.setHint("最多8个字符");
        dialog.setPositiveButton("确定", new OnDialogClickListener() {
            @Override
            public void onClick(final DialogInterface di, int i) {
                String coterieName = text.getText().toString();
                // Empty input only shows a toast and sends no request.
                if (TextUtils.isEmpty(coterieName)) {
                    ToastUtils.showShort("请输入圈子名字");
                } else {
                    // Hides the keyboard through etSearchInput, the activity's search field, not
                    // the dialog's own input.
                    AndroidUtils.hideSoftInput(MoreGroupActivity.this, etSearchInput);
                    showProgress();
                    // showProgress here is paired with hideProgress in onFinish, not with the
                    // success or error branches.
                    MomentComponent.getMomentController().createCoterie(coterieName, new ApiCallback<PostCoterieCreateResult>() {
                        @Override
                        public void onSuccess2(PostCoterieCreateResult feed) {
                            super.onSuccess2(feed);
                            ToastUtils.showShort("圈子创建成功");

                            // 通知UI更新
                            LocalBroadcastHelper.sendAction(Constants.BroadcastActions.EDIT_MY_GROUP);

                            // The dialog is dismissed only here, on the success path; onError
                            // shows the server message and leaves it alone.
                            di.dismiss();

                            // 启动群动态
                            MomentComponent.getMomentFlow();
                            // Opens the new group's moment screen, passing the creation result
                            // straight through.
                            TopicMomentActivity.Companion.start(MoreGroupActivity.this, feed);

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
                }
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.create().show();
    }

    @Override
    public void onBackPressed() {

        // Same rule as onLeftClicked: back leaves search mode first, and only closes the screen
        // when not searching.
        if (searching) {
            resetSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected String[] provideBroadcastActions() {
        // Only CREATE_GROUP is subscribed; onReceiveBroadcast reacts to nothing else.
        return new String[]{Constants.BroadcastActions.CREATE_GROUP};
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        // Leaves search mode when a group is created, and still passes the action on to the
        // superclass.
        if (action.equalsIgnoreCase(Constants.BroadcastActions.CREATE_GROUP)) {
            resetSearch();
        }
        super.onReceiveBroadcast(action, intent);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ll_more_group_seach_btn:
                // The flag is set before the fragment swap, so later text events and onResume
                // route queries to the new search fragment.
                searching = true;
                // 切换到搜索状态
                llSearchButton.setVisibility(View.GONE);
                llSearchInput.setVisibility(View.VISIBLE);

                currentFragment = GroupSearchListFragment.newInstance();
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.fl_more_group_content, currentFragment)
                        .commitAllowingStateLoss();

                // 展示键盘
                etSearchInput.setFocusable(true);
                // Focus and the soft keyboard are posted 300 ms later instead of being done at
                // once, right after the input row was made visible.
                etSearchInput.postDelayed(new Runnable() {
                    public void run() {
                        etSearchInput.requestFocus();
                        AndroidUtils.showSoftInput(MoreGroupActivity.this, etSearchInput, false);
                    }
                }, 300);
                break;

            case R.id.tv_more_group_seach_cancel:
                resetSearch();
                break;
        }
    }

    private void resetSearch() {

        // Order matters: the flag and the fragment swap come before setText(""), so the
        // text-change callback finds the recommended fragment and the empty query goes nowhere.
        searching = false;
        llSearchButton.setVisibility(View.VISIBLE);
        llSearchInput.setVisibility(View.GONE);

        currentFragment = RecommendGroupListFragment.newInstance();
        fragmentManager
                .beginTransaction()
                .replace(R.id.fl_more_group_content, currentFragment)
                .commitAllowingStateLoss();

        // 清空以前输入的文字
        etSearchInput.setText("");

        // 关闭键盘
        AndroidUtils.hideSoftInput(MoreGroupActivity.this, mRootView);
    }

    /**
     * Forwards any text, empty strings included, only when the search fragment is current;
     * otherwise it does nothing.
     */
    private void search(String text) {
        if (currentFragment instanceof GroupSearchListFragment) {
            ((GroupSearchListFragment) currentFragment).search(text);
        }
    }
}
