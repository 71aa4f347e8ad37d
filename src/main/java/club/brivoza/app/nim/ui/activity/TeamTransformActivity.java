/*
 * Lets the signed-in user pick another team member and hand team ownership to them. The team id
 * comes from the launching intent, and the base class's member list is filled page by page from
 * getTeamMembers, or from searchTeamMembers while a query is typed. Both loaders drop the current
 * user's entry. Each loader keeps its own page index, which it advances from the result's offset.
 * Tapping a row asks for confirmation and then calls transformTeam, sends a reload broadcast and
 * closes the screen. Tapping a child view in a row shows an alias toast or opens that user's
 * profile.
 */
package club.brivoza.app.nim.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.nim.model.result.TeamUserListResult;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.usercenter.model.entity.EnterPathEnum;

import com.ch.base.BaseConfig;
import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.DialogUtils;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.nim.uikit.app.model.TeamUserItemVO;

import io.reactivex.functions.Consumer;

import java.util.Collection;

public class TeamTransformActivity extends BaseTeamMembersChoiceActivity implements
    BaseQuickAdapter.OnItemChildClickListener {

  /**
   * No listeners are registered here; the row child-click listener is attached in initData
   * instead.
   */
  @Override protected void initListener() {

  }

  @Override protected void initData(Bundle savedInstanceState) {
    if (hasSDKTitleBar()) {
      mSDKTitleBar.setTitle("选择新群主");
    }
    searchEditText.setHint("搜索成员群昵称/网名/备注名");
    // The EXTRA_ID value is stored in teamId, and every member, search and transfer request below
    // passes it as the team argument.
    teamId = getIntent().getStringExtra("EXTRA_ID");

    // Registering this activity routes child-view taps in each row to onItemChildClick below.
    adapter.setOnItemChildClickListener(this);

    // This progress is hidden by loadMembers' first-page callback, on success or failure, because
    // both branches check memberPageIndex <= 0.
    showProgress();
    loadMembers();
  }

  @Override public void onItemClick(
      BaseQuickAdapter adapter, View view, int position) {
    final TeamUserItemVO item = ((TeamUserItemVO) adapter.getData().get(position));
    if (item != null) {
      // Picking oneself is refused with a toast, and no dialog opens.
      if (item.id.equals(BaseConfig.uid)) {
        ToastUtils.showShort("不能选择自己");
      } else {
        // The message embeds the display name, and highlightName colours that occurrence of it.
        DialogUtils.showConfirmDialog(getActivity(), highlightName(item.getShowName(),
            "你将会把群主权限转让给"+item.getShowName()+"，同时会解除你的群主身份，确定吗？"), "确定", "取消",
            new Consumer<EnumConfirmDialogButton>() {
          @Override public void accept(EnumConfirmDialogButton button) throws Exception {
            switch (button) {
              // Only the MIDDLE button starts the transfer; any other button does nothing here.
              case MIDDLE:
                showProgress();
                // item.id is the new owner and teamId the team; the progress shown just above is
                // hidden in both callbacks.
                NimComponents.getNimController().transformTeam(item.id, teamId,
                    new ApiCallback<CommonResult>() {
                      @Override public void onSuccess(CommonResult result) {
                        // The reload action is sent before finish so that receivers of it can
                        // reload team settings after the owner changed.
                        LocalBroadcasts.sendAction("Broadcast_TEAM_SETTING_RELOAD");
                        ToastUtils.showShort("转让成功");
                        hideProgress();
                        finish();
                      }

                      // On failure the activity stays open, so another member can be picked.
                      @Override public void onFailed(APIStatus status) {
                        ToastUtils.showShort(status.getMessage());
                        hideProgress();
                      }
                    });
                break;
            }
          }
        });
      }
    }
  }

  @Override protected void loadMembers() {
    NimComponents.getNimController()
        .getTeamMembers(teamId, memberPageIndex, "50",
            new ApiCallback<TeamUserListResult>() {
              @Override public void onSuccess(TeamUserListResult result) {
                super.onSuccess(result);
                // Progress is hidden only for the first page (index 0, or -1 once paging has
                // ended); later pages rely on the adapter's load-more state.
                if (memberPageIndex <= 0) {
                  hideProgress();
                }
                // A missing result or item list ends paging without touching the shown data or
                // memberPageIndex.
                if (result == null || result.items == null) {
                  adapter.loadMoreEnd();
                  return;
                }
                if (result != null && result.items != null) {
                  // the current user cannot be chosen as the new owner
                  int selfIndex = -1;
                  // Because of the break, at most one entry with the current uid is removed.
                  for (int i = 0; i < result.items.size(); i++) {
                    if (BaseConfig.uid.equals(result.items.get(i).id)) {
                      selfIndex = i;
                      break;
                    }
                  }
                  if (selfIndex >= 0) {
                    result.items.remove(selfIndex);
                  }
                }
                // Page 0 replaces both allMembers and the adapter data; later pages append to
                // both, so allMembers holds every member loaded so far.
                if (memberPageIndex == 0) {
                  allMembers.clear();
                  allMembers.addAll(result.items);
                  adapter.setNewData(result.items);
                } else {
                  allMembers.addAll(result.items);
                  adapter.addData((Collection) result.items);
                }
                // An offset of -1 marks the last page.
                if (result.offset == -1) {
                  adapter.loadMoreEnd();
                } else {
                  adapter.loadMoreComplete();
                }
                // The next request resumes from result.offset: e.g. the first call passes 0, the
                // server returns offset 50, and the next load-more passes 50; after offset -1 the
                // index stays -1.
                memberPageIndex = result.offset;
              }

              @Override public void onFailed(APIStatus status) {
                ToastUtils.showShort(status.getMessage());
                if (memberPageIndex <= 0) {
                  hideProgress();
                }
                // memberPageIndex is unchanged here, so a retried load-more asks for the same
                // page.
                adapter.loadMoreFail();
              }
            });
  }

  /**
   * Uses the current text of searchEditText as the query and the separate searchPageIndex, so
   * member paging is left alone.
   */
  @Override protected void loadSearchResults() {
    NimComponents.getNimController()
        .searchTeamMembers(teamId, searchPageIndex, searchEditText.getText().toString(),
            new ApiCallback<TeamUserListResult>() {
              @Override public void onSuccess(TeamUserListResult result) {
                super.onSuccess(result);
                if (searchPageIndex <= 0) {
                  hideProgress();
                }
                if (result != null && result.items != null) {

                  // The not-found toast is checked before the current user is removed, so a first
                  // page holding only that user shows no toast but still reaches onEmptyResult
                  // below.
                  if (searchPageIndex <= 0 && result.items.isEmpty()) {
                    ToastUtils.showShort("没有找到相关用户哦，换个关键词试试吧~");
                  }

                  // the current user cannot be chosen as the new owner
                  int selfIndex = -1;
                  for (int i = 0; i < result.items.size(); i++) {
                    if (BaseConfig.uid.equals(result.items.get(i).id)) {
                      selfIndex = i;
                      break;
                    }
                  }
                  if (selfIndex >= 0) {
                    result.items.remove(selfIndex);
                  }
                }
                // On the first page a null result clears the adapter through setNewData(null) and
                // calls onEmptyResult.
                if (searchPageIndex == 0) {
                  adapter.setNewData(result != null ? result.items : null);
                  if (result == null || result.items == null || result.items.isEmpty()) {
                    onEmptyResult();
                  }
                } else if (result != null && result.items != null) {
                  adapter.addData((Collection) result.items);
                }
                // A null result also ends paging; searchPageIndex moves only when a result
                // arrived.
                if (result == null || result.offset == -1) {
                  adapter.loadMoreEnd();
                } else {
                  adapter.loadMoreComplete();
                }
                if (result != null) {
                  searchPageIndex = result.offset;
                }
              }

              // A failed search only shows the status message.
              @Override public void onFailed(APIStatus status) {
                ToastUtils.showShort(status.getMessage());
              }
            });
  }

  /**
   * Empty here; it is called when the first search page has no members left to show.
   */
  protected void onEmptyResult() {

  }

  /**
   * content is always built with name inside it, so indexOf finds its first occurrence and the
   * span covers name.length() characters from there.
   */
  private SpannableString highlightName(String name, String content) {
    SpannableString spanString = new SpannableString(content);
    int startIndex = content.indexOf(name);
    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF007AFF"));
    spanString.setSpan(span, startIndex, startIndex + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spanString;
  }

  /**
   * Alias members get their alias toast instead of a profile; everyone else opens the user detail
   * with EnterPathEnum.other.
   */
  @Override public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    TeamUserItemVO item = ((TeamUserItemVO) adapter.getData().get(position));
    if (item.isAlias()) {
      ToastUtils.showShort(item.aliasToast());
    } else {
      UserModule.sharedFlow().openUserDetail(getActivity(), item.id, EnterPathEnum.other);
    }
  }
}
