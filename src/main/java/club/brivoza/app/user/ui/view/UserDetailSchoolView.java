/*
 * Shows a user's campus, senior, junior and primary schools in fixed rows, with a major line under
 * the campus row. bindSchools hides the whole view for a null argument; otherwise it resets each
 * row to GONE and shows it again only when its entry exists, is not secret and has a non-empty
 * name. Resetting first means binding another user's data leaves no row from the previous bind
 * visible.
 */
package club.brivoza.app.user.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.usercenter.model.entity.UserSchool;
import club.brivoza.app.usercenter.model.entity.UserSchoolDetail;

import com.growingio.android.sdk.autoburry.VdsAgent;

public class UserDetailSchoolView extends LinearLayout {

    View campusLayout, seniorLayout, juniorLayout, primaryLayout;
    TextView campusName, seniorName, juniorName, primaryName, campusMajor;

    public UserDetailSchoolView(Context context) {
        super(context);
        initView(context, null);
    }

    public UserDetailSchoolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public UserDetailSchoolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context)
                .inflate(R.layout.layout_user_detail_all_schools, this, true);

        campusLayout = findViewById(R.id.ll_campus);
        seniorLayout = findViewById(R.id.ll_senior);
        juniorLayout = findViewById(R.id.ll_junior);
        primaryLayout = findViewById(R.id.ll_primary);

        campusName = findViewById(R.id.tv_campus);
        seniorName = findViewById(R.id.tv_senior);
        juniorName = findViewById(R.id.tv_junior);
        primaryName = findViewById(R.id.tv_primary);

        campusMajor = findViewById(R.id.tv_campus_major);
    }

    /**
     * A null argument hides the whole view and returns, leaving the rows as the last bind set
     * them.
     */
    public void bindSchools(UserSchool schools) {
        if (schools == null) {
            this.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(this, GONE);
            return;
        }
        // Visibility is restored because an earlier null bind may have hidden the view.
        this.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(this, VISIBLE);

        // 校园
        UserSchoolDetail school = schools.getCampus();
        // The campus row and its major line are both reset before the check, so the major never
        // shows without its row.
        campusLayout.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(campusLayout, GONE);
        campusMajor.setVisibility(GONE);
        VdsAgent.onSetViewVisibility((View) campusMajor, GONE);

        // 校园信息有名字才会显示
        if (school != null && !school.isSecret() && !TextUtils.isEmpty(school.getName())) {
            campusLayout.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(campusLayout, VISIBLE);
            // Visibility depends on getName and isSecret, so a secret entry with a name stays
            // hidden. The shown label comes from showName instead.
            campusName.setText(school.showName());
            // 专业信息有就显示
            if (!TextUtils.isEmpty(school.getMajor())) {
                campusMajor.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility((View) campusMajor, VISIBLE);
                // The text is a fixed prefix followed by the major. An empty major leaves the line
                // hidden from the reset above.
                campusMajor.setText("专业：" + school.getMajor());
            }
        }
        // 高中
        school = schools.getSenior();
        seniorLayout.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(seniorLayout, GONE);
        // The senior, junior and primary rows repeat the campus rule without a major line: reset
        // to GONE, then shown only for a non-secret entry with a non-empty name.
        if (school != null && !school.isSecret() && !TextUtils.isEmpty(school.getName())) {
            seniorLayout.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(seniorLayout, VISIBLE);
            seniorName.setText(school.showName());
        }
        // 初中
        school = schools.getJunior();
        juniorLayout.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(juniorLayout, GONE);
        if (school != null && !school.isSecret() && !TextUtils.isEmpty(school.getName())) {
            juniorLayout.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(juniorLayout, VISIBLE);
            juniorName.setText(school.showName());
        }
        // 小学
        school = schools.getPrimary();
        primaryLayout.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(primaryLayout, GONE);
        if (school != null && !school.isSecret() && !TextUtils.isEmpty(school.getName())) {
            primaryLayout.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(primaryLayout, VISIBLE);
            primaryName.setText(school.showName());
        }
    }
}
