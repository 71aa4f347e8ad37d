/*
 * Shows a first-run guide of three swipeable images, then sends the user to the home flow if a
 * session is logged in, or to the login-and-register guide if not. initView first compares the
 * previously stored build number with a threshold and may clear a saved tab selection. It then
 * stores the current build, starts user and config loads, builds the pages, and wires the
 * page-change and swipe listeners. initListener wires the skip and enter buttons. Every exit path
 * goes through goToMainOrLogin, which also finishes this activity: the skip button, the enter
 * button, a tap on the last image, or a long left swipe on the last page.
 */
package club.brivoza.app.ui.activity;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import club.brivoza.app.R;
import club.brivoza.app.club.ClubHost;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.config.ConfigComponent;
import club.brivoza.app.config.ResultCallback;
import club.brivoza.app.config.model.entity.SConfigVO;
import club.brivoza.app.session.SessionComponent;
import club.brivoza.app.ui.areacode.ViewListPagerAdapter;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.utils.PreferenceUtils;

import com.ch.base.BaseConfig;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.AppUtils;
import com.ch.chui.ui.activity.BaseActivity;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {
    /**
     * Holds the ImageView pages in the order they are added; only the last page gets a
     * tap-to-enter listener.
     */
    ViewListPagerAdapter adapter = new ViewListPagerAdapter();
    ArrayList<Integer> imageResIds = new ArrayList<>();
    ViewPager viewPager;
    /**
     * Index of the selected page; onPageSelected sets it and the touch listener reads it, so that
     * swipe-to-enter works only on the last page.
     */
    int currentPage;
    /**
     * Indicator dots. selectPoint indexes its children by page number, so the layout needs at
     * least one child per image.
     */
    LinearLayout pointLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_guide;
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        // Read before the current build number is stored below, so this is the value from an
        // earlier launch; the empty default means none was recorded.
        String versionCode = (String) PreferenceUtils.getValue("SPKeys_SP_APP_VERSION", "");

        if (!TextUtils.isEmpty(versionCode)) {
            int preBuildNumber = Integer.parseInt(versionCode);
            int minForceBuildNumber = 71;
            // For example, a stored "70" is below 71 and deletes the saved tab, while "71" keeps
            // it unless the build is a debug build.
            if (preBuildNumber < minForceBuildNumber || BaseConfig.isDebug) {
                Hawk.delete("SPKeys_LAST_SELECT_TAB");
            }
        }

        // Only a logged-in session reloads the current user; the callback just passes the result
        // on to ApiCallback's own onSuccess.
        if (SessionComponent.getSessionManager().isLoggedIn()) {
            UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {

                @Override
                public void onSuccess(BaseUserVO data) {
                    handleUser(data);
                }

                public void handleUser(BaseUserVO data) {
                    super.onSuccess(data);
                }
            });

        }

        // Both callbacks are empty, so neither the fetched config nor a failure changes anything
        // on this screen.
        ConfigComponent.getConfigController().fetchConfig(new club.brivoza.app.config.ResultCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO sConfigVO) {

            }

            @Override
            public void onFailed() {

            }
        });


        // Stores the current build and version name, so the next launch compares against this
        // build.
        PreferenceUtils.putValue("SPKeys_SP_APP_VERSION", LocationConfig.buildNumber);
        PreferenceUtils.putValue("SP_APP_VERSION_NAME", LocationConfig.appVersion);
        pointLayout = findViewById(R.id.vp_point);
        // Picks one of two sets of three images depending on AppUtils.isFullScreen; both branches
        // add exactly three entries.
        if (AppUtils.isFullScreen()){
            imageResIds.add(R.drawable.img_welcome_x_1);
            imageResIds.add(R.drawable.img_welcome_x_2);
            imageResIds.add(R.drawable.img_welcome_x_3);

        }else {
            imageResIds.add(R.drawable.img_welcome1);
            imageResIds.add(R.drawable.img_welcome2);
            imageResIds.add(R.drawable.img_welcome3);

        }
        // One shared params object makes every page fill the pager.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < imageResIds.size(); i++) {
            ImageView image = new ImageView(getActivity());
            // 添加到ViewPager内部
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(layoutParams);
            image.setImageResource(imageResIds.get(i));
            // Only the last page gets the tap listener, which routes to onEnterClicked.
            if (i == imageResIds.size() - 1) {
                image.setOnClickListener(new GuideEnterClickListener(this));
            }

            adapter.addView(image);
        }

        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                selectPoint(position);

                // The enter button is VISIBLE only on the last page and GONE elsewhere; VdsAgent
                // is told of each visibility change.
                if (position == adapter.getCount() - 1) {
                    View enterButton = mRootView.findViewById(R.id.btn_enter);
                    enterButton.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(enterButton, View.VISIBLE);
                } else {
                    View enterButton = mRootView.findViewById(R.id.btn_enter);
                    enterButton.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(enterButton, View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //  在第一个点的位置更新小圆点的背景为高亮
        pointLayout.getChildAt(0).setSelected(true);

        // Watches for a leftward swipe on the last page. It returns false at the end, so the pager
        // still receives every event and scrolls as usual.
        viewPager.setOnTouchListener(new View.OnTouchListener() {


            float downX;
            float downY;
            float upX;
            float upY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();

                        break;
                    case MotionEvent.ACTION_UP: {
                        upX = event.getX();
                        upY = event.getY();

                        // Screen width in px sets the threshold. With width 1080 it is 270
                        // (integer division by 4): a swipe from downX 900 to upX 600 (300 px)
                        // enters, but 900 to 700 (200 px) does not.
                        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                        Point outSize = new Point();
                        wm.getDefaultDisplay().getSize(outSize);
                        int screenWidth = outSize.x;
                        // On earlier pages this listener only records coordinates and does nothing
                        // else.
                        if (currentPage == imageResIds.size() - 1) {
                            if ((downX - upX) > 0 && (downX - upX) >= (screenWidth / 4)) {
                                goToMainOrLogin();
                            }
                        }
                    }
                    break;

                }
                return false;
            }

        });
    }

    /**
     * Called by GuideEnterClickListener when the last image is tapped.
     */
    final void onEnterClicked(View v) {
        goToMainOrLogin();
    }


    @Override
    protected void initListener() {

        // The skip button leaves the guide from any page.
        mRootView.findViewById(R.id.btn_guide_jump).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                goToMainOrLogin();
            }
        });

        // The enter button is shown only on the last page, and it leaves the same way.
        mRootView.findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                goToMainOrLogin();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }


    /**
     * Selects only the dot at position. It loops up to the image count, not the dot count.
     */
    private void selectPoint(int position) {
        for (int i = 0; i < imageResIds.size(); i++) {
            if (i == position) {
                pointLayout.getChildAt(i).setSelected(true);
            } else {
                pointLayout.getChildAt(i).setSelected(false);
            }
        }
    }

    /**
     * finish() runs after the next screen is started, so Back does not return to the guide.
     */
    private void goToMainOrLogin() {
        if (SessionComponent.getSessionManager().isLoggedIn()) {
            ClubHost.currentFlow().startHome(getActivity());
        } else {
            LoginAndRegGuideActivity.Companion.start(getActivity());
        }
        finish();
    }

    @Override
    protected void initImmersionBar() {
        // Full screen with system bars hidden while the guide images show.
        ImmersionBar.with(this)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
    }
}
