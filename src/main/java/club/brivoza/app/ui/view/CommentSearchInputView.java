/*
 * Search box with a clear button. A text watcher shows the button while the field has text and
 * hides it (GONE) when the field is empty. Tapping the button empties the field, and that same
 * watcher then hides the button. Callers read the field or attach their own listeners through
 * getSearchEdit.
 */
package club.brivoza.app.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import club.brivoza.app.R;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class CommentSearchInputView extends LinearLayout {
    EditText searchEdit;
    View clearButton;

    public CommentSearchInputView(Context context) {
        super(context);
        initView(context);
    }

    public CommentSearchInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommentSearchInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_comment_seach_input, this);
        searchEdit = findViewById(R.id.sch_comment_home_edit);
        clearButton = findViewById(R.id.clear_comment_search_text);
        // Only empties the field; the button is hidden afterwards by afterTextChanged, not here.
        findViewById(R.id.clear_comment_search_text).setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                searchEdit.setText("");

            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Until the first text change, the button keeps whatever visibility the inflated
                // layout gives it.
                if (s != null && s.length() > 0) {
                    clearButton.setVisibility(VISIBLE);
                    VdsAgent.onSetViewVisibility(clearButton, VISIBLE);

                } else {
                    clearButton.setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(clearButton, GONE);
                }
            }
        });
    }

    public EditText getSearchEdit() {
        return searchEdit;
    }
}
