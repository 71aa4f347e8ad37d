/*
 * Lets the user choose who can see their moments: either open to everyone, or hidden from chosen
 * groups. The hidden groups are contacts, male, female, a searched user list and no-certs, plus
 * user labels. initData copies the stored SPMomentShowTo from getController3() into the checkboxes
 * and builds one row per label fetched from the user controller. It also loads the names of users
 * already marked invisible. The user toggles between open and hide mode with ll_open and ll_hide,
 * and can start MomentUserSearchActivity to edit the invisible users. saveSettings checks the
 * choices, writes them back to the same settings object and stores it through getController3().
 */
package club.brivoza.app.moment.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.moment.MomentModuleHolder;
import club.brivoza.app.moment.model.entity.SPMomentShowTo;
import club.brivoza.app.moment.model.entity.UserBrief;
import club.brivoza.app.moment.model.result.MomentUserListResult;
import club.brivoza.app.moment.ui.view.MomentShowToItemView;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.SUserLabelVO;
import club.brivoza.app.user.model.result.UserLabelListResult;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.utils.ToastUtils;

public class MomentShowToActivity extends AppBaseActivity implements View.OnClickListener {

    LinearLayout labelListLayout;
    CheckBox forContactsBox;
    CheckBox forMaleBox;
    CheckBox forFemaleBox;
    CheckBox forInvisibleBox;
    CheckBox forNoCertsBox;

    ImageView openIcon;
    ImageView hideIcon;
    TextView openText;
    TextView hideText;
    TextView searchIdsText;
    /**
     * Settings object read in initData and stored again in saveSettings. Label checks change its
     * labelMap directly, so label changes are already on this object before saving.
     */
    SPMomentShowTo showToSettings;
    View hideMoreView;
    /**
     * True when the user is choosing whom to hide from. It starts from the stored isHide and is
     * flipped only by the ll_open and ll_hide clicks.
     */
    private boolean hideMode = false;
    /**
     * Show names from loadInvisibleMoments, each followed by a fullwidth comma; an empty string
     * means no invisible users were loaded. saveSettings reads it to require at least one user
     * when the search option is checked.
     */
    private String selectedNames = "";

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_moment_show_to;
    }

    @Override
    protected final void initViews(Bundle savedInstanceState) {
        labelListLayout =  findViewById(R.id.ll_userlabel_list);
        forContactsBox = findViewById(R.id.cb_for_contacts);
        forMaleBox = findViewById(R.id.cb_for_male);
        forFemaleBox = findViewById(R.id.cb_for_female);
        forInvisibleBox = findViewById(R.id.cb_for_search);
        forNoCertsBox = findViewById(R.id.cb_for_noCerts);
        openIcon = findViewById(R.id.cb_open);
        hideIcon = findViewById(R.id.cb_hide);
        openText = findViewById(R.id.tv_open);
        hideText = findViewById(R.id.tv_hide);
        searchIdsText = findViewById(R.id.tv_search_ids);
        hideMoreView = findViewById(R.id.ll_hide_more);
    }

    @Override
    protected final void setupListeners() {
        contentView.findViewById(R.id.ll_open).setOnClickListener(this);
        contentView.findViewById(R.id.ll_hide).setOnClickListener(this);
        contentView.findViewById(R.id.ll_search_user).setOnClickListener(this);
        contentView.findViewById(R.id.btn_for_contacts).setOnClickListener(this);
        contentView.findViewById(R.id.btn_for_male).setOnClickListener(this);
        contentView.findViewById(R.id.btn_for_female).setOnClickListener(this);
        contentView.findViewById(R.id.btn_for_noCerts).setOnClickListener(this);
    }

    @Override
    protected final void initData(Bundle savedInstanceState) {
        // The title text and the right "done" button are set only when the base activity reports a
        // title bar.
        if (hasTitleBar()) {
            titleBar.setTitle("谁可以看");
            titleBar.setRightButton("完成", null, -1);
            titleBar.setRightTextColor(Color.parseColor("#5856D6"));
        }

        showToSettings = MomentModuleHolder.getController3().getMomentShowTo();
        // Load the stored choices into the UI before updateVisibility so the mode icons and the
        // extra hide options match the saved mode from the start.
        hideMode = showToSettings.isHide;
        forContactsBox.setChecked(showToSettings.forContacts);
        forMaleBox.setChecked(showToSettings.forMale);
        forFemaleBox.setChecked(showToSettings.forFemale);
        forInvisibleBox.setChecked(showToSettings.forInvisible);
        forNoCertsBox.setChecked(showToSettings.forNoCerts);
        updateVisibility();
        // Runs asynchronously; its onFinish fills searchIdsText once the invisible users arrive.
        loadSearchUsers();

        // Cleared before the fetch so the layout holds only the rows built from this response.
        labelListLayout.removeAllViews();
        UserModule.getUserController().fetchUserLabels(new ApiCallback() {
            @Override
            public void onSuccess2(Object data) {
                UserLabelListResult result = (UserLabelListResult) data;
                super.onSuccess2(result);
                if(result != null){
                    // One MomentShowToItemView per label. Checking it puts labelId to labelName
                    // into labelMap and unchecking removes that key, so toggling the same label
                    // twice leaves the map as it was.
                    for(SUserLabelVO l : result){
                        MomentShowToItemView itemView = new MomentShowToItemView(MomentShowToActivity.this);
                        itemView.setListener(new MomentShowToItemView.OnShowToCheckedListener() {
                            @Override
                            public void onChecked(boolean checked, SUserLabelVO labelVO) {
                                if(checked){
                                    showToSettings.labelMap.put(labelVO.getLabelId(),labelVO.getLabelName());
                                }
                                else{
                                    showToSettings.labelMap.remove(labelVO.getLabelId());
                                }
                            }
                        });
                        itemView.bind(l);
                        labelListLayout.addView(itemView);
                    }
                }
            }

            @Override
            public void onError(ApiResponse error) {
                super.onError(error);
                // The error message is toasted as well as passed to the base callback handling.
                ToastUtils.showShort(error.getMessage());
            }

            @Override
            public void onFinish() {
                onHideLoading();
            }
        });
    }

    @Override
    public final void saveSettings() {
        super.saveSettings();
        // Example: hide mode with the search option checked, but loadSearchUsers found no users,
        // so selectedNames is "". The user is asked to pick at least one user and nothing is
        // stored.
        if (hideMode && forInvisibleBox.isChecked() && TextUtils.isEmpty(selectedNames)) {
            ToastUtils.showShort("至少选择一名用户哦");
            return;
        }
        showToSettings.isHide = hideMode;
        // In hide mode at least one checkbox or one label must be chosen. In open mode only
        // isHide=false is written, and the five flags keep their previously stored values.
        if (hideMode) {
            if (!forContactsBox.isChecked() && !forFemaleBox.isChecked() &&
                    !forInvisibleBox.isChecked() && !forMaleBox.isChecked() && !forNoCertsBox.isChecked() && showToSettings.labelMap.isEmpty()) {
                ToastUtils.showShort("请选择你不想给谁看哦");
                return;
            } else {
                showToSettings.isHide = hideMode;
                showToSettings.forContacts = forContactsBox.isChecked();
                showToSettings.forFemale = forFemaleBox.isChecked();
                showToSettings.forInvisible = forInvisibleBox.isChecked();
                showToSettings.forMale = forMaleBox.isChecked();
                showToSettings.forNoCerts = forNoCertsBox.isChecked();
            }
        }
        // The whole object, including labelMap, is handed back to the controller, and RESULT_OK
        // tells the caller the choice was saved.
        MomentModuleHolder.getController3().setMomentShowTo(showToSettings);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The active mode shows its icon and takes the accent color also used for the title bar's done
     * button; the other mode's icon is INVISIBLE, so it keeps its space. hideMoreView is GONE in
     * open mode, so the hide options take no space.
     */
    private void updateVisibility() {
        if (hideMode) {
            openIcon.setVisibility(View.INVISIBLE);
            hideIcon.setVisibility(View.VISIBLE);
            openText.setTextColor(Color.parseColor("#FF474766"));
            hideText.setTextColor(Color.parseColor("#FF5856D6"));
            hideMoreView.setVisibility(View.VISIBLE);
        } else {
            openIcon.setVisibility(View.VISIBLE);
            hideIcon.setVisibility(View.INVISIBLE);
            openText.setTextColor(Color.parseColor("#FF5856D6"));
            hideText.setTextColor(Color.parseColor("#FF474766"));
            hideMoreView.setVisibility(View.GONE);
        }
    }

    /**
     * selectedNames is reset first so an earlier list never leaks into this one; the builder then
     * starts from that empty value.
     */
    private void loadSearchUsers() {
        selectedNames = "";
        MomentModuleHolder.getController3().loadInvisibleMoments(0, new ApiCallback() {
            @Override
            public void onSuccess2(Object data) {
                MomentUserListResult r = (MomentUserListResult) data;
                // Example: users "A" and "B" build "A，B，". onFinish then strips the last character
                // to show "A，B". A null user list leaves selectedNames empty.
                if (r.users != null) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(selectedNames);
                    for (UserBrief u : r.users) {
                        builder.append(u.getShowName());
                        builder.append("，");
                    }
                    selectedNames = builder.toString();
                } else {
                    selectedNames = "";
                }
                super.onSuccess2(data);
            }

            @Override
            public void onError(ApiResponse error) {
                super.onError(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onHideLoading();
                if (TextUtils.isEmpty(selectedNames)) {
                    searchIdsText.setVisibility(View.GONE);
                } else {
                    searchIdsText.setVisibility(View.VISIBLE);
                    // Drop the trailing separator
                    searchIdsText.setText(selectedNames.substring(0, selectedNames.length() - 1));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Mode rows change hideMode and refresh the UI at once, but nothing is stored until
        // saveSettings.
        switch (v.getId()) {
            case R.id.ll_open:
                hideMode = false;
                updateVisibility();
                break;
            case R.id.ll_hide:
                hideMode = true;
                updateVisibility();
                break;
            case R.id.ll_search_user:
                MomentModuleHolder.getFlow2();
                // The result code is checked in onActivityResult to reload the invisible-user
                // names.
                startActivityForResult(new Intent(this, MomentUserSearchActivity.class), REQ_USER_SEARCH);
                break;
            // Taps on the whole row are forwarded to the row's checkbox, so it toggles as if
            // tapped directly; there is no row for the search option.
            case R.id.btn_for_contacts:
                ((CheckBox) findViewById(R.id.cb_for_contacts)).performClick();
                break;
            case R.id.btn_for_female:
                ((CheckBox) findViewById(R.id.cb_for_female)).performClick();
                break;
            case R.id.btn_for_male:
                ((CheckBox) findViewById(R.id.cb_for_male)).performClick();
                break;
            case R.id.btn_for_noCerts:
                ((CheckBox) findViewById(R.id.cb_for_noCerts)).performClick();
                break;
        }
    }

    /**
     * Request code for MomentUserSearchActivity; only onActivityResult compares against it.
     */
    final static int REQ_USER_SEARCH = 11100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reload only when the search screen returns RESULT_OK, which it sets once an invisible
        // user was added or removed. onShowLoading here is matched by onHideLoading in
        // loadSearchUsers' onFinish.
        if (requestCode == REQ_USER_SEARCH && resultCode == RESULT_OK) {
            onShowLoading();
            loadSearchUsers();
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }
}
