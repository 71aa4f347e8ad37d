/*
 * Fills the male profile's optional-details panel from an SUserDetailVO, showing the school, job,
 * labels, wanted labels and mind-relation sections only when the matching field has content. Each
 * section pairs a wrapper row, hidden with GONE when empty, with a text or tag view inside it.
 * setData fetches the views by id on each call and resets every section, so the same panel can be
 * rebound for another user.
 */
package club.brivoza.app.male.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.user.model.entity.SUserDetailVO;
import club.brivoza.app.user.ui.view.BaseDetailOptionalPanel;

import com.ch.chui.widget.tagview.TagContainerLayout;

public class MaleDetailOptionalPanel extends BaseDetailOptionalPanel {

    public MaleDetailOptionalPanel(Context context) {
        this(context, null);
    }

    public MaleDetailOptionalPanel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaleDetailOptionalPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_male_detail_optional, this);
    }

    @Override
    public void setData(SUserDetailVO user) {
        TextView male_school = (TextView) findViewById(R.id.male_school);
        // TextUtils.isEmpty treats both null and "" as empty, so either one hides the school row
        // and leaves its old text in place.
        if (TextUtils.isEmpty(user.school)) {
            findViewById(R.id.ll_detail_school).setVisibility(GONE);
        } else {
            findViewById(R.id.ll_detail_school).setVisibility(VISIBLE);
            male_school.setText(user.school);
        }

        TextView male_job = (TextView) findViewById(R.id.male_job);
        if (TextUtils.isEmpty(user.career)) {
            findViewById(R.id.ll_detail_job).setVisibility(GONE);
        } else {
            findViewById(R.id.ll_detail_job).setVisibility(VISIBLE);
            male_job.setText(user.career);
        }

        TagContainerLayout male_labels = (TagContainerLayout) findViewById(R.id.male_labels);
        // Tags are cleared before the empty check, so a panel rebound to a user without labels
        // does not keep the previous user's tags in the hidden row.
        male_labels.removeAllTags();
        if (user.labels == null || user.labels.isEmpty()) {
            findViewById(R.id.ll_detail_labels).setVisibility(GONE);
        } else {
            findViewById(R.id.ll_detail_labels).setVisibility(VISIBLE);
            male_labels.setTags(user.labels);
        }

        TagContainerLayout male_wantslabels = (TagContainerLayout) findViewById(R.id.male_wantslabels);
        male_wantslabels.removeAllTags();
        // Same null-or-empty rule as the labels; wantLabels fill their own tag container.
        if (user.wantLabels == null || user.wantLabels.isEmpty()) {
            findViewById(R.id.ll_detail_wantslabels).setVisibility(GONE);
        } else {
            findViewById(R.id.ll_detail_wantslabels).setVisibility(VISIBLE);
            male_wantslabels.setTags(user.wantLabels);
        }

        TextView female_mindRelation = (TextView) findViewById(R.id.male_mindRelation);
        if (TextUtils.isEmpty(user.mindRelation)) {
            findViewById(R.id.ll_detail_mindRelation).setVisibility(GONE);
        } else {
            findViewById(R.id.ll_detail_mindRelation).setVisibility(VISIBLE);
            female_mindRelation.setText(user.mindRelation);
        }
    }
}
