/*
 * Hosts the moments tab and chooses which child page fills its content frame. Once the views
 * exist, bindListeners loads the current user and then asks for the coterie setting. It attaches a
 * first-run setup page when the setting says the coterie still needs configuring, and the regular
 * content page otherwise; any failure along the way also leads to the regular page. A
 * COMPLETE_MOMENT broadcast later swaps in the regular page. Refresh, reselect,
 * location-permission and visibility calls are passed on to the current child when it supports
 * them.
 */
package club.brivoza.app.moment.ui.fragment;

import club.brivoza.app.moment.MomentComponent;
import com.ch.chui.custom.LoadingHelper;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import club.brivoza.app.R;
import club.brivoza.app.club.ui.callback.UserCallback;
import club.brivoza.app.common.Constants;
import club.brivoza.app.common.callback.Refreshable;
import club.brivoza.app.moment.model.result.SSettingCoterieVO;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.chui.ui.fragment.BaseFragment;

public class MomentMainFragment extends BaseFragment implements UserCallback, Refreshable {
    private FrameLayout contentLayout;
    /**
     * The child currently chosen for the content frame. It stays null until the first answer
     * arrives, which is why every forwarding method checks it.
     */
    Fragment contentFragment;
    /**
     * Holds the last location permission flag passed to onLocationPermission, despite its name, so
     * a newly created child can be given the flag again.
     */
    boolean userVisible = false;

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_moment_main;
    }

    @Override
    protected final String[] getReceiverActions() {
        return new String[]{Constants.BroadcastActions.COMPLETE_MOMENT};
    }

    @Override
    protected final void initView(View rootView) {
        this.contentLayout = (FrameLayout) rootView.findViewById(R.id.frame_moment_main_content);
    }

    @Override
    protected final void initData(View rootView, Bundle savedInstanceState) {
    }

    @Override
    protected final void bindListeners() {
        // Nothing is attached until the user's answer arrives. If loading the user fails, the
        // regular content page is attached.
        UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
            @Override
            public final void onSuccess2(BaseUserVO object) {
                super.onSuccess2(object);
                // once the user is known, pick the first-run setup or the regular content page
                MomentComponent.getMomentController().loadCoterieSetting(new ApiCallback<SSettingCoterieVO>() {
                    @Override
                    public final void onSuccess2(SSettingCoterieVO sSettingCoterieVO) {
                        super.onSuccess2(sSettingCoterieVO);
                        // A null setting counts as not needing configuration, so it also leads to
                        // the regular content page.
                        if (sSettingCoterieVO != null && sSettingCoterieVO.needConfigCoterie) {
                            contentFragment = FirstEnterMomentFragment.newInstance(sSettingCoterieVO);
                        } else {
                            contentFragment = MomentContentMainFragment.newInstance();
                        }
                    }

                    @Override
                    public final void onError(ApiResponse apiResponse) {
                        super.onError(apiResponse);
                        contentFragment = MomentContentMainFragment.newInstance();
                    }

                    @Override
                    public final void onFinish() {
                        super.onFinish();
                        // This runs after either branch above, so contentFragment is already set
                        // when the transaction below uses it.
                        LoadingHelper.getInstance().dismiss(getActivity());
                        // A tab left before the answer has no child manager to attach to.
                        if (!isAdded()) {
                            return;
                        }
                        // commitNowAllowingStateLoss attaches the child synchronously and does not
                        // throw if the state has already been saved.
                        MomentMainFragment.this.getChildFragmentManager().beginTransaction().replace(R.id.frame_moment_main_content, contentFragment).commitNowAllowingStateLoss();
                    }
                });
            }

            @Override
            public final void onError(ApiResponse apiResponse) {
                super.onError(apiResponse);
                // Without the user the setting is not asked for: as on the setting's error, the
                // regular content page (which loads the user itself) is attached.
                contentFragment = MomentContentMainFragment.newInstance();
                if (isAdded()) {
                    getChildFragmentManager().beginTransaction().replace(R.id.frame_moment_main_content, contentFragment).commitNowAllowingStateLoss();
                }
            }

            @Override
            public final void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    protected final void onReceiveBroadcast(String action, Intent intent) {
        if (Constants.BroadcastActions.COMPLETE_MOMENT.equalsIgnoreCase(action)) {
            // The setup page is replaced once the broadcast reports it complete. The stored
            // permission flag is forwarded to the new child before the transaction attaches it.
            this.contentFragment = MomentContentMainFragment.newInstance();
            onLocationPermission(this.userVisible);
            getChildFragmentManager().beginTransaction().replace(R.id.frame_moment_main_content, contentFragment).commitNowAllowingStateLoss();
            return;
        }
        super.onReceiveBroadcast(action, intent);
    }

    @Override
    public void onRefresh() {
        // instanceof is false for null, so calls arriving before any child exists do nothing.
        if (this.contentFragment instanceof Refreshable) {
            ((Refreshable) this.contentFragment).onRefresh();
        }
    }

    @Override
    public final void onReselected() {
        if (this.contentFragment instanceof Refreshable) {
            ((Refreshable) this.contentFragment).onReselected();
        }
    }

    @Override
    public final void onUserLoaded(BaseUserVO user) {
    }

    @Override
    public final void onLocationPermission(boolean isPermited) {
        this.userVisible = isPermited;
        if (this.contentFragment instanceof UserCallback) {
            ((UserCallback) this.contentFragment).onLocationPermission(isPermited);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a true hint is forwarded; becoming hidden is not passed on to the child.
        if (isVisibleToUser) {
            if (this.contentFragment != null) {
                this.contentFragment.setUserVisibleHint(isVisibleToUser);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The arguments bundle is empty, so the fragment needs no input to start.
     */
    public static MomentMainFragment newInstance() {
        MomentMainFragment fragment = new MomentMainFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }
}
