/*
 * A dialog-style activity that edits one team text value, configured entirely by a serializable
 * TeamEditInputData read from the "EXTRA_DATA" extra. initData copies the title, button labels,
 * hint and starting text from that object, and a text watcher shows the clear icon only while the
 * field holds text. On the right button, the trimmed text (or emptyDefault when empty input is
 * allowed) has its line breaks replaced. It is then written back into the same data object and
 * returned with RESULT_OK under the same key. Every other clickable view ends through
 * onBackPressed without sending the data back.
 */
package club.brivoza.app.nim.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.nim.model.entity.TeamEditInputData;
import club.brivoza.app.ui.activity.BaseDialogActivity;

import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.UrlUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 群编辑输入框Activity
 *
 */
public class TeamEditInputActivity extends BaseDialogActivity implements View.OnClickListener {

    private TextView leftButton;
    private TextView titleView;
    private TextView rightButton;
    private EditText inputEdit;
    private View clearButton;
    /**
     * Holds the object from the intent. It is changed in place on confirm and then sent back as
     * the result, so initData must have filled it before onClick runs.
     */
    private TeamEditInputData inputData;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_team_input_edit;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        this.leftButton = (TextView) findViewById(R.id.left_btn);
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.rightButton = (TextView) findViewById(R.id.right_btn);
        this.inputEdit = (EditText) findViewById(R.id.tv_input_text);
        this.clearButton = findViewById(R.id.iv_input_del);
        // Opens the keyboard for the input field 200 ms after view setup rather than immediately.
        // The Handler is created on the thread running initView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.showSoftInput(getActivity(), inputEdit, true);
            }
        }, 200);
    }

    @Override
    protected void initListener() {
        // The clear icon is registered here through its id, which is the same view as clearButton.
        // The tv_del_confirm view has no field and only cancels.
        findViewById(R.id.left_btn).setOnClickListener(this);
        findViewById(R.id.right_btn).setOnClickListener(this);
        findViewById(R.id.iv_input_del).setOnClickListener(this);
        findViewById(R.id.tv_del_confirm).setOnClickListener(this);
        //clear
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    // A null or empty editable hides the clear icon. For example, typing "a" shows
                    // it, and deleting back to "" hides it again. Each change is mirrored to the
                    // analytics agent.
                    int visibility = TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE;
                    clearButton.setVisibility(visibility);
                    VdsAgent.onSetViewVisibility(clearButton, visibility);
                } else {
                    clearButton.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(clearButton, View.GONE);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        this.inputData = (TeamEditInputData) getIntent().getSerializableExtra("EXTRA_DATA");
        //按钮
        if (inputData.leftBtn != null) {
            this.leftButton.setText(inputData.leftBtn);
        }
        if (inputData.rightBtn != null) {
            this.rightButton.setText(inputData.rightBtn);
        }
        this.titleView.setText(inputData.title);
        //输入
        this.inputEdit.setHint(inputData.hintText);
        if (inputData.inputText != null) {
            this.inputEdit.setText(inputData.inputText);
            // Moves the cursor to the end 300 ms later. The length is read from inputData when the
            // runnable fires, not when it is posted.
            inputEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputEdit.setSelection(inputData.inputText.length());
                }
            }, 300);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Because default shares the left-button branch, any unexpected view id also cancels.
            default:
            case R.id.left_btn:
                onBackPressed();
                break;
            case R.id.right_btn:
                //回调
                String inputText = this.inputEdit.getText().toString().trim();
                // The text is trimmed before this check, so "   " counts as empty. A non-empty
                // emptyMsg shows a toast and keeps the dialog open. Otherwise emptyDefault is
                // returned; for example, with emptyMsg null and emptyDefault "A", the result is
                // "A" after line-break replacement.
                if (TextUtils.isEmpty(inputText)) {
                    // 是否允许空，否则提示
                    if (!TextUtils.isEmpty(inputData.emptyMsg)) {
                        ToastUtils.showShort(inputData.emptyMsg);
                        return;
                    }
                    inputData.inputText = UrlUtils.replaceLineBreaks(inputData.emptyDefault);
                } else {
                    inputData.inputText = UrlUtils.replaceLineBreaks(inputText);
                }
                //记录
                Intent intent = new Intent();
                // Uses the same key as the incoming extra, so the caller reads back the same data
                // type.
                intent.putExtra("EXTRA_DATA", inputData);
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.iv_input_del:
                // Setting empty text fires the watcher above, which hides the clear icon.
                this.inputEdit.setText("");
                break;
            case R.id.tv_del_confirm:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

}
