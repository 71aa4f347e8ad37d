/*
 * Shows a team's public details, looked up by the id in EXTRA_ID, and lets the user enter it or
 * apply to join. initData hides the whole layout and fetches a TeamDetailVO. On success it fills
 * icon, name, introduction, member count, vest marker and male/female ratio, then sets up the
 * action button from the detail's state. teamDetail is shared by the click handler and the join
 * callback, and both of them act on its state. A successful join request writes the new state back
 * into teamDetail and refreshes the button, or opens the team chat when the state becomes 2.
 */
package club.brivoza.app.nim.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.nim.model.entity.ImTeamApplyVO;
import club.brivoza.app.nim.model.entity.TeamDetailVO;
import club.brivoza.app.utils.DialogUtils;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.makeramen.roundedimageview.RoundedImageView;
import com.obvatra.nim.session.SessionHelper;
import com.netease.nim.uikit.app.model.STeamItemVO;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class TeamDetailActivity extends AppBaseActivity implements View.OnClickListener {
    private RoundedImageView iconView;
    private TextView nameView;
    private TextView introView;
    private TextView stateView;
    private TextView membersCountView;

    private View vestIcon;

    private ProgressBar sexBar;
    private TextView malePercentView;
    private TextView femalePercentView;

    private Button submitButton;

    /**
     * Null until the detail request succeeds with data. The submit handler ignores clicks while it
     * is null.
     */
    private TeamDetailVO teamDetail;

    /**
     * Team id from EXTRA_ID. The same id is used for the detail request and for join applications.
     */
    private String teamId;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_team_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        iconView = (RoundedImageView) mRootView.findViewById(R.id.iv_team_icon);
        nameView = (TextView) mRootView.findViewById(R.id.tv_team_name);
        introView = (TextView) mRootView.findViewById(R.id.tv_team_intro);
        stateView = (TextView) mRootView.findViewById(R.id.tv_team_state);
        membersCountView = (TextView) mRootView.findViewById(R.id.tv_team_members_count);

        vestIcon = mRootView.findViewById(R.id.ic_team_vest);

        sexBar = (ProgressBar) mRootView.findViewById(R.id.bar_team_sex);

        malePercentView = (TextView) mRootView.findViewById(R.id.tv_team_male_p);
        femalePercentView = (TextView) mRootView.findViewById(R.id.tv_team_female_p);

        submitButton = (Button) mRootView.findViewById(R.id.btn_submit);
    }

    @Override
    protected void initListener() {
        mRootView.findViewById(R.id.btn_submit).setOnClickListener(this);
        mRootView.findViewById(R.id.ic_team_vest).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("群聊详情");
        }

        teamId = getIntent().getStringExtra("EXTRA_ID");
        // With no id nothing is requested, so teamDetail stays null and the submit button does
        // nothing.
        if (TextUtils.isEmpty(teamId)) {
            return;
        }

        showProgress();
        // The root view stays invisible until data arrives, and only a successful non-null
        // response makes it visible again.
        mRootView.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(mRootView, View.INVISIBLE);

        NimComponents.getNimController().getTeamDetail(teamId, new ApiCallback<TeamDetailVO>() {
            @Override
            public void onSuccess(TeamDetailVO data) {
                hideProgress();

                teamDetail = data;
                // A null body is treated as an error: a toast is shown and the screen closes.
                if (data != null) {
                    mRootView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mRootView, View.VISIBLE);

                    GlideImageLoader.INSTANCE.loadImageWithDefault(getActivity(), data.teamItem.icon, R.drawable.img_groupavatar, iconView);
                    nameView.setText(data.teamItem.name);

                    if (TextUtils.isEmpty(data.teamItem.introduce)) {
                        introView.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(introView, View.GONE);
                    } else {
                        introView.setText(data.teamItem.introduce);
                        introView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(introView, View.VISIBLE);
                    }

                    membersCountView.setText(data.teamItem.memberCount + "人");

                    int vestVisibility = data.teamItem.vestEnable ? View.VISIBLE : View.GONE;
                    vestIcon.setVisibility(vestVisibility);
                    VdsAgent.onSetViewVisibility(vestIcon, vestVisibility);

                    int maleCount = data.maleCount;
                    int memberCount = data.teamItem.memberCount;
                    // The ratio is computed as a float and then truncated: with 3 men out of 7
                    // members, 3/7*100 is 42.857, which becomes 42. The female value is the
                    // remainder, 58, so the two always add up to 100.
                    int malePercent = (int) ((float) maleCount / memberCount * 100);
                    sexBar.setProgress(malePercent);
                    malePercentView.setText(malePercent + "%");
                    femalePercentView.setText((100 - malePercent) + "%");

                    // Called after teamDetail has been assigned. This matters because the default
                    // branch of updateButtonState reads teamDetail.teamItem.
                    updateButtonState(data.state);
                } else {
                    ToastUtils.showShort("数据出错，请重试");
                    finish();
                }
            }

            @Override
            public void onFailed(APIStatus error) {
                ToastUtils.showShort(error.getMessage());

                hideProgress();
                finish();
            }
        });
    }

    /**
     * Only maps a state to labels. State 2 leaves the button enabled. States 1, -1 and -2 disable
     * it. Any other value keeps it as a join button, and updateVestState then decides the state
     * text. The button is never re-enabled here, and state 2 does not change the state text's
     * visibility.
     */
    private void updateButtonState(int state) {
        switch (state) {
            case 2:
                submitButton.setText("进入群聊");
                stateView.setText("你已加入该群");
                break;
            case 1:
                submitButton.setText("已提交申请");
                submitButton.setEnabled(false);
                stateView.setText("等待群主验证");
                stateView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(stateView, View.VISIBLE);
                break;
            case -1:
                submitButton.setText("群聊已解散");
                submitButton.setEnabled(false);
                stateView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(stateView, View.GONE);
                break;
            case -2:
                submitButton.setText("暂时无法申请加入");
                submitButton.setEnabled(false);
                stateView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(stateView, View.GONE);
                break;
            default:
                submitButton.setText("加入群聊");
                updateVestState(teamDetail.teamItem);
                break;
        }
    }

    private void updateVestState(STeamItemVO teamItem) {
        if (teamItem.vestEnable) {
            stateView.setText("可匿名加入");
            stateView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(stateView, View.VISIBLE);
        } else {
            stateView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(stateView, View.GONE);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.btn_submit) {
            if (teamDetail == null) {
                return;
            }

            // State 2 goes straight into the chat. Any state other than 2 and 1 enters the join
            // flow, but the states 1, -1 and -2 disable the button in updateButtonState, so in
            // practice those clicks do not arrive.
            if (teamDetail.state == 2) {
                enterTeamSession();
            } else if (teamDetail.state != 1) {
                if (teamDetail.teamItem.vestEnable) {
                    final ArrayList<String> options = new ArrayList<>();
                    options.add("实名加入");
                    options.add("穿上马甲加入");
                    options.add("取消");
                    // The choice is matched against the options list by string: the first option
                    // applies without a vest, the second applies with one, and the third option,
                    // or anything else, does nothing.
                    DialogUtils.showTitledList(getActivity(), "这个群聊开启了马甲功能，是否先穿马甲再进群？\n（也可以进群后再穿/脱马甲）", options, new Consumer<String>() {
                        @Override
                        public void accept(String option) throws Exception {
                            if (option.equals(options.get(0))) {
                                applyToJoin(teamId, false);
                            } else if (option.equals(options.get(1))) {
                                applyToJoin(teamId, true);
                            }
                            // 取消
                        }
                    });
                } else {
                    applyToJoin(teamId, false);
                }
            } else if (teamDetail.state == -1) {
                ToastUtils.showShort("群聊已解散");
            }
        } else if (v.getId() == R.id.ic_team_vest) {
            ToastUtils.showShort("这个群可以使用马甲");
        }
    }

    private void enterTeamSession() {
        // Finishing after opening the chat keeps this detail screen off the back stack.
        SessionHelper.startTeamSession(getActivity(), teamDetail.teamItem.teamId);
        finish();
    }

    /**
     * revesty is passed straight to applyTeam as the vest choice.
     */
    private void applyToJoin(String targetId, boolean revesty) {
        showProgress();

        NimComponents.getNimController().applyTeam(targetId, revesty, new ApiCallback<ImTeamApplyVO>() {
            @Override
            public void onSuccess(ImTeamApplyVO data) {
                hideProgress();
                if (data != null) {
                    // The new state is stored in teamDetail so that later clicks follow it. State
                    // 2 opens the chat at once, and any other state shows the pending toast.
                    teamDetail.state = data.operationState;
                    if (data.operationState == 2) {
                        enterTeamSession();
                    } else {
                        ToastUtils.showShort("已提交申请，等待群主验证");
                    }

                    // Runs even after enterTeamSession has called finish, so the button label
                    // still matches the stored state. A null response body only hides the progress
                    // indicator.
                    updateButtonState(data.operationState);
                }
            }

            @Override
            public void onFailed(APIStatus error) {
                hideProgress();
                ToastUtils.showShort(error.getMessage());
            }
        });
    }
}
