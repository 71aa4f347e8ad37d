/*
 * Lets the user pick a group and returns the chosen SMomentTabVO to the caller, switching between
 * a browse mode and a search mode that share one content container. initView shows the search
 * button, hides the input row and puts a SelectTheGroupBelongsFragment in the container.
 * enterSearchMode and exitSearchMode swap the two rows and put a new search or browse fragment in
 * the container, keeping currentFragment and the searching flag in step. Typed text and the
 * keyboard's search action reach the search fragment only while it is current. Back and the title
 * bar's left label leave search mode first, and close the screen only from browse mode.
 */
package club.brivoza.app.moment.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.moment.model.entity.SMomentTabVO;
import club.brivoza.app.moment.ui.fragment.SelectTheGroupBelongsFragment;
import club.brivoza.app.moment.ui.fragment.SelectTheGroupBelongsSearchFragment;

import com.ch.base.utils.AppUtils;
import com.ch.chui.ui.fragment.BaseFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.functions.Consumer;

public class SelectTheGroupBelongsActivity extends AppBaseActivity implements View.OnClickListener, Consumer<SMomentTabVO> {

    public static final String SELECT_RESULT = "SELECT_RESULT";
    /**
     * Starts this screen for a result. Once a group is accepted, the caller's onActivityResult
     * gets reqCode with RESULT_OK and the SELECT_RESULT extra.
     */
    public static void newInstance(Activity activity, int reqCode) {
        Intent intent = new Intent(activity, SelectTheGroupBelongsActivity.class);
        activity.startActivityForResult(intent, reqCode);
    }

    private LinearLayout mSearchInputLayout;
    private LinearLayout mSearchButtonLayout;
    private TextView mCancelView;
    private EditText mSearchInput;
    private FragmentManager fragmentManager;
    /**
     * Holds the fragment most recently put in the content container. The text and editor listeners
     * check its type to decide whether to run a search.
     */
    private BaseFragment currentFragment;
    /**
     * Is true from enterSearchMode until exitSearchMode. onLeftClicked and onBackPressed read it
     * to leave search mode instead of closing the screen.
     */
    private boolean searching = false;
    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_post_select_group;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mSearchInputLayout = findViewById(R.id.ll_post_select_group_seach_input);
        mSearchButtonLayout = findViewById(R.id.ll_post_select_group_seach_btn);
        mCancelView = findViewById(R.id.tv_post_select_group_seach_cancel);
        mSearchInput = findViewById(R.id.et_post_select_group_seach_input);

        mSearchInputLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mSearchInputLayout, View.GONE);
        mSearchButtonLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mSearchButtonLayout, View.VISIBLE);

        fragmentManager = getSupportFragmentManager();
        currentFragment = SelectTheGroupBelongsFragment.newInstance();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in the container before adding the new one. commit
        // schedules the transaction rather than running it at once.
        FragmentTransaction replaced = transaction.replace(R.id.fl_post_select_group_content, currentFragment);
        VdsAgent.onFragmentTransactionReplace(transaction, R.id.fl_post_select_group_content, currentFragment, replaced);
        replaced.commit();

    }

    @Override
    protected void initListener() {
        mSearchButtonLayout.setOnClickListener(this);
        mCancelView.setOnClickListener(this);

        mSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // In browse mode typed text is ignored. When exitSearchMode clears the input, the
                // browse fragment is already current, so the emptied text is not sent as a search.
                if(currentFragment instanceof SelectTheGroupBelongsSearchFragment){
                    ((SelectTheGroupBelongsSearchFragment) currentFragment).search(s.toString());
                }
            }
        });
        mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    if(currentFragment instanceof SelectTheGroupBelongsSearchFragment){
                        ((SelectTheGroupBelongsSearchFragment) currentFragment).search(mSearchInput.getText().toString());
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the search.
                return false;
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        mSDKTitleBar.setTitle("发布到圈子");
        mSDKTitleBar.setTitleColor(Color.parseColor("#474766"));

        mSDKTitleBar.setLeftLabel("取消",null,0);
    }
    @Override
    public void onLeftClicked() {
        // The title bar's left label behaves like back: in search mode it returns to browse mode
        // rather than closing the screen.
        if(searching) exitSearchMode();
        else super.onLeftClicked();
    }

    @Override
    public void onBackPressed() {
        if(searching) exitSearchMode();
        else super.onBackPressed();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.ll_post_select_group_seach_btn:
                enterSearchMode();
                break;

            case R.id.tv_post_select_group_seach_cancel:
                exitSearchMode();
                break;
        }
    }

    /**
     * Ends the screen with the given group as its result. setResult runs before finish so that the
     * caller receives the intent.
     */
    @Override
    public void accept(SMomentTabVO sMomentTabVO) throws Exception {
        Intent intent = new Intent();
        // putExtra only takes objects through its Parcelable or Serializable overloads, so
        // SMomentTabVO travels as one of those.
        intent.putExtra(SELECT_RESULT, sMomentTabVO);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void exitSearchMode() {
        searching = false;
        mSearchButtonLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mSearchButtonLayout, View.VISIBLE);
        mSearchInputLayout.setVisibility(View.GONE);;
        VdsAgent.onSetViewVisibility(mSearchInputLayout, View.GONE);
        // Each exit creates a new browse fragment, so nothing is carried over from the earlier
        // browse instance.
        currentFragment = SelectTheGroupBelongsFragment.newInstance();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FragmentTransaction replaced = transaction.replace(R.id.fl_post_select_group_content, currentFragment);
        VdsAgent.onFragmentTransactionReplace(transaction, R.id.fl_post_select_group_content, currentFragment, replaced);
        replaced.commit();
        // Clearing the input here means the next search session starts with an empty query.
        mSearchInput.setText("");

        // Hides the soft keyboard that enterSearchMode opened.
        AppUtils.hideSoftInput(getActivity(), mRootView, false);
    }

    private void enterSearchMode() {
        searching = true;

        mSearchButtonLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mSearchButtonLayout, View.GONE);
        mSearchInputLayout.setVisibility(View.VISIBLE);;
        VdsAgent.onSetViewVisibility(mSearchInputLayout, View.VISIBLE);

        // Each entry creates a new search fragment, so results from an earlier search are not
        // shown again.
        currentFragment = SelectTheGroupBelongsSearchFragment.newInstance();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FragmentTransaction replaced = transaction.replace(R.id.fl_post_select_group_content, currentFragment);
        VdsAgent.onFragmentTransactionReplace(transaction, R.id.fl_post_select_group_content, currentFragment, replaced);
        replaced.commit();

        // 获取焦点
        mSearchInput.setFocusable(true);
        // Focus and the soft keyboard are requested 300 ms later through the view's message queue
        // rather than at once, after the input row has been made visible above.
        mSearchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSearchInput.requestFocus();
                AppUtils.showSoftInput(getActivity(), mSearchInput, false);
            }
        }, 300);
    }
}
