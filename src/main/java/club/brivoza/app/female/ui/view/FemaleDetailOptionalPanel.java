/*
 * Shows a user's school, job, personal tags, wanted tags and introduction in a panel inflated from
 * view_female_detail_optional. The three constructors chain into one, which inflates the layout
 * once. After that, setData can be called any number of times to refill the same views. Empty text
 * fields get a placeholder string, and the school and job rows are also hidden. The tag containers
 * are cleared before they are refilled.
 */
package club.brivoza.app.female.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.user.model.entity.SUserDetailVO;
import club.brivoza.app.user.ui.view.BaseDetailOptionalPanel;

import com.ch.chui.widget.tagview.TagContainerLayout;

public class FemaleDetailOptionalPanel extends BaseDetailOptionalPanel {

    public FemaleDetailOptionalPanel(Context context) {
        // Delegates with no attributes and style 0 to the three-argument constructor, which does
        // the inflation.
        this(context, null);
    }

    public FemaleDetailOptionalPanel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FemaleDetailOptionalPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run after super so the views exist before any setData call.
        init(context);
    }

    private void init(Context context) {
        // Passing this as the root attaches the inflated children directly to the panel.
        inflate(context, R.layout.view_female_detail_optional, this);
    }

    /**
     * user must be non-null; each view is looked up again on every call.
     */
    @Override
    public void setData(SUserDetailVO user) {
        // 学校
        TextView female_school = (TextView) findViewById(R.id.female_school);
        if (TextUtils.isEmpty(user.school)) {
            // The row is hidden, but the placeholder is still set so the TextView never keeps the
            // previous user's school.
            findViewById(R.id.ll_detail_school).setVisibility(GONE);
            female_school.setText("未填写");
        } else {
            findViewById(R.id.ll_detail_school).setVisibility(VISIBLE);
            female_school.setText(user.school);
        }
        // 职业
        TextView female_job = (TextView) findViewById(R.id.female_job);
        if (TextUtils.isEmpty(user.career)) {
            // Same rule as school: hide the row and still overwrite the old text.
            findViewById(R.id.ll_detail_job).setVisibility(GONE);
            female_job.setText("未填写");
        } else {
            findViewById(R.id.ll_detail_job).setVisibility(VISIBLE);
            female_job.setText(user.career);
        }
        // 个人标签
        TagContainerLayout female_labels = (TagContainerLayout) findViewById(R.id.female_labels);
        // Clearing first stops tags from a previous setData call from staying when labels is null
        // or shorter.
        female_labels.removeAllTags();
        if (user.labels != null) {
            female_labels.setTags(user.labels);
        }
        // 期望
        TagContainerLayout female_wantslabels = (TagContainerLayout) findViewById(R.id.female_wantslabels);
        female_wantslabels.removeAllTags();
        if (user.wantLabels != null) {
            female_wantslabels.setTags(user.wantLabels);
        }
        // 介绍
        TextView female_mindRelation = (TextView) findViewById(R.id.female_mindRelation);
        // The introduction row is never hidden; an empty value only gets the placeholder text.
        if (TextUtils.isEmpty(user.mindRelation)) {
            female_mindRelation.setText("未填写");
        } else {
            female_mindRelation.setText(user.mindRelation);
        }
    }

}
