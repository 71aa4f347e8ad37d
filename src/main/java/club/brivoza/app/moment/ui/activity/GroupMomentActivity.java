/*
 * Shows the moment feed of one circle, passed in the intent, as tabbed pages, one page per area
 * filter from the config center. Each page is a MomentListFragment built from this circle and the
 * join state known when the page is created. The title-bar right button shows the join state from
 * checkCoterieIsIn, and a tap flips it through joinCoterie, then sends EDIT_MY_GROUP. When that
 * broadcast arrives, the activity checks the state again and sends UPDATE_ON_GROUP. The post
 * button opens the posting flow on a plain click or after a 500 ms hold. coterie must be set in
 * initData before loadJoinState or onRightClicked read coterie.id, and pagerAdapter must exist
 * before the config callback calls setCoteries.
 */
package club.brivoza.app.moment.ui.activity;

import com.ch.okhttp.ApiProxyFactory;
import club.brivoza.app.moment.MomentComponent;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.common.Constants;
import club.brivoza.app.common.callback.Refreshable;
import club.brivoza.app.config.ConfigCallback;
import club.brivoza.app.config.ConfigCenter;
import club.brivoza.app.config.model.entity.SConfigVO;
import club.brivoza.app.moment.MomentApi;
import club.brivoza.app.moment.MomentController;
import club.brivoza.app.moment.model.entity.MomentListFragmentParam;
import club.brivoza.app.moment.model.entity.MomentPic;
import club.brivoza.app.moment.model.entity.SCoterieVO;
import club.brivoza.app.moment.model.menum.EnumMomentAreaSelector;
import club.brivoza.app.moment.model.menum.EnumMomentLimitSelector;
import club.brivoza.app.moment.model.request.PutCoterieJoinParam;
import club.brivoza.app.moment.model.result.GetCoterieIsInResult;
import club.brivoza.app.moment.ui.fragment.MomentListFragment;
import club.brivoza.app.ui.widget.MyPagerTabStrip;

import com.ch.base.LocalBroadcastHelper;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class GroupMomentActivity extends AppBaseActivity implements View.OnClickListener,Refreshable {
    MyPagerTabStrip tabStrip;
    ViewPager viewPager;
    private PersonalPagerAdapter pagerAdapter;
    private ImageView postButton;
    private SCoterieVO coterie;
    /**
     * Starts empty, so the pager has no pages until the config arrives; the callback then replaces
     * the reference instead of adding to it.
     */
    private ArrayList<SCoterieVO> coteries = new ArrayList<>();
    /**
     * Sets no SHOW_RIGHT extra, so showRight keeps its default of true and the follow button is
     * shown.
     */
    public static void start(Activity context, SCoterieVO coterieVO){
        Intent intent = new Intent(context, GroupMomentActivity.class);
        intent.putExtra("SCOTERIE_VO", coterieVO);
        context.startActivity(intent);
    }

    /**
     * SHOW_RIGHT false hides the title-bar follow button and makes openPost pass a null circle to
     * the post flow.
     */
    public static void startWithoutRight(Activity context,SCoterieVO coterieVO){
        Intent intent = new Intent(context,GroupMomentActivity.class);
        intent.putExtra("SCOTERIE_VO",coterieVO);
        intent.putExtra("SHOW_RIGHT",false);
        context.startActivity(intent);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_group_moment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        tabStrip = (MyPagerTabStrip)findViewById(R.id.pt_group_moment_tab);
        viewPager = (ViewPager)findViewById(R.id.vp_group_moment_content);
        postButton = (ImageView)findViewById(R.id.iv_group_moment_post);

        // The adapter starts with the same empty list; setCoteries later gives it the filled one.
        pagerAdapter = new PersonalPagerAdapter(getSupportFragmentManager(),coteries);


        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        //游标
        tabStrip.setIndicatorColor(Color.parseColor("#FF5856D6"));
        //背景颜色
        tabStrip.setBackgroundColor(Color.parseColor("#FFFFFFFF"));

        //选中颜色
        tabStrip.setSelectedTextColor(Color.parseColor("#FF5856D6"));
        //未选中颜色
        tabStrip.setTextColor(Color.parseColor("#FF474766"));
        //字体大小
        tabStrip.setTextSizeSp(15);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only records the selected position; switching pages by swiping does not trigger
                // a refresh.
                pageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabStrip.setTabClickListener(new MyPagerTabStrip.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                pageIndex = position;
                // onRefresh acts on whichever fragment setPrimaryItem last recorded.
                onRefresh();
            }

            @Override
            public void onTabDoubleTap(int position) {
            }
        });
    }

    @Override
    protected void initListener() {
        postButton.setOnClickListener(this);
        // The touch listener consumes every event, so onClick runs only when LongPressListener
        // calls performClick after a short press.
        postButton.setOnTouchListener(new LongPressListener());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The activity must be launched with this extra, because coterie.name and coterie.id are
        // used without a check.
        coterie  = (SCoterieVO) getIntent().getSerializableExtra("SCOTERIE_VO");
        // Without the extra, showRight keeps its field default of true.
        if(getIntent().hasExtra("SHOW_RIGHT")){
            showRight = getIntent().getBooleanExtra("SHOW_RIGHT",true);
        }
        mSDKTitleBar.setTitle(coterie.name);
        mSDKTitleBar.setTitleColor(Color.parseColor("#474766"));
        // Matched by hideProgress in loadJoinState's onFinish, which runs on success and on error.
        showProgress();
        loadJoinState(false);
        // Builds one tab per momentAreaFilters entry, with the entry's value as the id and its key
        // as the tab title. For example, two filters give two tabs, and getItem maps each id
        // through EnumMomentAreaSelector.getEnum. onEmpty leaves the pager with no pages.
        ConfigCenter.getController2().getConfig(new ConfigCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO result) {
                ArrayList<SCoterieVO> coterieVOArrayList = new ArrayList<>();
                for(int i =0;i<result.momentAreaFilters.size();i++){
                    SCoterieVO coterieVO = new SCoterieVO();
                    coterieVO.id = result.momentAreaFilters.get(i).value;
                    coterieVO.name = result.momentAreaFilters.get(i).key;
                    coterieVOArrayList.add(coterieVO);
                }
                coteries = coterieVOArrayList;
                pagerAdapter.setCoteries(coteries);
            }

            @Override
            public void onEmpty() {

            }
        });
    }

    public void onLoadDone() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_group_moment_post:
                // A plain tap opens posting with longPress false.
                openPost(false);
                break;
            default:
                break;
        }
    }

    /**
     * Stays false until the first check returns, so a right-button tap before that sends
     * join=true.
     */
    boolean isJoined = false;
    boolean showRight = true;
    /**
     * Asks the server whether the user is in this circle and updates the right label.
     * sendBroadcast is false for the first load and true when EDIT_MY_GROUP arrives, so only a
     * later change is passed on as UPDATE_ON_GROUP.
     */
    private void loadJoinState(boolean sendBroadcast) {
        MomentComponent.getMomentController().checkCoterieIsIn(coterie.id, new ApiCallback<GetCoterieIsInResult>() {
            @Override
            public void onSuccess2(GetCoterieIsInResult result) {
                super.onSuccess2(result);
                isJoined = result.result;
                if(showRight){
                    mSDKTitleBar.setRightVisibility(View.VISIBLE);
                    if(isJoined)
                        mSDKTitleBar.setRightLabel("取消关注",null, 1);
                    else
                        mSDKTitleBar.setRightLabel("关注圈子",null,1);
                }else{
                    mSDKTitleBar.setRightVisibility(View.GONE);
                }
                // The text colour is applied whether the button is visible or not.
                mSDKTitleBar.setRightTextColor(Color.parseColor("#5856D6"));
                if(sendBroadcast) {
                    Intent intent = new Intent(Constants.BroadcastActions.UPDATE_ON_GROUP);
                    // The extra uses the action string as its key and carries the new join state
                    // as a boolean.
                    intent.putExtra(Constants.BroadcastActions.UPDATE_ON_GROUP,isJoined);
                    LocalBroadcastHelper.sendIntent(intent);
                }
            }

            @Override
            public void onError(ApiResponse response) {
                super.onError(response);
                ToastUtils.showShort(response.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        });
    }

    /**
     * Sends the opposite of the current isJoined. isJoined is flipped only in onSuccess2, so a
     * failed request leaves the flag and the label as they were. For example, with isJoined true
     * the request sends join=false; on success isJoined becomes false and the label switches back
     * to the join text.
     */
    @Override
    public final void onRightClicked(){
        super.onRightClicked();
        showProgress();
        MomentComponent.getMomentController();
        PutCoterieJoinParam param = new PutCoterieJoinParam();
        param.coterieId = coterie.id;
        param.join = !isJoined;
        MomentComponent.getMomentManager();
        ApiProxyFactory.create(MomentApi.class).joinCoterie(param, new ApiCallback<CommonResult>() {
            @Override
            public void onSuccess2(CommonResult result) {
                super.onSuccess2(result);
                if(isJoined) {
                    isJoined = false;
                    ToastUtils.showShort("已取消关注圈子");
                }else {
                    isJoined = true;
                    ToastUtils.showShort("成功关注圈子");
                }
                if(showRight) {
                    mSDKTitleBar.setRightVisibility(View.VISIBLE);
                    if (isJoined)
                        mSDKTitleBar.setRightLabel("取消关注", null, 1);
                    else
                        mSDKTitleBar.setRightLabel("关注圈子", null, 1);
                }else{
                    mSDKTitleBar.setRightVisibility(View.GONE);
                }
                // Because provideBroadcastActions lists this action, onReceiveBroadcast here also
                // receives it and calls loadJoinState(true). That checks the state with the server
                // again and sends UPDATE_ON_GROUP.
                LocalBroadcastHelper.sendAction(Constants.BroadcastActions.EDIT_MY_GROUP);
            }

            @Override
            public void onError(ApiResponse response) {
                super.onError(response);
                ToastUtils.showShort(response.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        });
    }

    @Override
    protected String[] provideBroadcastActions() {
        return new String[]{Constants.BroadcastActions.EDIT_MY_GROUP};
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        // Matches the action name without regard to case; any other action goes to the base class.
        if(Constants.BroadcastActions.EDIT_MY_GROUP.equalsIgnoreCase(action)){
            loadJoinState(true);
        }else{
            super.onReceiveBroadcast(action, intent);
        }
    }

    /**
     * Pages and titles come from the adapter's own coteries reference, which setCoteries replaces.
     */
    public class PersonalPagerAdapter extends FragmentStatePagerAdapter{
        private ArrayList<SCoterieVO> coteries = new ArrayList<>();
        public PersonalPagerAdapter(FragmentManager fm, ArrayList<SCoterieVO> coterieVOArrayList){
            super(fm);
            this.coteries = coterieVOArrayList;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return coteries.get(position).name;
        }

        @Override
        public int getCount() {
            return coteries.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Every page lists ALL moments, limited to the area chosen by that tab's id. Each page
            // also gets the activity's circle and the isJoined value at creation time, so a page
            // built before the join check returns gets false.
            MomentListFragmentParam momentListFragmentParam = new MomentListFragmentParam(EnumMomentLimitSelector.ALL,EnumMomentAreaSelector.getEnum(coteries.get(position).id));
            momentListFragmentParam.coterie = coterie;
            momentListFragmentParam.hasCoterie = true;
            momentListFragmentParam.fromGroup = true;
            momentListFragmentParam.isOnGroup = isJoined;
            return MomentListFragment.newInstance(momentListFragmentParam);
        }
    @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the page in front for getCurrentFragment and onRefresh.
            currentFragment = (Fragment) object;
            super.setPrimaryItem(container, position, currentFragment);
        }

        private boolean notifying;
        private Fragment currentFragment;

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // While notifyDataSetChanged runs, each page reports POSITION_NONE. ViewPager then
            // drops the existing fragments and rebuilds them for the new list, instead of keeping
            // pages built for the old one.
            if (notifying) {
                return PagerAdapter.POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }

        @Override
        public void notifyDataSetChanged() {
            notifying = true;
            super.notifyDataSetChanged();
            // Cleared right after, so ordinary position queries fall back to the base behaviour.
            notifying = false;
        }

        public void setCoteries(ArrayList<SCoterieVO> coteries){
            this.coteries = coteries;
            this.notifyDataSetChanged();
            // The tabs are filled after the adapter is notified, so populateTabs reads the new
            // count and titles.
            tabStrip.populateTabs();
        }
    }
    int pageIndex;
    @Override
    public void onRefresh() {
        // Does nothing if no fragment has been recorded yet or the current one is not Refreshable.
        // Otherwise it marks the page visible before asking it to refresh.
        if(pagerAdapter.getCurrentFragment() instanceof Refreshable){
            pagerAdapter.getCurrentFragment().setUserVisibleHint(true);
            ((Refreshable) pagerAdapter.getCurrentFragment()).onRefresh();
        }
    }


    /**
     * Long press (held 500 ms) opens the post screen with longPress=true and a 50 ms vibration. A
     * shorter press becomes an ordinary click. ACTION_DOWN, ACTION_UP and ACTION_CANCEL are
     * handled; other actions change no state.
     */
    final class LongPressListener implements View.OnTouchListener {

        boolean pressed = false;
        long downTime;
        /**
         * Also the threshold that ACTION_UP uses to tell a click from a hold.
         */
        final int longPressMillis = 500;

        /**
         * Holds the pending timer so a new ACTION_DOWN can cancel it.
         */
        Disposable disposable;

        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressed = true;
                    downTime = System.currentTimeMillis();
                    // Cancels a timer left from an earlier press, so at most one long-press timer
                    // is pending.
                    if (disposable != null) {
                        disposable.dispose();
                        //取消任务
                    }
                    Observable.timer(longPressMillis, TimeUnit.MILLISECONDS)
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(Disposable disposable) throws Exception {
                                    // The disposable is stored on subscribe, so it can be
                                    // cancelled before the timer fires.
                                    GroupMomentActivity.LongPressListener.this.disposable = disposable;
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    // ACTION_UP and ACTION_CANCEL only clear pressed and leave the
                                    // timer running; this check makes an early release do nothing
                                    // when the timer fires.
                                    if (GroupMomentActivity.LongPressListener.this.pressed) {
                                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                        if (vibrator != null) {
                                            vibrator.vibrate(50);
                                        }
                                        openPost(true);
                                    }

                                }
                            });
                    break;
                case MotionEvent.ACTION_UP:
                    pressed = false;
                    // A release before 500 ms counts as a click. For example, down at t and up at
                    // t+300 calls performClick and then openPost(false). Up at t+600 comes after
                    // the timer has already opened the post screen, so no click fires, and exactly
                    // 500 ms also gives no click.
                    if (System.currentTimeMillis() - downTime < longPressMillis) {
                        v.performClick();
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                    pressed = false;
                    break;
            }
            // Consuming every event, including moves, keeps the button from handling the press
            // itself.
            return true;
        }
    }

    /**
     * When showRight is false, the post is not tied to this circle, so the flow gets null for the
     * circle.
     */
    private void openPost(boolean longPress){
        if(showRight) {
            MomentComponent.getMomentFlow().checkPostPermission(this, coterie, new ArrayList<MomentPic>(), longPress);
        }else{
            MomentComponent.getMomentFlow().checkPostPermission(this, null, new ArrayList<MomentPic>(), longPress);
        }
    }

}
