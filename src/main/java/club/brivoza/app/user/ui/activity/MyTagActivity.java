/*
 * Edits a user's label list in one of three modes chosen by INTENT_TAG_TYPE: 0 for the user's own
 * labels, and 1 or 2 for labels wanted in a match. Two lists back two flow layouts. selectedLabels
 * is seeded from the passed user object, and unselectedLabels is filled page by page from the
 * config label service, minus anything already selected. Tapping a label moves it between the
 * lists, a dialog adds free-text labels, and every change sets labelsChanged and redraws both
 * layouts. Saving builds an UpdateUserParam and either sends it to the server or returns the list
 * to the caller.
 */
package club.brivoza.app.user.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.config.ConfigComponent;
import club.brivoza.app.config.model.result.GetConfigLabelsResult;
import club.brivoza.app.ui.view.BaseFlowLabel;
import club.brivoza.app.ui.view.MaleDelLabel;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.entity.SUserVO;
import club.brivoza.app.user.model.request.UpdateUserParam;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.DialogClickListener;
import com.ch.chui.dialog.DialogFactory;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.gyf.immersionbar.ImmersionBar;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;

/**
 * @desc <p>我的标签，喜欢对象标签编辑器</p>
 */

public class MyTagActivity extends AppBaseActivity implements View.OnClickListener {

    public static final String INTENT_TAG_TYPE = "INTENT_TAG_TYPE";
    public static final String INTENT_USER_VO = "INTENT_USER_VO";
    public static final String EXTRA_FROM = "EXTRA_FROM";
    public static final String EXTRA_SAVE = "EXTRA_SAVE";
    public static final int REQ_LABEL_MYSELF = 2000;
    public static final int REQ_LABEL_WANT = 2001;
    public static final String RESULT_DATA = "RESULT_DATA";


    TagFlowLayout sysLabelLayout;
    TagFlowLayout selectedLabelLayout;
    TextView tagTipsView;
    TagAdapter sysLabelAdapter;
    TagAdapter selectedLabelAdapter;
    TextView selectTagTitleView;
    BaseUserVO userVO;
    /**
     * 0 reads and writes the user's labels and asks the label service for "mine"; any other value
     * asks for "want", and only 1 or 2 touch wantLabels.
     */
    int tagType;
    /**
     * When true, the tips line is hidden.
     */
    boolean fromExtra = false;
    /**
     * Backs sysLabelAdapter, so the list is changed in place and never reassigned; a new list
     * would leave the adapter drawing the old one.
     */
    ArrayList<String> unselectedLabels = new ArrayList<>();
    /**
     * Backs selectedLabelAdapter on the same in-place terms; at most 20 entries pass the tap and
     * button checks.
     */
    ArrayList<String> selectedLabels = new ArrayList<>();
    /**
     * Set by any add or remove, and read and cleared by onBackPressed.
     */
    private boolean labelsChanged;
    private Button saveButton;
    /**
     * Next page to request; it is incremented only after a successful fetch, so a failed fetch
     * asks for the same page again.
     */
    private int pageIndex;


    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_my_tag;
    }

    @Override
    protected void initView(Bundle bundle) {


        sysLabelLayout = (TagFlowLayout) mRootView.findViewById(R.id.sys_labels);
        selectedLabelLayout = (TagFlowLayout) mRootView.findViewById(R.id.sel_labels);
        tagTipsView = (TextView) mRootView.findViewById(R.id.tag_tips);
        saveButton = (Button) mRootView.findViewById(R.id.btn_save);
        selectTagTitleView = (TextView) mRootView.findViewById(R.id.tv_my_tag_select_tag);

        sysLabelAdapter = new TagAdapter<String>(unselectedLabels) {
            @Override
            public View getView(FlowLayout parent, int position, String data) {
                BaseFlowLabel tv = createLabelView(data);
                tv.setDeleteVisible(false);
                return tv;
            }
        };
        sysLabelLayout.setAdapter(sysLabelAdapter);
        sysLabelLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Tapping a suggested label moves it to the selected list, subject to the 20-label
                // cap.
                String label = (String) sysLabelAdapter.getItem(position);
                selectLabel(label);
                return false;
            }
        });

        selectedLabelAdapter = new TagAdapter<String>(selectedLabels) {
            @Override
            public View getView(FlowLayout parent, int position, String data) {
                BaseFlowLabel tv = createLabelView(data);
                tv.setDeleteVisible(true);
                return tv;
            }
        };
        selectedLabelLayout.setAdapter(selectedLabelAdapter);

        selectedLabelLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Tapping a selected label moves it back to the suggestions.
                String data = (String) selectedLabelAdapter.getItem(position);
                deselectLabel(data);
                return false;
            }
        });
    }

    @Override
    protected void initListener() {
        mRootView.findViewById(R.id.btn_add_tag).setOnClickListener(this);
        saveButton.setOnClickListener(this);
        mRootView.findViewById(R.id.tv_my_tag_change).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        fromExtra = getIntent().getBooleanExtra(EXTRA_FROM, false);
        userVO = (BaseUserVO) getIntent().getSerializableExtra(INTENT_USER_VO);
        tagType = getIntent().getIntExtra(INTENT_TAG_TYPE, 0);

        // Without a user object the screen cannot pick label colors or a gender for the fetch,
        // since createLabelView and loadConfigLabels both dereference userVO, so it closes at
        // once.
        if (userVO == null) {
            ToastUtils.showShort("数据错误，请重试!");
            finish();
        } else {


            String title = "";
            if (tagType == 0) {
                tagTipsView.setText("标签不仅能让对方迅速了解你，SUGAR也会根据你的标签把你推荐给合适的人哦");
                title = "我的标签";
            } else if (tagType == 1 || tagType == 2) {
                tagTipsView.setText("SUGAR会根据你喜欢的标签为你推荐合适的对象");
                title = "喜欢对象";
            }

            if (fromExtra) {
                tagTipsView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tagTipsView, View.GONE);
            }
            if (hasSDKTitleBar()) {
                mSDKTitleBar.setTitle(title);
                selectTagTitleView.setText(title);
            }
            if (userVO != null) {
                ArrayList<String> userLabels = new ArrayList<>();
                // Only one source is copied: type 0 takes labels, and types 1 and 2 take
                // wantLabels; a null list for the type leaves the selection empty.
                if (userVO.labels != null && tagType == 0) {
                    userLabels.addAll(userVO.labels);
                } else if (userVO.wantLabels != null && (tagType == 1 || tagType == 2)) {
                    userLabels.addAll(userVO.wantLabels);
                }

                for (String selectedLabel : userLabels) {
                    this.selectedLabels.add(selectedLabel);//用户已选标签
                }
            }

            // Runs after the selection is seeded, so this first page can already leave out labels
            // the user has.
            loadConfigLabels();
        }
    }

    /**
     * A missing gender is sent as an empty string.
     */
    private void loadConfigLabels() {
        //加载系统标签
        ConfigComponent.getConfigController().fetchConfigLabels(
                TextUtils.isEmpty(userVO.gender) ? "" : userVO.gender,
                tagType == 0 ? "mine" : "want",
                pageIndex,
                new ApiCallback<GetConfigLabelsResult>() {
                    @Override
                    public void onSuccess(GetConfigLabelsResult results) {
                        super.onSuccess(results);
                        // Each page replaces the suggestions rather than adding to them. For
                        // example, a page of [a, b, c] with b selected shows [a, c]. A label
                        // deselected earlier drops out unless the new page contains it.
                        unselectedLabels.clear();
                        ArrayList<String> dataList = new ArrayList<>(results);
                        for (String strData : dataList) {
                            if (!selectedLabels.contains(strData)) {
                                unselectedLabels.add(strData);
                            }
                        }
                        refreshAdapters();
                        pageIndex++;
                    }

                    @Override
                    public void onFailed(APIStatus apiStatus) {
                        // On failure the suggestions and the page index stay as they were.
                        super.onFailed(apiStatus);

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }


    private void showAddTagDialog() {
        DialogFactory dialogFactory = new DialogFactory(getActivity());
        dialogFactory.setTitle("自定义标签");
        dialogFactory.setContentLayout(R.layout.dialog_custom_add_tag);
        final EditText tagInput = (EditText) dialogFactory.getContentView().findViewById(R.id.tv_add_tag);


        dialogFactory.setPositiveButton("确定", new DialogClickListener() {
            @Override
            public boolean autoDismiss(DialogInterface dialog) {
                return false;
            }

            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                // Input is trimmed, so text made only of spaces counts as empty.
                String inputText = tagInput.getText().toString().trim();
                if (TextUtils.isEmpty(inputText)) {
                    ToastUtils.showShort("内容不能为空");
                } else if (selectedLabels.contains(inputText)) {
                    ToastUtils.showShort("该标签已存在，无需添加");
                } else {
                    // If the typed text matches a shown suggestion, it is removed from the
                    // suggestions so the label never appears in both lists.
                    if (unselectedLabels.contains(inputText)) {
                        unselectedLabels.remove(inputText);
                    }

                    // The 20-label cap is checked in onClick before this dialog opens, not here.
                    selectedLabels.add(inputText);
                    labelsChanged = true;
                    if (selectedLabels.isEmpty()) {
                        saveButton.setAlpha(0.5f);
                    } else {
                        saveButton.setAlpha(1.0f);
                    }
                    refreshAdapters();
                    dialog.dismiss();
                }
            }
        });


        dialogFactory.setNegativeButton("取消", null);
        Dialog dialog = dialogFactory.create();
        dialog.show();
        VdsAgent.showDialog(dialog);
        // Raises the keyboard focused on the input as soon as the dialog shows.
        AppUtils.showSoftInput(getActivity(), tagInput, true);
    }

    /**
     * Both adapters are redrawn because most changes move a label from one list to the other.
     */
    private void refreshAdapters() {
        sysLabelAdapter.notifyDataChanged();
        selectedLabelAdapter.notifyDataChanged();
    }

    /**
     * For type 0 the label background follows the user's own gender; for other types it uses the
     * opposite. The delete icon set here is then overridden by each adapter.
     */
    private BaseFlowLabel createLabelView(String text) {
        MaleDelLabel tv = new MaleDelLabel(getActivity());
        tv.setGenderBackground(userVO.isFemale());
        tv.setDeleteVisible(true);
        if (tagType == 0) {
            tv.setGenderBackground(userVO.isFemale());
        } else {
            tv.setGenderBackground(!userVO.isFemale());
        }
        tv.setLabelText(text);
        return tv;
    }

    private void selectLabel(String labelText) {
        // With 20 labels selected, a tap only shows a toast and the label stays among the
        // suggestions.
        if (selectedLabels.size() >= 20) {
            ToastUtils.showShort("最多添加20个标签");
        } else {
            // A label that is already selected changes nothing, but the button opacity is still
            // updated.
            if (!selectedLabels.contains(labelText)) {
                selectedLabels.add(labelText);
                unselectedLabels.remove(labelText);
                labelsChanged = true;
                refreshAdapters();
            }
            // The save button is dimmed to half opacity when nothing is selected and shown at full
            // opacity otherwise; only its alpha changes.
            if (selectedLabels.isEmpty()) {
                saveButton.setAlpha(0.5f);
            } else {
                saveButton.setAlpha(1.0f);
            }
        }
    }

    private void deselectLabel(String labelText) {
        if (selectedLabels.contains(labelText)) {
            selectedLabels.remove(labelText);
            // A deselected label is appended, so it reappears at the end of the suggestions.
            unselectedLabels.add(labelText);
            labelsChanged = true;
            refreshAdapters();
        }
        if (selectedLabels.isEmpty()) {
            saveButton.setAlpha(0.5f);
        } else {
            saveButton.setAlpha(1.0f);
        }
    }

    private void saveLabels() {
        // This check allows exactly 20, matching the cap kept by selectLabel and the add button.
        if (selectedLabels.size() > 20) {
            ToastUtils.showShort("最多添加20个标签");
        } else {
            UpdateUserParam param = new UpdateUserParam();
            // Only the list for the current type is created and filled; the other field of the
            // param keeps its default.
            if (tagType == 0) {
                param.labels = new ArrayList<>();//我的标签
            } else if (tagType == 1 || tagType == 2) {
                param.wantLabels = new ArrayList<>();//喜欢对象标签
            }

            for (String selectedLabel : selectedLabels) {
                if (tagType == 0) {
                    param.labels.add(selectedLabel);//我的标签
                } else if (tagType == 1 || tagType == 2) {
                    param.wantLabels.add(selectedLabel);//喜欢对象标签
                }
            }


            // Type 2 saves to the server and closes only on success, as does a screen asked to save
            // (EXTRA_SAVE, UserNavigator.startEditTags, whose opener reads no result). Otherwise types
            // 0 and 1 return the list to the caller as RESULT_DATA with RESULT_OK and leave persisting
            // to the caller.
            if (tagType == 2 || getIntent().getBooleanExtra(EXTRA_SAVE, false)) {
                // Hidden in onFinish, whatever the outcome.
                showProgress();
                ApiCallback<SUserVO> callback = new ApiCallback<SUserVO>() {
                    @Override
                    public void onSuccess(SUserVO userVO) {
                        super.onSuccess(userVO);
                        ToastUtils.showShort("保存成功");
                        // No setResult is called, so a caller waiting for a result gets the
                        // default canceled code.
                        finish();
                    }

                    @Override
                    public void onFailed(APIStatus apiStatus) {
                        super.onFailed(apiStatus);
                        // A message containing both of these words opens a dialog that closes the
                        // screen once acknowledged; any other message is only toasted, and the
                        // screen stays open.
                        if(apiStatus.getMessage().contains("每天") && apiStatus.getMessage().contains("标签")){
                            showSaveFailedDialog(apiStatus.getMessage());
                        }else {
                            ToastUtils.showShort(apiStatus.getMessage());
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideProgress();
                    }
                };
                UserModule.sharedController().updateUser(param, callback);
            } else {
                Intent result = new Intent();
                // The list is passed as a Serializable ArrayList of strings.
                result.putExtra(RESULT_DATA, selectedLabels);
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.btn_add_tag://添加标签
                // Stops the dialog from opening once 20 labels are selected.
                if(selectedLabels != null && selectedLabels.size() >= 20){
                    ToastUtils.showShort("最多添加20个标签");
                    return;
                }
                showAddTagDialog();
                break;
            case R.id.btn_save://保存
                saveLabels();
                break;
            case R.id.tv_my_tag_change://换一批
                // Fetches the next page, replacing the current suggestions.
                loadConfigLabels();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving with changes saves first. For types 0 and 1 this sets the result before the
        // activity finishes. After a failed save, the next back leaves without saving.
        if (labelsChanged) {
            labelsChanged = false;
            saveLabels();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onLeftClicked() {
        // Routes the title bar's back button through onBackPressed, so it saves pending changes
        // too.
        onBackPressed();
    }


    /**
     * Shown for the special save failures. Its only button closes the screen without retrying, and
     * labelsChanged is already false by then.
     */
    private void showSaveFailedDialog(String message) {
       DialogFactory dialogFactory = new DialogFactory(this);
        dialogFactory.setTitle("保存失败");
        dialogFactory.setMessage(message);
        dialogFactory.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
                finish();
            }
        });
        Dialog dialog = dialogFactory.create();
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    @Override
    protected void initImmersionBar() {
        // Gives the screen a white status bar with dark icons and no keyboard resizing from the
        // immersion bar.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.WHITE)
                .statusBarDarkFont(true, getStatusBarAlpha())
                .keyboardEnable(false)
                .init();
    }

}
