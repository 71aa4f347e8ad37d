package com.netease.nim.uikit.impl;

import android.content.Context;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.api.model.contact.ContactProvider;
import com.netease.nim.uikit.api.model.location.LocationProvider;
import com.netease.nim.uikit.api.model.recent.RecentCustomization;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.api.model.team.TeamProvider;
import com.netease.nim.uikit.api.model.user.IUserInfoProvider;
import com.netease.nim.uikit.app.SugarAppProvider;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderFactory;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.impl.customization.DefaultRecentCustomization;
import com.netease.nim.uikit.impl.provider.DefaultContactProvider;
import com.netease.nim.uikit.impl.provider.DefaultSugarAppProvider;
import com.netease.nim.uikit.impl.provider.DefaultTeamProvider;
import com.netease.nim.uikit.impl.provider.DefaultUserInfoProvider;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import java.util.ArrayList;

/** The UI kit's state: the logged-in account, options, the app's providers and customizations. */
public final class NimUIKitImpl {
    private static Context context;
    private static String account;
    private static UIKitOptions options = new UIKitOptions();
    private static IUserInfoProvider userInfoProvider = new DefaultUserInfoProvider();
    private static ContactProvider contactProvider = new DefaultContactProvider();
    private static TeamProvider teamProvider = new DefaultTeamProvider();
    private static SugarAppProvider sugarAppProvider;
    private static RecentCustomization recentCustomization = new DefaultRecentCustomization();
    private static LocationProvider locationProvider;
    private static SessionEventListener sessionListener;
    private static SessionCustomization commonP2PSessionCustomization;
    private static SessionCustomization commonTeamSessionCustomization;

    public static void init(Context ctx, UIKitOptions uiKitOptions, IUserInfoProvider userInfo, ContactProvider contact) {
        context = ctx.getApplicationContext();
        if (uiKitOptions != null) options = uiKitOptions;
        if (userInfo != null) userInfoProvider = userInfo;
        if (contact != null) contactProvider = contact;
        ScreenUtil.init(context);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Logs the account in to IM; on success the kit takes it as the current account and the app loads its greetings
     * and team cards (initTeamCache), after which the chat lists reload (BC_ALL_INIT).
     */
    public static AbortableFuture<LoginInfo> login(LoginInfo loginInfo, final RequestCallback<LoginInfo> callback) {
        AbortableFuture<LoginInfo> future = NIMClient.getService(AuthService.class).login(loginInfo);
        future.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo info) {
                setAccount(info.getAccount());
                getSugarAppProvider().initTeamCache(new ArrayList<>(), data -> {});
                if (callback != null) callback.onSuccess(info);
            }

            @Override
            public void onFailed(int code) {
                if (callback != null) callback.onFailed(code);
            }

            @Override
            public void onException(Throwable exception) {
                if (callback != null) callback.onException(exception);
            }
        });
        return future;
    }

    public static void setAccount(String acc) {
        account = acc;
    }

    public static String getAccount() {
        return account;
    }

    public static UIKitOptions getOptions() {
        return options;
    }

    public static IUserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static ContactProvider getContactProvider() {
        return contactProvider;
    }

    public static TeamProvider getTeamProvider() {
        return teamProvider;
    }

    /** The app's hooks into the chat screens; the kit's defaults until the app sets its own. */
    public static SugarAppProvider getSugarAppProvider() {
        if (sugarAppProvider == null) sugarAppProvider = new DefaultSugarAppProvider();
        return sugarAppProvider;
    }

    public static void setSugarAppProvider(SugarAppProvider provider) {
        sugarAppProvider = provider;
    }

    public static RecentCustomization getRecentCustomization() {
        return recentCustomization;
    }

    public static void setRecentCustomization(RecentCustomization customization) {
        recentCustomization = customization;
    }

    public static LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public static void setLocationProvider(LocationProvider provider) {
        locationProvider = provider;
    }

    public static SessionEventListener getSessionListener() {
        return sessionListener;
    }

    public static void setSessionListener(SessionEventListener listener) {
        sessionListener = listener;
    }

    public static SessionCustomization getCommonP2PSessionCustomization() {
        return commonP2PSessionCustomization;
    }

    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        commonP2PSessionCustomization = customization;
    }

    public static SessionCustomization getCommonTeamSessionCustomization() {
        return commonTeamSessionCustomization;
    }

    public static void setCommonTeamSessionCustomization(SessionCustomization customization) {
        commonTeamSessionCustomization = customization;
    }

    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        MsgViewHolderFactory.register(attach, viewHolder);
    }

    public static void registerTipMsgViewHolder(Class<? extends MsgViewHolderBase> viewHolder) {
        MsgViewHolderFactory.registerTipMsgViewHolder(viewHolder);
    }

    public static void startP2PSession(Context context, String account, int source) {
        startP2PSession(context, account, null, source);
    }

    public static void startP2PSession(Context context, String account, IMMessage anchor, int source) {
        P2PMessageActivity.start(context, account, anchor, source);
    }

    public static void startTeamSession(Context context, String tid, IMMessage anchor) {
        TeamMessageActivity.start(context, tid, anchor);
    }
}
