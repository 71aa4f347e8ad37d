/*
 * Shows the user's current alias, an icon and a name, in one team and lets them clear it, swap it
 * for a new one from the server, or close. initData copies the alias out of the STeamItemVO passed
 * in EXTRA_DATA into aliasData. Each action then changes that copy and returns it under EXTRA_DATA
 * with RESULT_OK. Clearing waits for the server and then finishes. Changing updates the dialog and
 * the result but keeps the dialog open. The finish button returns whatever aliasData holds at that
 * moment.
 */
package club.brivoza.app.nim.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.nim.model.entity.TeamAliasVO;
import club.brivoza.app.ui.activity.BaseDialogActivity;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.app.model.STeamItemVO;

public class TeamAliasDialogActivity extends BaseDialogActivity implements View.OnClickListener {

    private ImageView iconView;
    private TextView nameView;

    /**
     * The team passed in by the caller. clearAlias and changeAlias read its teamId, and
     * changeAlias also reads its vestEnable flag.
     */
    private STeamItemVO teamItem;
    /**
     * The alias as this dialog currently knows it. It is the value returned to the caller on every
     * path.
     */
    private TeamAliasVO aliasData;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_team_alias_dialog;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        iconView = (ImageView) findViewById(R.id.iv_show_alias_dialog_icon);
        nameView = (TextView) findViewById(R.id.tv_show_alias_dialog_name);
    }

    @Override
    protected void initListener() {
        mRootView.findViewById(R.id.btn_show_alias_dialog_clear).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_show_alias_dialog_change).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_show_alias_dialog_finish).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // EXTRA_DATA must hold an STeamItemVO with a non-null myUserItem, because neither is
        // null-checked before the fields are read.
        teamItem = (STeamItemVO) getIntent().getSerializableExtra("EXTRA_DATA");

        // A separate TeamAliasVO is used, so clearing or replacing the alias here never writes
        // into teamItem.myUserItem.
        aliasData = new TeamAliasVO();
        aliasData.name = teamItem.myUserItem.alias;
        aliasData.icon = teamItem.myUserItem.aliasIcon;

        refreshAliasView();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_show_alias_dialog_clear:
                clearAlias();
                break;

            case R.id.tv_show_alias_dialog_change:
                changeAlias();
                break;

            case R.id.btn_show_alias_dialog_finish: {
                Intent data = new Intent();
                data.putExtra("EXTRA_DATA", aliasData);
                // Returns the alias unchanged if no action succeeded. After a successful change it
                // returns the new alias.
                setResult(Activity.RESULT_OK, data);

                finish();
                break;
            }
        }
    }

    private void refreshAliasView() {
        // When the icon is null, for example after a clear, the loader gets null. The name view
        // then shows empty text.
        GlideImageLoader.INSTANCE.loadImageSimple(getActivity(), aliasData.icon, iconView);

        nameView.setText(aliasData.name);
    }

    private void clearAlias() {
        showProgress();

        // The TeamAliasVO from the server is ignored. On success the local copy is simply blanked
        // and returned.
        NimComponents.getNimController().clearTeamAlias(teamItem.teamId, new ApiCallback<TeamAliasVO>() {
            @Override
            public void onSuccess(TeamAliasVO data) {
                hideProgress();

                aliasData.icon = null;
                aliasData.name = null;
                Intent resultIntent = new Intent();
                resultIntent.putExtra("EXTRA_DATA", aliasData);
                setResult(Activity.RESULT_OK, resultIntent);

                finish();
            }

            @Override
            public void onFailed(APIStatus error) {
                ToastUtils.showShort(error.getMessage());
                hideProgress();
            }
        });
    }

    private void changeAlias() {
        // Teams with vestEnable false are refused before any request, and no progress indicator is
        // shown.
        if (teamItem.vestEnable == false) {
            ToastUtils.showShort("群主关闭了马甲聊天功能，不能更换马甲");
            return;
        }

        showProgress();

        NimComponents.getNimController().refreshTeamAlias(teamItem.teamId, new ApiCallback<TeamAliasVO>() {
            @Override
            public void onSuccess(TeamAliasVO data) {
                hideProgress();

                ToastUtils.showShort("成功更换马甲");

                // The server's alias replaces the local copy outright, and the view is redrawn
                // from it.
                aliasData = data;
                refreshAliasView();

                Intent resultIntent = new Intent();
                resultIntent.putExtra("EXTRA_DATA", aliasData);
                // The result is set without finishing. If the user then leaves with back, the
                // caller still receives RESULT_OK with the new alias.
                setResult(Activity.RESULT_OK, resultIntent);
            }

            @Override
            public void onFailed(APIStatus error) {
                ToastUtils.showShort(error.getMessage());
                hideProgress();
            }
        });
    }
}
