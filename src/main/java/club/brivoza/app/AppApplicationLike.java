/*
 * Boots the app as its Application class and holds process-wide state that screens and callbacks
 * read. onCreate runs in a fixed order. In every process it sets build and device metadata, the
 * network layer, crash reporting, the web view, analytics, push, the album picker and the IM SDK.
 * Only in the main process does it add audio playback, image caching, the IM UI kit, AV chat,
 * notification settings, a message filter and the message and screenshot observers. A lifecycle
 * callback counts started activities to track foreground and background, stops shared audio on
 * navigation and brings back an AV call. The class also handles 401 API errors and chat menu
 * actions such as report, pin, block, leaving an alias session and creating a team.
 */
package club.brivoza.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import club.brivoza.app.base.AlbumImageLoader;
import club.brivoza.app.base.net.LoginExpiredHandler;
import club.brivoza.app.base.net.NetErrorReporter;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.common.ui.activity.JumpDistributeActivity;
import club.brivoza.app.common.webview.AppWebViewClient;
import club.brivoza.app.moment.MomentComponent;
import club.brivoza.app.moment.ui.activity.MomentCommentActivity;
import club.brivoza.app.moment.ui.activity.MomentDetailActivity;
import club.brivoza.app.moment.ui.activity.MomentPhotoActivity;
import club.brivoza.app.moment.ui.activity.ShowAliasDialogActivity;
import club.brivoza.app.moment.ui.activity.TopicMomentActivity;
import club.brivoza.app.moment.ui.activity.UseAliasDialogActivity;
import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.nim.NimRequestApi;
import club.brivoza.app.nim.NimSessionFlow;
import club.brivoza.app.nim.provider.AliasContactProvider;
import club.brivoza.app.nim.provider.MessageNameProvider;
import club.brivoza.app.nim.provider.NimSugarAppProvider;
import club.brivoza.app.nim.account.AccountSession;
import club.brivoza.app.nim.observer.IncomingMessageObserver;
import club.brivoza.app.push.IMEntranceActivity;
import club.brivoza.app.push.PushRegisterNotification;
import club.brivoza.app.push.PushUtils;
import club.brivoza.app.session.SessionComponent;
import club.brivoza.app.ui.activity.ShareScreenshotsActivity;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.utils.AppDirs;
import club.brivoza.app.utils.DeviceInfoCollector;
import club.brivoza.app.utils.SystemInfo;
import club.brivoza.app.utils.audio.AudioPlayer;

import com.aliyun.security.yunceng.android.sdk.YunCeng;
import com.androidyuan.aesjni.AESEncrypt;
import com.ch.base.BaseApplication;
import com.ch.base.BaseConfig;
import com.ch.base.LocalBroadcasts;
import com.ch.base.log.LogInitializer;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiConfig;
import com.ch.base.net.ApiErrorHandler;
import com.ch.base.net.NetApiUtil;
import com.ch.base.net.NetManager;
import com.ch.base.net.RequesterNetApi;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.bugly.CrashReporter;
import com.ch.chui.custom.LoadingHelper;
import com.ch.chui.dialog.DialogUtils;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.ch.chui.screenshot.ScreenShotManager;
import com.ch.chui.screenshot.ScreenshotObserver;
import com.ch.okhttp.OkHttpCallback;
import com.ch.webview.WebHelper;
import com.danikula.videocache.HttpProxyCacheServer;
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.gtouch.GrowingTouch;
import com.growingio.android.sdk.gtouch.config.GTouchConfig;
import com.growingio.android.sdk.gtouch.listener.EventPopupListener;
import com.liulishuo.okdownload.OkDownload;
import com.obvatra.nim.DemoCache;
import com.obvatra.nim.UserPreferences;
import com.obvatra.nim.app.NimCreator;
import com.obvatra.nim.app.customization.SugarRecentCustomization;
import com.obvatra.nim.session.NimDemoLocationProvider;
import com.obvatra.nim.session.SessionHelper;
import com.mcxiaoke.packer.helper.PackerNg;
import com.mob.tools.MobUIShell;
import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.avchatkit.activity.AVChatActivity;
import com.netease.nim.avchatkit.config.AVChatOptions;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.app.model.EnumUserGender;
import com.netease.nim.uikit.app.model.GroupItemVO;
import com.netease.nim.uikit.app.model.SGTeamUserItem;
import com.netease.nim.uikit.business.contact.core.query.PinYin;
import com.netease.nim.uikit.business.session.activity.BaseMessageActivity;
import com.netease.nim.uikit.common.ui.popupmenu.PopupMenuItem;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.IMMessageFilter;
import com.netease.nimlib.sdk.team.model.Team;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.hawk.Hawk;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The API layer calls handleError for codes 401 and 10001 once initApiConfig has registered this
 * object. SessionHelper.init in initUIKit routes the chat popup-menu actions to the callback
 * methods below.
 */
public class AppApplicationLike extends BaseApplication implements ApiErrorHandler,
        SessionHelper.ISessionHelperCallback {
    /**
     * mAppState holds one of these three values, and onCreate resets it to APP_STATE_NONE at each
     * process start.
     */
    public static final int APP_STATE_NONE = 0;
    public static final int APP_STATE_IS_LAUNCHER = 1;
    public static final int APP_STATE_IS_RUNNING = 2;
    public static int mAppState = APP_STATE_NONE;
    /**
     * Always the activity resumed most recently. handleError, createTeamFromP2P, the screenshot
     * share and the audio rules in onActivityResumed all read it.
     */
    public static Activity lastActivity;
    /**
     * When the app comes to the foreground, isNeedShowAVChat makes onActivityStarted call
     * AVChatKit.lanchAVChat.
     */
    public static boolean isNeedShowAVChat = false;
    /**
     * Set true when AVChatActivity resumes, and false when MainTabActivity or AVChatActivity is
     * destroyed.
     */
    public static boolean isAVChatOnResume = false;
    /**
     * When the app comes to the foreground, this makes onActivityStarted bring AVChatActivity back
     * through a PendingIntent.
     */
    public static boolean isShowAVChat = false;
    /**
     * True while at least one activity is started, as tracked by the lifecycle counter in
     * onCreate.
     */
    public static boolean isRunTop = false;
    private static Handler handler;
    /**
     * The one player shared by the static audio helpers below. It is created only in the main
     * process, so elsewhere it stays null and those helpers do nothing.
     */
    public static AudioPlayer playAudioUtil;
    public static IWXAPI wxapi;

    public static boolean showCertNotify = false;

    /**
     * A handler on the main thread, for work posted from callbacks.
     */
    public static synchronized Handler getHandler() {
        // The class-level lock makes sure the main-thread Handler is built only once, even when
        // the first calls come from different threads.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private BaseApplication getApplication() {
        return this;
    }

    /**
     * Created only in the main process. onActivityStarted hides it when the app comes to the
     * foreground.
     */
    PushRegisterNotification notifier;

    /**
     * Built lazily by getProxy on its first call and reused after that.
     */
    private HttpProxyCacheServer proxy;

    /**
     * Builds the IM notification text. A team session with alias info shows the other member's
     * show name, a plain team shows 有人 ("someone"), and a P2P chat shows the memo saved for the
     * nick. Each branch also sends a local broadcast naming the kind of message.
     */
    private MessageNotifierCustomization messageNotifierCustomization = new MessageNotifierCustomization() {
        @Override
        public String makeNotifyContent(String nick, IMMessage message) {
            // A null message yields null text and sends no broadcast.
            if (message == null) {
                return null;
            }

            String contentString;
            if (message.getSessionType() == SessionTypeEnum.Team) {
                // A non-null GroupItemVO marks the team as an alias (mask) session, and its other
                // user is the person to name.
                GroupItemVO alias = NimUIKit.getSugarAppProvider().getVestInfo(message.getSessionId());
                if (alias != null) {
                    contentString = alias.getOtherUser(NimUIKit.getAccount()).getShowName();
                    LocalBroadcasts.sendAction("Broadcast_MESSAGE_NEW_IM_MASK");
                } else {
                    contentString = "有人";
                    LocalBroadcasts.sendAction("Broadcast_MESSAGE_NEW_IM_TEAM");
                }
            } else {
                LocalBroadcasts.sendAction("Broadcast_MESSAGE_NEW_IM_P2P");
                contentString = UserModule.sharedController().getMemo(nick);
            }

            // This broadcast is sent for every non-null message, on top of the kind-specific one
            // above.
            LocalBroadcasts.sendAction("Broadcast_MESSAGE_IM_PUSH");
            // An empty name falls back to the nick. For example, if getMemo returns "" for nick
            // "abc", the text reads "abc 给你发了一条消息".
            return String.format("%1$s 给你发了一条消息", !TextUtils.isEmpty(contentString) ? contentString : nick);
        }

        @Override
        public String makeTicker(String nick, IMMessage message) {
            if (message == null) {
                return null;
            }
            String contentString;
            if (message.getSessionType() == SessionTypeEnum.Team) {
                GroupItemVO alias = NimUIKit.getSugarAppProvider().getVestInfo(message.getSessionId());
                if (alias != null) {
                    LocalBroadcasts.sendAction("Broadcast_MESSAGE_NEW_IM_MASK");
                    contentString = alias.getOtherUser(NimUIKit.getAccount()).getShowName();
                } else {
                    LocalBroadcasts.sendAction("Broadcast_MESSAGE_NEW_IM_TEAM");
                    contentString = "有人";
                }
            } else {
                LocalBroadcasts.sendAction("Broadcast_MESSAGE_NEW_IM_P2P");
                contentString = UserModule.sharedController().getMemo(nick);
            }

            LocalBroadcasts.sendAction("Broadcast_MESSAGE_IM_PUSH");
            return String.format("%1$s 给你发了一条消息", !TextUtils.isEmpty(contentString) ? contentString : nick);
        }

        @Override
        public String makeRevokeMsgTip(String s, IMMessage imMessage) {
            return null;
        }
    };

    /**
     * If it is set and not yet disposed, onActivityStarted disposes it when the app returns to the
     * foreground.
     */
    private io.reactivex.observers.DisposableObserver notifierObserver;

    @Override
    public void onCreate() {
        super.onCreate();
        com.previewlibrary.ZoomMediaLoader.getInstance().init(new com.previewlibrary.GlideMediaLoader());
        // Forced off first. initData turns it back on for the apptest and appdev channels, so
        // GrowingTouch's debug flag below follows the channel.
        BaseConfig.isDebug = false;
        AppApplicationLike.mAppState = APP_STATE_NONE;
        // Installs the download engine singleton before any download code asks for it.
        OkDownload.setSingletonInstance(new OkDownload.Builder(getApplicationContext()).build());
        setApplication(getApplication());
        // Hawk must be ready before initUIKit reads SP_MSG_ENTER_SEND from it.
        Hawk.init(getApplication()).build();
        // Must run first among the init steps, because it sets LocationConfig.channel.
        // initApiConfig reads the channel to pick a host, and initBugly and GrowingIO below read
        // it too.
        initData();
        initWeChat();
        initApiConfig();
        initBugly();
        initX5WebView();
        GrowingIO.startWithConfiguration(this, new Configuration()
                .trackAllFragments()
                .setTestMode(false)
                .setDebugMode(false)
                .setChannel(LocationConfig.channel));
        // Event popups are turned off while push stays on. The popup timeout is 15000 ms, which is
        // 15 seconds.
        GrowingTouch.startWithConfig(this, new GTouchConfig()
                .setEventPopupShowTimeout(15000)
                .setEventPopupEnable(false)
                .setPushEnable(true)
                .setDebugEnable(BaseConfig.isDebug)
                .setEventPopupListener(new EventPopupListener() {
                    @Override
                    public void onLoadSuccess(String eventName, String pagePath) {

                    }

                    @Override
                    public void onLoadFailed(String eventName, String pagePath, int errorCode, String errorMsg) {

                    }

                    @Override
                    public boolean onClicked(String eventName, String pagePath, String schemeUrl) {
                        // A non-empty scheme URL is handed to JumpDistributeActivity as intent
                        // data for routing. An empty one is ignored.
                        if (!TextUtils.isEmpty(schemeUrl)) {
                            Uri schemeUri = Uri.parse(schemeUrl);
                            Intent intent = new Intent(getAppContext(), JumpDistributeActivity.class);
                            intent.setData(schemeUri);
                            // The intent is started from the application context, so NEW_TASK is
                            // added below Android N.
                            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            getAppContext().startActivity(intent);
                        }
                        return false;
                    }

                    @Override
                    public void onCancel(String eventName, String pagePath) {

                    }

                    @Override
                    public void onTimeout(String eventName, String pagePath) {

                    }
                }));
        PushUtils.registPush(getAppContext());

        Album.initialize(AlbumConfig.newBuilder(getApplication())
                .setAlbumLoader(new AlbumImageLoader())
                .setLocale(Locale.CHINA)
                .build()
        );

        // The session flow and controller are set before NIMClient.init, so they exist when the
        // SDK first starts.
        DemoCache.setContext(getApplication());
        NimCreator.setFlow(new NimSessionFlow());
        NimCreator.setController(new NimRequestApi());
        // Runs before the main-process check, so the IM SDK is set up in every process. The login
        // info is null when no account or token is stored.
        NIMClient.init(getApplication(), getLoginInfo(), getOptions());
        // Everything inside this block sets up UI, audio and observers, and it runs only in the
        // app's main process.
        if (inMainProcess()) {
            notifier = new PushRegisterNotification(getAppContext());
            // Device info is collected on a plain background thread so it does not hold up
            // startup.
            new Thread(() -> DeviceInfoCollector.getInstance().init(getAppContext())).start();

            playAudioUtil = new AudioPlayer(this);

            // 在应用程序入口中配置ImageLoaderConfiguration
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .diskCacheSize(50 * 1024 * 1024)
                    .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(20 * 1024 * 1024))
                    .memoryCacheSize(20 * 1024 * 1024).build();
            // 将配置好的ImageLoaderConfiguration设置到ImageLoader中
            ImageLoader.getInstance().init(config);
            // A return of 0 is logged as success. Any other value is neither logged nor acted on.
            int ret = YunCeng.initEx(getResources().getString(R.string.appkey), "default");
            if (0 == ret) {
                Log.e("Dev", "初始化阿里设备风险sdk成功");
            }
            // The PinYin data loads ahead of initUIKit, where the contact provider is installed.
            PinYin.init(getApplication());
            PinYin.validate();
            initUIKit();
            initAVChatKit();
            initIMNotification();
            // Push notifications are set to show no message detail, in line with hideContent in
            // the notification config.
            NIMClient.getService(MixPushService.class).setPushShowNoDetail(true);
            // Returns true for three kinds of message: messages in a normal team, notification
            // attachments and AV-chat attachments. All other messages pass.
            NIMClient.getService(MsgService.class).registerIMMessageFilter(new IMMessageFilter() {
                @Override
                public boolean shouldIgnore(IMMessage message) {
                    if (message.getSessionType() == SessionTypeEnum.Team && NimUIKit.getSugarAppProvider().isNormalTeam(message.getSessionId())) {
                        return true;
                    }
                    if (message.getAttachment() instanceof NotificationAttachment) {
                        return true;
                    }
                    if (message.getAttachment() instanceof AVChatAttachment) {
                        return true;
                    }
                    return false;
                }
            });
            // Passing true registers the IncomingMessageObserver. The same method with false would
            // unregister it.
            registerObservers(true);
            // A screenshot taken while the app is in front closes the guarded viewers and is offered for sharing
            // over the screen in front.
            new ScreenshotObserver(getAppContext(), new Handler(Looper.getMainLooper()), path -> {
                LocalBroadcasts.sendAction(ScreenShotManager.BROADCAST_SCREEN_SHOT);
                ShareScreenshotsActivity.Companion.start(lastActivity, path, false);
            }).register();
        }

        // Counts started minus stopped activities. Passing from 0 to 1 means the app came to the
        // foreground, and falling to 0 means it went to the background. Example: A starts (0 to 1,
        // foreground), B starts (2), A stops (1, no change), B stops (0, background).
        registerActivityLifecycleCallback(new ActivityLifecycleCallbacks() {
            private int activeActivityCount = 0;

            @Override
            public void onActivityStopped(Activity activity) {
                activeActivityCount--;
                // Using <= rather than == still fires the background work if the count ever goes
                // below zero.
                if (activeActivityCount <= 0) {
                    ScreenshotObserver.isAppForeground = false;
                    isRunTop = false;
                    LocalBroadcasts.sendAction("Broadcast_APP_HIDE");
                    PushUtils.pushBackground(activity);
                    GrowingTracker.reportImMessageStats();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The check runs before the increment, so only the first activity to start counts
                // as a return to the foreground.
                if (activeActivityCount <= 0) {
                    notifier.setVisible(false);
                    if (notifierObserver != null && !notifierObserver.isDisposed()) {
                        notifierObserver.dispose();
                    }
                    PushUtils.pushResume(activity);
                    ScreenshotObserver.isAppForeground = true;
                    LocalBroadcasts.sendAction("Broadcast_APP_SHOW");
                    isRunTop = true;
                    if (isShowAVChat) {
                        try {
                            Intent intent = new Intent(getAppContext(), AVChatActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            PendingIntent pendingIntent = PendingIntent.getActivity(getAppContext(), 0, intent, 0);
                            pendingIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                    }
                    if (isNeedShowAVChat) {
                        AVChatKit.lanchAVChat();
                    }
                }
                activeActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity tempActivity) {
                // Audio keeps playing when the new screen is a moment detail, comment, main tab,
                // alias dialog, MobUIShell or photo screen, or when the previous screen was a
                // comment screen. Any other resumed screen stops it.
                boolean needStopAudio = !(tempActivity instanceof MomentDetailActivity)
                        && !(tempActivity instanceof MomentCommentActivity)
                        && !(tempActivity instanceof MainTabActivity)
                        && !(lastActivity instanceof MomentCommentActivity)
                        && !(tempActivity instanceof ShowAliasDialogActivity)
                        && !(tempActivity instanceof UseAliasDialogActivity)
                        && !(tempActivity instanceof MobUIShell)
                        && !(tempActivity instanceof MomentPhotoActivity);

                boolean jumpAudio = false;
                // Going back to the main tab from a topic or moment detail screen still stops
                // audio, even though the main tab alone would keep it. Example: going from
                // MomentDetailActivity to MainTabActivity gives needStopAudio false and jumpAudio
                // true, so stopAudio runs.
                if (lastActivity instanceof TopicMomentActivity && tempActivity instanceof MainTabActivity) {
                    jumpAudio = true;
                } else if (lastActivity instanceof MomentDetailActivity && tempActivity instanceof MainTabActivity) {
                    jumpAudio = true;
                }

                if (needStopAudio || jumpAudio) {
                    stopAudio();
                }

                // Updated only after the audio decision, since the rules compare the previous
                // screen with the new one.
                lastActivity = tempActivity;
                if (tempActivity instanceof AVChatActivity) {
                    // Asks any voice recording in progress to cancel when the call screen comes
                    // up.
                    LocalBroadcasts.sendAction("Broadcast_CANCEL_AUDIO_RECORD");
                    isAVChatOnResume = true;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Destroying the main tab or the call screen sends com.avchat.command as a global
                // broadcast through sendBroadcast, not as a local one.
                if (activity instanceof MainTabActivity || activity instanceof AVChatActivity) {
                    Intent intent = new Intent("com.avchat.command");
                    sendBroadcast(intent);
                    isAVChatOnResume = false;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle arg1) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Runs after NIMClient.init. It applies the saved notification toggle and reuses the saved
     * status-bar config, or the defaults when none is saved. Before saving and pushing the config
     * to the SDK, it always forces hidden content and the app's small icon.
     */
    private void initIMNotification() {
        // 通知栏提醒配置
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
        StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = loadStatusBarNotificationConfig();
        }
        statusBarNotificationConfig.hideContent = true;
        statusBarNotificationConfig.notificationSmallIconId = R.drawable.mipush_small_notification_new;
        // 更新配置
        UserPreferences.setStatusConfig(statusBarNotificationConfig);
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
    }

    private void registerObservers(boolean register) {
        // 监听收到的消息
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(new IncomingMessageObserver(), register);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    private void initWeChat() {
        // The same app id is used to create the API object and to register the app. wxapi is
        // static so share and login code can reach it.
        wxapi = WXAPIFactory.createWXAPI(getApplication(), "WECHAT_APP_ID");
        wxapi.registerApp("WECHAT_APP_ID");
    }

    /**
     * Application.registerActivityLifecycleCallbacks exists from API 14, which is why this method
     * carries the annotation.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback(
            Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    private void initBugly() {
        // appVersion "X" with buildNumber "Y" gives the version name "X_Y", the same format
        // initData stores in BaseConfig.sversion.
        String versionName = LocationConfig.appVersion + "_" + LocationConfig.buildNumber;
        String userId = BaseConfig.MID;
        CrashReporter.init(getApplication(), "BUGLY_APP_ID", userId, LocationConfig.channel, versionName, false);
    }

    private void initApiConfig() {
        // The signature check runs before any host or callback is set up.
        AESEncrypt.checkSignature(getAppContext());
        ApiCallback.setsCustomMessageTransformer(new LoginExpiredHandler());
        ApiConfig apiConfig = NetManager.getApiConfig();
        apiConfig.setErrorReporter(new NetErrorReporter());
        OkHttpCallback callback = new OkHttpCallback();
        callback.setUserAgent(WebHelper.getUserAgent());
        // The first host is always added. The second depends on the channel: the apptest and
        // appdev channels get one host, and all other channels get the other.
        callback.addHost("https://dmapi.app.example");
        // 测试与开发渠道使用测试服务器
        if (!"apptest".equalsIgnoreCase(LocationConfig.channel) && !"appdev".equalsIgnoreCase(LocationConfig.channel)) {
            callback.addHost("https://api.app.example");
        } else {
            callback.addHost("https://apib.app.example");
        }
        // The system property brivoza.api.host overrides the host when it is set. When it is
        // unset, System.getProperty returns callback.getHost().
        BaseConfig.HOST_NAME = System.getProperty("brivoza.api.host", callback.getHost());
        apiConfig.setHttpCallback(callback);
        NetApiUtil.getConfig().setNetApi(new RequesterNetApi(callback));
        // Both codes route to handleError, but only 401 is handled there. A 10001 error comes back
        // as not handled.
        apiConfig.addErrorHandler(401, this);
        apiConfig.addErrorHandler(10001, this);
    }

    private void initData() {
        // The client version is fixed. The server version string is built as
        // appVersion_buildNumber.
        BaseConfig.cversion = "4250";
        BaseConfig.sversion = LocationConfig.appVersion + "_" + LocationConfig.buildNumber;
        try {
            // Model and OS strings are URL-encoded as UTF-8, so a model "Pixel 7" becomes
            // "Pixel+7". If encoding throws, both fields keep their earlier values.
            BaseConfig.hmodel = URLEncoder.encode(SystemInfo.getDeviceModel(),
                    "utf-8");
            BaseConfig.hos = URLEncoder.encode(SystemInfo.getOsVersion(),
                    "utf-8");
        } catch (Exception e) {
        }
        // The channel packed into the APK wins. An empty one falls back to the UMENG_CHANNEL
        // manifest meta-data.
        String channels = PackerNg.getChannel(getApplication());
        if (TextUtils.isEmpty(channels)) {
            LocationConfig.channel = (String) AppUtils
                    .getMetaData("UMENG_CHANNEL");
        } else {
            LocationConfig.channel = channels;
        }
        BaseConfig.channel = LocationConfig.channel;
        // The null check comes first because the meta-data can be absent. The channel names match
        // case-insensitively, so "AppTest" also turns on debug.
        if (LocationConfig.channel != null && ("apptest".equalsIgnoreCase(LocationConfig.channel)
                || "appdev".equalsIgnoreCase(LocationConfig.channel))) {
            BaseConfig.isDebug = true;
        }
        // File logging is set up last, once isDebug and the channel are final.
        LogInitializer.setupFileLog();
    }

    private void initX5WebView() {
        // Both callbacks are left empty, so nothing waits for the web core to finish loading.
        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean b) {

            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplication(), callback);
        // AppWebViewClient becomes the client that WebHelper hands out.
        WebHelper.setWebViewClient(new AppWebViewClient());
    }


    @Override
    public boolean handleError(APIStatus result) {
        boolean isHandled = true;
        switch (result.getCode()) {
            case 401:// 登录失效
                SessionComponent.getSessionManager().logout();
                LocalBroadcasts.sendAction("SUGAR_SESSION_TOKEN_LOGOUT");
                if (lastActivity != null && lastActivity instanceof BaseMessageActivity) {
                    ((BaseMessageActivity) lastActivity).showLogoutDialog();
                }
                break;
            default:
                isHandled = false;
                break;
        }
        return isHandled;
    }

    @Override
    public boolean isDisposable() {
        return false;
    }

    @Override
    public void sendApiLog(APIStatus apiStatus) {
    }

    /**
     * Android names secondary processes as package:suffix, so for package "a.b" a process named
     * "a.b:push" fails the match and returns false.
     */
    public boolean inMainProcess() {
        String packageName = getApplication().getPackageName();
        String processName = SystemInfo.getProcessName(getApplication());
        return packageName.equals(processName);
    }

    /**
     * Returns login info only when both the stored account and the token are non-empty, and it
     * stores the account in DemoCache first. Otherwise it returns null, which is what
     * NIMClient.init receives.
     */
    private LoginInfo getLoginInfo() {
        String account = AccountSession.getAccount();
        String token = AccountSession.getToken();

        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            DemoCache.setAccount(account);
            return new LoginInfo(account, token);
        } else {
            return null;
        }
    }

    private SDKOptions getOptions() {
        // Builds the options for NIMClient.init. These include the name provider, the status-bar
        // config, the storage root, attachment preloading, the notification text builder, read
        // receipts for sessions and team messages, and the mixed-push certificate.
        SDKOptions options = new SDKOptions();
        options.userInfoProvider = new MessageNameProvider(getApplication());
        // 新消息通知提醒托管给SDK完成
        initStatusBarNotificationConfig(options);

        // 配置保存图片，文件，log等数据的目录
        options.sdkStorageRootPath = Environment
                .getExternalStorageDirectory() + "/" + getApplication().getPackageName() + "/" + "nim";

        // 配置数据库加密秘钥
        options.databaseEncryptKey = "DB_ENCRYPT_KEY";

        // 配置是否需要预下载附件缩略图
        options.preloadAttach = true;

        // The SDK takes its notification text from the customization defined at the top of the
        // class.
        options.messageNotifierCustomization = messageNotifierCustomization;
        options.sessionReadAck = true;
        options.enableTeamMsgAck = true;
        MixPushConfig mixPushConfig = new MixPushConfig();
        mixPushConfig.hwCertificateName = "HW_CERTIFICATE_NAME";
        options.mixPushConfig = mixPushConfig;
        return options;
    }

    /**
     * 初始化
     */
    private void initUIKit() {
        // Memos, saved stickers and the greet state load only for a logged-in session. The
        // enter-to-send option defaults to false.
        if (SessionComponent.getSessionManager().isLoggedIn()) {
            UserModule.sharedController().loadSmileysAndFirstLogin();
        }
        UIKitOptions options = new UIKitOptions();
        options.enableSendMsgEnter = Hawk.get("SP_MSG_ENTER_SEND", false);
        // The UI kit starts with the enter-to-send option and the alias-aware contact provider.
        // The location, app, recent-contact and session providers are set right after.
        NimUIKit.init(getApplication(), options, null, new AliasContactProvider());

        NimUIKit.setLocationProvider(new NimDemoLocationProvider());
        NimUIKit.setSugarAppProvider(new NimSugarAppProvider());
        NimUIKit.setRecentCustomization(new SugarRecentCustomization());
        // A tap on an avatar in a chat: in an ordinary team the provider's choice of a private
        // chat or her profile, for the member card her message carries (sg_from); otherwise, and
        // for that choice's 查看资料 (type 2), her profile by the provider's team and alias rules.
        NimUIKit.setSessionListener(new SessionEventListener() {
            @Override
            public void onAvatarClicked(Context context, IMMessage message, int type) {
                if (type != 2 && message.getSessionType() == SessionTypeEnum.Team && NimUIKit.getSugarAppProvider().isNormalTeam(message.getSessionId())) {
                    // sg_from is read only when a remote extension exists. A value that is not a
                    // Map becomes null, while a Map is copied into a new HashMap before it is
                    // wrapped as SGTeamUserItem.
                    Object from = message.getRemoteExtension() == null ? null : message.getRemoteExtension().get("sg_from");
                    NimUIKit.getSugarAppProvider().showVestSelectDialog(context, message,
                            from instanceof Map ? new SGTeamUserItem(new HashMap<String, Object>((Map<String, Object>) from)) : null);
                } else {
                    // The team lookup is null for P2P sessions, which sets the "my team" flag to
                    // false.
                    Team team = NimUIKit.getTeamProvider().getTeamById(message.getSessionId());
                    NimUIKit.getSugarAppProvider().enterUserProfile(context, message, team != null && team.isMyTeam(), type);
                }
            }

            @Override
            public void onAvatarLongClicked(Context context, IMMessage message) {
            }
        });
        // Registers this object, so the menu callbacks below receive the chat popup actions.
        SessionHelper.init(this);
    }

    private void initAVChatKit() {
        // avchat
        AVChatOptions avChatOptions = new AVChatOptions() {
            // Left empty, so the AV chat kit's logout request changes nothing here.
            @Override
            public void logout(Context context) {
            }
        };
        // Calls are entered through IMEntranceActivity, and their notifications use the same small
        // icon as IM messages.
        avChatOptions.entranceActivity = IMEntranceActivity.class;
        avChatOptions.notificationIconRes = R.drawable.mipush_small_notification_new;
        AVChatKit.init(avChatOptions);
    }

    /**
     * 设置通知栏
     */
    private void initStatusBarNotificationConfig(SDKOptions options) {
        // Starts from the defaults. When a saved user config exists, that config is kept, but its
        // entrance activity and folding are reset to the defaults. The icon and hidden content are
        // then forced, the result is saved, and it goes to options.
        StatusBarNotificationConfig config = loadStatusBarNotificationConfig();
        StatusBarNotificationConfig userConfig = UserPreferences.getStatusConfig();
        if (userConfig != null) {
            // 保留原来的选项
            userConfig.notificationEntrance = config.notificationEntrance;
            userConfig.notificationFolded = config.notificationFolded;
            config = userConfig;
        }
        config.notificationSmallIconId = R.drawable.mipush_small_notification_new;
        config.hideContent = true;
        // 保存配置
        UserPreferences.setStatusConfig(config);
        // SDK statusBarNotificationConfig 生效
        options.statusBarNotificationConfig = config;
    }

    private StatusBarNotificationConfig loadStatusBarNotificationConfig() {
        // Each call builds a new default config and also stores it in DemoCache as a side effect.
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = IMEntranceActivity.class; // 点击通知栏跳转到该Activity
        config.notificationSmallIconId = R.drawable.mipush_small_notification_new;
        config.titleOnlyShowAppName = false;
        // 呼吸灯配置
        config.ledARGB = Color.GREEN;
        // The notification LED blinks green, on for 1000 ms and off for 1500 ms.
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        DemoCache.setNotificationConfig(config);

        return config;
    }

    @Override
    public void onMoreMenuClick(PopupMenuItem item) {
        switch (item.getTag()) {
            case 5:
                if (item.getSessionTypeEnum() == SessionTypeEnum.Team) {
                    UserModule.sharedFlow().reportUser(getApplication(), item.getSessionId(), null, null, 4);
                } else {
                    UserModule.sharedFlow().reportUser(getApplication(), item.getSessionId(), item.getSessionId(), null, 3);
                }
                break;
            case 6:// 置顶
                Intent intent_t = new Intent("Broadcast_IM_P2P_TOP");
                intent_t.putExtra("Broadcast_IM_P2P_TOP", item.getSessionId());
                LocalBroadcasts.sendIntent(intent_t);
                break;
            case 8:
                UserModule.sharedFlow().reportUser(getApplication(), item.getSessionId(), item.getSessionId(), null, 5);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUserBlack(boolean isBlack, PopupMenuItem item) {

        // The server is told "add" to block and "del" to unblock.
        String type = isBlack ? "add" : "del";
        UserModule.sharedController().updateBlack(type, item.getSessionId(), new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // The response is cast to CommonResult, so a response of any other type throws
                // here.
                onBlackStatusChangedSuccess((CommonResult) response);
            }

            @Override
            public void onFailed(APIStatus apiStatus) {
                super.onFailed(apiStatus);
                // Shows the server's message in a toast when the update fails.
                ToastUtils.showShort(apiStatus.getMessage());
            }

            // Saves a local tip line in the P2P chat that records the block or unblock. Push and
            // unread counting are off and the status is success, so the line shows in the chat
            // without a notification. saveMessageToLocal is called with its notify flag set.
            public void onBlackStatusChangedSuccess(CommonResult result) {
                super.onSuccess(result);
                if (isBlack) {
                    IMMessage message = MessageBuilder.createTipMessage(item.getSessionId(), SessionTypeEnum.P2P);
                    message.setContent("你已拉黑对方并拒收消息");
                    CustomMessageConfig config = new CustomMessageConfig();
                    config.enablePush = false;
                    config.enableUnreadCount = false;
                    message.setConfig(config);
                    message.setStatus(MsgStatusEnum.success);
                    NIMClient.getService(MsgService.class).saveMessageToLocal(message, true);
                } else {
                    IMMessage message = MessageBuilder.createTipMessage(item.getSessionId(), SessionTypeEnum.P2P);
                    message.setContent("你将对方移出黑名单");
                    CustomMessageConfig config = new CustomMessageConfig();
                    config.enablePush = false;
                    config.enableUnreadCount = false;
                    message.setConfig(config);
                    message.setStatus(MsgStatusEnum.success);
                    NIMClient.getService(MsgService.class).saveMessageToLocal(message, true);
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public void exitAliasSession(PopupMenuItem item) {
        GroupItemVO aliasGroup = NimUIKit.getSugarAppProvider().getVestInfo(item.getSessionId());
        if (aliasGroup == null) {
            return;
        }

        if (item.getTitle().contains("加入") || item.getTitle().contains("结束对话")) {
            String hintMsg = "你们将无法看见对方和对方的显摆、愿望，确定吗？";
            if (item.getTitle().contains("结束对话")) {
                hintMsg = "结束对话后，对方不能再使用这个马甲与你私聊。";
                if (aliasGroup.getThisUser(NimUIKit.getAccount()) != null && aliasGroup.getOtherUser(NimUIKit.getAccount()) != null) {
                    if (aliasGroup.getThisUser(NimUIKit.getAccount()).isAlias() && !aliasGroup.getOtherUser(NimUIKit.getAccount()).isAlias()) {
                        hintMsg = "结束对话后，对方不能再与你这个马甲私聊（不影响实名私聊）。";
                    }
                }
            } else {
                // For the join case, the pronoun is 她 only when the other alias user is female,
                // and 他 otherwise.
                if (aliasGroup.getOtherUser(NimUIKit.getAccount()) != null && aliasGroup.getOtherUser(NimUIKit.getAccount()).isAlias()) {
                    String p = "他";
                    if (aliasGroup.getOtherUser(NimUIKit.getAccount()).gender == EnumUserGender.female) {
                        p = "她";
                    }
                    hintMsg = "你将不会再看见" + p + "的马甲显摆，并且" + p + "的马甲不能再评论/私聊你，确定吗？";
                }
            }

            DialogUtils.showConfirmDialog(item.getContext(), hintMsg, "确定", "取消", o -> {
                // Nothing happens unless the dialog callback reports
                // EnumConfirmDialogButton.MIDDLE.
                if (o == EnumConfirmDialogButton.MIDDLE) {
                    LoadingHelper.getInstance().show(getAppContext());
                    NIMClient.getService(TeamService.class).queryTeam(item.getSessionId()).setCallback(new RequestCallbackWrapper<Team>() {
                        @Override
                        public void onResult(int code, Team result, Throwable exception) {
                            // The team and its server extension must still exist, and so must the
                            // alias info. If any is gone, the loading view closes and a retry
                            // toast is shown.
                            if (result == null || result.getExtServer() == null
                                    || NimUIKit.getSugarAppProvider().getVestInfo(item.getSessionId()) == null) {
                                LoadingHelper.getInstance().dismiss(BaseApplication.getAppContext());
                                ToastUtils.showShort("操作失败，请稍后重试");
                                return;
                            }
                            if (result != null && result.getExtServer() != null) {
                                GroupItemVO aliasGroup = NimUIKit.getSugarAppProvider().getVestInfo(item.getSessionId());
                                if (aliasGroup != null) {
                                    // When invalidShield is set, the alias is cleared and the chat
                                    // screen closes on success. Otherwise the session is added to
                                    // the blacklist.
                                    if (aliasGroup.invalidShield) {
                                        NimComponents.getNimController().clearTeamAlias(item.getSessionId(), new ApiCallback() {
                                            @Override
                                            public void onSuccess(Object response) {
                                                onRemoveMyMaskSuccess((CommonResult) response);
                                            }

                                            public void onRemoveMyMaskSuccess(CommonResult result) {
                                                LoadingHelper.getInstance().dismiss(BaseApplication.getAppContext());
                                                ToastUtils.showShort("已结束对话");
                                                // The chat closes only if the menu's context is an
                                                // Activity.
                                                if (item.getContext() instanceof Activity) {
                                                    ((Activity) item.getContext()).finish();
                                                }
                                            }

                                            @Override
                                            public void onFailed(APIStatus apiStatus) {
                                                LoadingHelper.getInstance().dismiss(BaseApplication.getAppContext());
                                                ToastUtils.showShort(apiStatus.getMessage());
                                            }
                                        });
                                    } else {
                                        MomentComponent.getMomentController().updateSessionBlacklist(item.getSessionId(), "add", new ApiCallback() {
                                            @Override
                                            public void onSuccess(Object response) {
                                                onAddBlacklistSuccess((CommonResult) response);
                                            }

                                            public void onAddBlacklistSuccess(CommonResult result) {
                                                LoadingHelper.getInstance().dismiss(BaseApplication.getAppContext());
                                                ToastUtils.showShort("已加入黑名单");
                                            }

                                            @Override
                                            public void onFailed(APIStatus apiStatus) {
                                                LoadingHelper.getInstance().dismiss(BaseApplication.getAppContext());
                                                ToastUtils.showShort(apiStatus.getMessage());
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
                }
            });
        } else {
            // Removing from the blacklist needs no confirmation. On success or failure the loading
            // view is dismissed and a toast is shown.
            LoadingHelper.getInstance().show(getAppContext());
            MomentComponent.getMomentController().updateSessionBlacklist(item.getSessionId(), "del", new ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    onRemoveBlacklistSuccess((CommonResult) response);
                }

                public void onRemoveBlacklistSuccess(CommonResult result) {
                    LoadingHelper.getInstance().dismiss(BaseApplication.getAppContext());
                    ToastUtils.showShort("已移出黑名单");
                }

                @Override
                public void onFailed(APIStatus apiStatus) {
                    LoadingHelper.getInstance().dismiss(BaseApplication.getAppContext());
                    ToastUtils.showShort(apiStatus.getMessage());
                }
            });
        }
    }

    @Override
    public void createTeamFromP2P(PopupMenuItem item) {
        // The team-create screen opens from lastActivity with the P2P session id.
        NimComponents.getNimFlow().openTeamCreate(lastActivity, item.getSessionId());
    }

    /**
     * 是否正在播放音频
     */
    public static boolean isAudioPlaying() {
        // Returns false when the player was never created, as in a non-main process.
        if (playAudioUtil != null && playAudioUtil.isPlaying()) {
            return true;
        }
        return false;
    }


    public static void removePlayStatusListener(AudioPlayer.PlayStatusListener playStatusListener) {
        // Both listener removers do nothing when the shared player is null.
        if (playAudioUtil != null) {
            playAudioUtil.removeStatusListener(playStatusListener);
        }
    }

    public static void removeShowLoadingInterface(AudioPlayer.PlayerLoadingListener playLoadingInterface) {
        if (playAudioUtil != null) {
            playAudioUtil.removeLoadingListener(playLoadingInterface);
        }
    }

    public static void stopAudio() {
        if (playAudioUtil != null) {
            playAudioUtil.stop();
        }
    }

    public static HttpProxyCacheServer getProxy(Context context) {
        // The application context must be this class, or the cast throws. The first call builds
        // the proxy and stores it on the app, and later calls return that same instance.
        AppApplicationLike myApp = (AppApplicationLike) context.getApplicationContext();
        return myApp.proxy == null ? (myApp.proxy = myApp.newProxy()) : myApp.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        // Cached video files are kept in the directory returned by AppDirs.getVideoDir.
        return new HttpProxyCacheServer.Builder(this)
                .cacheDirectory(new File(AppDirs.getVideoDir()))
                .build();
    }

}
