/*
 * Shows one tab of another user's love-view test results. newInstance packs the tab position, the
 * tab titles, the user id, the arranged user and the love result into the arguments, and initData
 * reads them back. bindUserInfo then works out the display name and sets the title. bindLoveResult
 * fills in the avatars, the nickname and the match ring. bindLovePoint uses the position to choose
 * which card and which text appear. setLoveResult lets the host push a newer result and reruns the
 * whole chain, so the views found in initView must already exist before initData or setLoveResult
 * writes to them.
 */
package club.brivoza.app.user.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import club.brivoza.app.R;
import club.brivoza.app.arrangement.model.result.SArrangeUserVO;
import club.brivoza.app.ui.widget.RingProgressView;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.result.UserLoveResult;
import club.brivoza.app.usercenter.model.entity.LevelsEntity;

import com.ch.base.utils.glide.GlideImageLoader;
import com.ch.chui.ui.fragment.BaseFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.common.ui.imageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 我的爱情观 - 他人的爱情观Fragment
 */
public class LoveForOtherFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys shared by newInstance and initData. Each value must be written and read under
     * the same constant, or initData gets null or 0 back.
     */
    private static final String EXTRA_KEY_POS = "KEY_POS";
    private static final String EXTRA_KEY_TITLE = "KEY_TITLE";
    private static final String EXTRA_KEY_ID = "KEY_ID";
    private static final String EXTRA_KEY_USER = "KEY_USER";
    private static final String EXTRA_KEY_LOVE = "KEY_LOVE";

    /**
     * At most one of these cards is visible at a time. showHasTestCard and showUntestCard always
     * switch them as a pair.
     */
    private CardView hasTestCard;
    private CardView untestCard;

    private TextView hasTestTitle;
    private TextView untestTitle;

    private View gotoTestLink;

    private CircleImageView myAvatar;

    private CircleImageView targetAvatar;

    private TextView matchUntestHint;
    private TextView myNickname;
    private TextView targetNickname;
    private RingProgressView matchDegreeView;

    private TextView lovePointName;
    private TextView lovePointDesc;

    /**
     * userId is only used when arrangeUser is null, to look up a memo name. showName is set by
     * bindUserInfo and reused by bindLoveResult as the target nickname.
     */
    private String userId;
    private UserLoveResult loveResult;
    private SArrangeUserVO arrangeUser;
    private String showName;

    /**
     * Indexes titles and selects the branch in bindLovePoint: 0 is the target's view, 1 is the
     * match degree, and 2 is the viewer's own view. Any other value only sets the card titles.
     */
    private int position = 0;

    private List<String> titles;

    /**
     * arrangeUser and loveResult may be null. titles must have an entry at position, because
     * bindLovePoint reads titles.get(position) whenever a result is present.
     */
    public static LoveForOtherFragment newInstance(int position, ArrayList<String> titles, String userId, SArrangeUserVO arrangeUser, UserLoveResult loveResult){
        LoveForOtherFragment fragment = new LoveForOtherFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_KEY_POS, position);
        bundle.putStringArrayList(EXTRA_KEY_TITLE, titles);
        bundle.putString(EXTRA_KEY_ID, userId);
        bundle.putSerializable(EXTRA_KEY_USER, arrangeUser);
        bundle.putSerializable(EXTRA_KEY_LOVE, loveResult);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_love_for_other;
    }

    @Override
    protected void initView(View view) {

        hasTestCard = rootView.findViewById(R.id.card_has_test);
        untestCard = rootView.findViewById(R.id.card_untest);

        hasTestTitle = rootView.findViewById(R.id.tv_has_test_title);
        untestTitle = rootView.findViewById(R.id.tv_untest_title);

        gotoTestLink = rootView.findViewById(R.id.link_goto_test);

        myAvatar = rootView.findViewById(R.id.my_avatar);
        targetAvatar = rootView.findViewById(R.id.target_avatar);
        matchUntestHint = rootView.findViewById(R.id.tv_matchUntest);
        myNickname = rootView.findViewById(R.id.my_nickname);
        targetNickname = rootView.findViewById(R.id.target_nickname);
        matchDegreeView = rootView.findViewById(R.id.rpv_matchDegree);

        // The ring gets a single level, labelled 匹配度, spanning 0 to 100. An integer degree such as
        // 85 therefore sits directly on that scale.
        ArrayList<LevelsEntity> levelsEntities = new ArrayList<>();
        LevelsEntity matchDegreeLevel = new LevelsEntity();
        matchDegreeLevel.setName("匹配度");
        matchDegreeLevel.setStart(0);
        matchDegreeLevel.setEnd(100);
        levelsEntities.add(matchDegreeLevel);
        matchDegreeView.setLevels(levelsEntities);

        lovePointName = rootView.findViewById(R.id.tv_has_LovePointName);
        lovePointDesc = rootView.findViewById(R.id.tv_has_LovePointDesc);
    }

    @Override
    protected void bindListeners() {
        // The link and the button share one handler, and onClick treats both ids the same way.
        rootView.findViewById(R.id.link_goto_test).setOnClickListener(this);
        rootView.findViewById(R.id.btn_goto_test).setOnClickListener(this);
    }

    @Override
    protected void initData(View view, @Nullable Bundle savedInstanceState) {
        // getArguments() is dereferenced without a check, so the fragment depends on being built
        // through newInstance.
        userId = getArguments().getString(EXTRA_KEY_ID);
        position = getArguments().getInt(EXTRA_KEY_POS);
        arrangeUser = (SArrangeUserVO)getArguments().getSerializable(EXTRA_KEY_USER);
        loveResult = (UserLoveResult)getArguments().getSerializable(EXTRA_KEY_LOVE);
        titles = getArguments().getStringArrayList(EXTRA_KEY_TITLE);
        bindUserInfo();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Instrumented
    @Override
    public void onClick(View v) {
        // Before the switch, the click is passed to VdsAgent, the instrumentation hook that the
        // annotation above pairs with.
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.btn_goto_test:
            case R.id.link_goto_test:
                UserModule.sharedFlow().openLoveShareWeb(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Each setVisibility call is followed by a matching VdsAgent call with the same view and
     * state.
     */
    private void showHasTestCard(){
        hasTestCard.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(hasTestCard, View.VISIBLE);
        untestCard.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(untestCard, View.GONE);
    }

    private void showUntestCard(){
        hasTestCard.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(hasTestCard, View.GONE);
        untestCard.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(untestCard, View.VISIBLE);
    }

    /**
     * Replaces the stored result and rebinds everything, including name resolution, because
     * bindUserInfo can fall back to the result's targetNickName.
     */
    public void setLoveResult(UserLoveResult loveResult){
        this.loveResult = loveResult;
        bindUserInfo();
    }

    /**
     * Name priority: the arranged user's show name if present, else the memo stored for userId. If
     * the name is still empty and there is no arranged user, the result's targetNickName is used.
     * Example: arrangeUser null, empty memo, targetNickName "Ann" gives the title "Ann的爱情观".
     */
    private void bindUserInfo(){
        if (arrangeUser != null){
            showName = arrangeUser.getShowName();
        }else {
            showName = UserModule.sharedController().getMemo(userId);
        }

        if (TextUtils.isEmpty(showName)){
            // When arrangeUser exists, its name is kept even if it is empty; the nickname fallback
            // only applies without it.
            if (arrangeUser == null && loveResult != null){
                showName = loveResult.targetNickName;
            }
        }

        titleBar.setTitle(showName+"的爱情观");

        bindLoveResult(loveResult);
    }

    /**
     * A null result leaves every view untouched, including the avatars, the ring and the cards.
     */
    private void bindLoveResult(UserLoveResult result) {
        if (result != null) {
            GlideImageLoader.INSTANCE.loadImageSimple(getActivity(), result.myIcon, myAvatar);
            // The target avatar prefers the arranged user's icon over the icon in the result,
            // mirroring the order used for the name.
            if (arrangeUser != null){
                GlideImageLoader.INSTANCE.loadImageSimple(getActivity(), arrangeUser.getIcon(), targetAvatar);
            }else {
                GlideImageLoader.INSTANCE.loadImageSimple(getActivity(), result.targetIcon, targetAvatar);
            }

            targetNickname.setText(showName);

            // Tested: the test link and the untested hint are hidden and the ring animates to
            // matchDegree. Untested: both are shown and the ring animates to 0.
            if (result.myLoveTested) {
                gotoTestLink.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(gotoTestLink, View.GONE);
                matchUntestHint.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(matchUntestHint, View.GONE);
                // matchDegree is text and must hold an integer; for example "72" animates the ring
                // to 72. Parsing and animation run inside a runnable handed to runOnUiThread,
                // which needs getActivity() to be non-null.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int degree = Integer.parseInt(result.matchDegree);
                        matchDegreeView.startAnimation(degree);
                    }
                });

            } else {
                gotoTestLink.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(gotoTestLink, View.VISIBLE);
                matchUntestHint.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(matchUntestHint, View.VISIBLE);
                matchDegreeView.startAnimation(0);
            }

            bindLovePoint(result);
        }
    }

    private void bindLovePoint(UserLoveResult result) {
        if (result != null) {

            // Both cards receive the same tab title, so whichever card ends up visible is
            // labelled.
            hasTestTitle.setText(titles.get(position));
            untestTitle.setText(titles.get(position));

            // The target's own results always use the has-test card, whether or not the viewer has
            // taken the test.
            if (position == 0) {//他的爱情观
                showHasTestCard();

                lovePointName.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(lovePointName, View.VISIBLE);
                lovePointName.setText(result.targetLovePointName);
                lovePointDesc.setText(result.targetLovePointDesc);

            } else if (position == 1) {//匹配度
                // The match tab has no point name; only matchDesc is shown, and only when the
                // viewer has tested.
                lovePointName.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(lovePointName, View.GONE);

                if (result.myLoveTested) {
                    showHasTestCard();
                    lovePointDesc.setText(result.matchDesc);
                } else {
                    showUntestCard();
                }

            } else if (position == 2) {//我的爱情观
                // The viewer's own tab shows the untested card until myLoveTested is true.
                if (result.myLoveTested) {
                    showHasTestCard();

                    lovePointName.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(lovePointName, View.VISIBLE);
                    lovePointName.setText(result.myLovePointName);
                    lovePointDesc.setText(result.myLovePointDesc);
                } else {
                    showUntestCard();
                }
            }
        }
    }
}
