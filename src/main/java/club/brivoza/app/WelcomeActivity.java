/*
 * Runs the launch screen: it asks for runtime permissions, settles a device id, loads remote
 * config and an audit flag in parallel, then routes the user to onboarding, the guide, the login
 * flow or the home tabs. Control starts in initData, goes through the permission callbacks to
 * saveMid and start, and ends in doEnter. start fires two requests, and each successful one raises
 * mStateStep. Two runnables on the static mHandler fire at MIN_TIME and MAX_TIME; they decide
 * whether to enter or show the error layout, based on mStateStep and isError. Tapping the error
 * layout calls start again.
 */
package club.brivoza.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import club.brivoza.app.club.ClubHost;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.common.StatisEvents;
import club.brivoza.app.common.tracking.EventNames;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.config.ConfigComponent;
import club.brivoza.app.config.model.entity.SConfigVO;
import club.brivoza.app.moment.model.entity.SMomentTabVO;
import club.brivoza.app.push.PushJumpHandler;
import club.brivoza.app.push.model.JumpActionEntity;
import club.brivoza.app.push.umeng.PushClickHandler;
import club.brivoza.app.session.SessionComponent;
import club.brivoza.app.ui.activity.GuideActivity;
import club.brivoza.app.ui.activity.LoginAndRegGuideActivity;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.utils.ConfirmDialog;
import club.brivoza.app.utils.PreferenceUtils;
import club.brivoza.app.utils.UserStorage;

import com.ch.base.BaseApplication;
import com.ch.base.BaseConfig;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.CommonUtils;
import com.ch.base.utils.ToastUtils;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.obvatra.nim.app.config.NimConfig;
import com.obvatra.nim.location.helper.NimLocationManager;
import com.obvatra.nim.location.model.NimLocation;
import com.orhanobut.hawk.Hawk;
import com.umeng.commonsdk.UMConfigure;
import com.ut.device.UTDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WelcomeActivity extends AppBaseActivity implements NimLocationManager.NimLocationListener {
    /**
     * Settles BaseConfig.MID in up to three steps. First it takes the utdid, or falls back to
     * CommonUtils.getMid. Next it adds a fixed prefix when READ_PHONE_STATE is missing. Last, when
     * the storage permissions are held, it reconciles the id with a mid.data file at the root of
     * external storage.
     */
    void saveMid(){
        //每个平台获取mid的方式不同，都有可能获取不到，如果有一种方式获取到mid，就认为大概率不会漏登，如果都获取不到则认为可能会有漏登。
        String utdid = UTDevice.getUtdid(BaseApplication.getAppContext());
        // Values that are empty, start with twelve zeros, or equal "0" or "unknown" are treated as
        // unusable, so the fallback id is used instead.
        if (!TextUtils.isEmpty(utdid) && !utdid.startsWith("000000000000") && !utdid.equals("0") && !utdid.equals("unknown")) {
            BaseConfig.MID = utdid;
        } else {
            BaseConfig.MID = CommonUtils.getMid();
        }
        // The prefix marks an id made without phone-state access. It also stops that id from being
        // written to the file further down.
        if (!com.yanzhenjie.permission.AndPermission.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            BaseConfig.MID = "SUGAR-" + BaseConfig.MID;
        }
        //保存MID到sd卡
        String sdCardDir = Environment.getExternalStorageDirectory().getPath();//mid.data存到的目录
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); //判断sd卡是否存在
        if (com.yanzhenjie.permission.AndPermission.hasPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            String filepath = sdCardDir + "/mid.data";
            //文件是否存在？
            String mid = null;
            // Only the first line of the file is read, then trimmed. An empty file makes readLine
            // return null, and the catch below absorbs the resulting exception, so mid stays null.
            if (sdCardExist && new File(filepath).exists()) {
                //如果存在，用这个mid覆盖当前的MID
                FileInputStream fin = null;
                BufferedReader br = null;
                try {
                    fin = new FileInputStream(filepath);
                    br = new BufferedReader(new InputStreamReader(fin));
                    mid = br.readLine().trim();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        if (fin != null) {
                            fin.close();
                        }
                    } catch (Exception ex) {
                    }
                }
            }
            // The file is created only when it gave no id and the current id has no prefix. A
            // prefixed id is kept in memory but never persisted.
            if (TextUtils.isEmpty(mid) && !BaseConfig.MID.startsWith("SUGAR-")) {
                //不存在就存下来
                try {
                    FileWriter fw = new FileWriter(filepath);
                    fw.write(BaseConfig.MID, 0, BaseConfig.MID.length());
                    fw.flush();
                } catch (Exception ex) {
                }
            } else if (!TextUtils.isEmpty(mid) && !mid.equals(BaseConfig.MID)) {
                // A stored id wins over a freshly computed one. For example, if the file holds
                // "abc" and MID is the prefixed "xyz", MID becomes "abc".
                BaseConfig.MID = mid;
            }
        }
    }

    @Override
    public void onLocationChanged(NimLocation location) {
        // Each location fix is passed straight to the shared LocationConfig with the flag false.
        LocationConfig.updateLocation(location, false);
    }


    /**
     * Request code passed to the app settings screen; when that screen returns, onActivityResult
     * checks the permissions again.
     */
    public static final int REQ_SETTING_CODE  = 100;
    public static final String EXTRA_JUMP_DATA = "EXTRA_JUMP_DATA";
    public static final int    UPDATE_APP      = 7777;

    private ImageView iv_welcome_content;

    /**
     * Number of startup requests, config and audit, that must both succeed before entry. Only
     * success callbacks raise mStateStep.
     */
    private       int          STATE_COUNT = 2;
    private       int          mStateStep  = 0;
    /**
     * Upper bound of 10 000 ms for the splash; maxTimeRunnable uses it to choose between entry and
     * the error layout.
     */
    private final int          MAX_TIME    = 10 * 1000;
    private final int          MIN_TIME    = 1500;

    private View mLayoutMain;
    private View mLayoutError;
    /**
     * Static, so it is shared by every instance. Pending runnables must be removed by reference,
     * as handlerIntent and the callbacks do.
     */
    private static Handler mHandler = new Handler();
    /**
     * Set from the launching intent in handlerIntent. When not null, it takes priority over push
     * and home routing in doEnter.
     */
    private JumpActionEntity jumpActionEntity;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this overload be called from a non-Activity context, such as a
     * push handler.
     */
    public static void newInstance(Context context, JumpActionEntity entity) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra(EXTRA_JUMP_DATA, entity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void newInstance(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        context.startActivity(intent);
    }

    /**
     * Reuses the caller's intent and only retargets its class, so any extras it carries reach
     * handlerIntent.
     */
    public static void newInstance(Context context, Intent intent) {
        intent.setClass(context, WelcomeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set after super.onCreate, so the launch theme is swapped for the normal app
        // theme.
        setTheme(R.style.AppTheme);
        setSwipeBackEnable(false);
    }

    @Override
    protected int provideLayoutResId() {
        // Full-screen devices get a separate welcome layout.
        return AppUtils.isFullScreen() ? R.layout.activity_welcome_x : R.layout.activity_welcome;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mLayoutMain = findViewById(R.id.layout_main);
        iv_welcome_content = findViewById(R.id.iv_welcome_content);

        mLayoutError = findViewById(R.id.layout_error);
    }

    @Override
    protected void initListener() {
        // The error layout doubles as a retry button; start resets both layouts and the counters.
        mLayoutError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The intent is read first, so a pending launch jump can finish the activity before any
        // permission prompt.
        handlerIntent(getIntent());

        initCheckPermission();

        getBadIMWord();

        // Records the first-launch timestamp once; later launches leave it unchanged.
        if (!Hawk.contains("SPKeys_SP_FIRST_START")) {
            Hawk.put("SPKeys_SP_FIRST_START", System.currentTimeMillis());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings screen returns RESULT_CANCELED in most cases, so the result code is ignored
        // here and the permissions are simply checked again.
        switch (requestCode) {
            case REQ_SETTING_CODE:// 请求码对应,重新检测权限
                initCheckPermission();
                break;
            case UPDATE_APP:
                // A cancelled update still lets the user into the app.
                if (resultCode == RESULT_CANCELED) {
                    doEnter();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onPermissionSuccess(int requestCode, List<String> permissions) {
        // Request 210 is the startup bundle from initCheckPermission; saveMid must run before
        // start so the id is ready for tracking.
        switch (requestCode) {
            case 210: {
                saveMid();
                start();
                break;
            }
        }
    }

    @Override
    public void onPermissionFailed(int requestCode, List<String> permissions) {
        super.onPermissionFailed(requestCode, permissions);
        // saveMid runs even on denial, so MID is always set whatever was granted; the missing
        // permissions only change the prefix and the file step.
        saveMid();

        switch (requestCode) {
            case 210:
                if (permissions != null) {
                    // The dialog cannot be dismissed: the user either goes to settings, which
                    // re-checks on return, or cancels and starts without the permissions.
                    ConfirmDialog confirmDialog = ConfirmDialog.create(getActivity()).setCustomView(R.layout.dialog_permission).setConfirmButton("去设置", (view, data, extra) -> {
                        AppUtils.openAppSettingsForResult(getActivity(), REQ_SETTING_CODE);
                        return true;
                    }).setCancelButton("取消", (view, data, extra) -> {
                        start();
                        return true;
                    });
                    confirmDialog.setCancelable(false);

                    TextView tv_sub = (TextView)confirmDialog.findCustomView(R.id.tv_permission);
                    StringBuilder sb = new StringBuilder();
                    // A set is used so paired permissions map to one line. For example, denied
                    // WRITE and READ storage plus FINE location give two lines, not three.
                    Set<String> data = new HashSet<>();
                    if(permissions!=null&&!permissions.isEmpty()) {
                        for (String per : permissions) {
                            switch (per) {
                                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                case Manifest.permission.READ_EXTERNAL_STORAGE:{
                                    data.add("·【手机储存】图片、视频等需要缓存，节省你的流量消耗和减少卡顿，若没有权限可能无法正常播放视频和语音");
                                    break;
                                }
                                case Manifest.permission.READ_PHONE_STATE: {
                                    data.add("·【电话/手机】SUGAR会以手机信息作为初始化数据，向你推荐合适的用户（部分手机提示电话权限）");
                                    break;
                                }

                                case Manifest.permission.ACCESS_COARSE_LOCATION:
                                case Manifest.permission.ACCESS_FINE_LOCATION:{
                                    data.add("·【定位/位置】SUGAR会根据你的定位向你推荐附件的人");
                                    break;
                                }
                            }
                        }
                    }
                    // Lines are joined with newlines and no trailing one; HashSet order is not
                    // fixed, so the order of lines may vary.
                    if (!data.isEmpty()) {
                        int idx = 0;
                        for (String text : data) {
                            if(idx!=data.size()-1) {
                                sb.append(text).append("\n");
                            }else{
                                sb.append(text);
                            }
                            idx++;
                        }
                    }
                    // If no denied permission has a matching text, the layout's default text
                    // stays.
                    if(tv_sub!=null&&sb.length()>0) {
                        tv_sub.setText(sb.toString());
                    }
                    confirmDialog.show();
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlerIntent(intent);
    }


    /**
     * 初始化权限检测
     */
    private void initCheckPermission() {
        // Asks for storage, phone state and both location permissions as one request, code 210;
        // the result arrives in onPermissionSuccess or onPermissionFailed.
        checkPermission(210, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION);
    }

    void getBadIMWord(){
        ConfigComponent.getConfigController().fetchBadImWords();
    }

    /**
     * Starts or restarts the timed startup: it initializes the SDK, shows the main layout, fires
     * the config and audit requests, and schedules the two deadline runnables.
     */
    private void start() {
        // The SDK is initialized with the channel from LocationConfig before any request goes out.
        UMConfigure.init(getApplication(), "YOUR_UMENG_APP_KEY", LocationConfig.channel, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");

        mLayoutMain.setVisibility(View.VISIBLE);
        mLayoutError.setVisibility(View.GONE);

        final long startTime = System.currentTimeMillis();
        // A rerun from the error layout counts its own two answers, not those of the run before.
        mStateStep = 0;
        isError = false;
        // A logged-in user's id is copied to BaseConfig.uid and identified to the tracker before
        // the requests fire.
        if (SessionComponent.getSessionManager().isLoggedIn()) {
            BaseConfig.uid = SessionComponent.getSessionManager().getUserToken().id;
            GrowingTracker.identifyUser(BaseConfig.uid);
        }

        ConfigComponent.getConfigController().loadConfig(new club.brivoza.app.config.ResultCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO systemConfig) {
                mStateStep++;
                // The recommend switch is stored on a static field of MainTabActivity for the tabs
                // to read later.
                MainTabActivity.recommendSwitch = systemConfig.recommendSwitch;
                // Once MIN_TIME has passed, minTimeRunnable has already run. This callback therefore
                // enters directly, if the audit has succeeded too, and cancels the 10 s timeout.
                if (mStateStep >= STATE_COUNT && System.currentTimeMillis() - startTime > MIN_TIME) {
                    mHandler.removeCallbacks(maxTimeRunnable);
                    checkUpdate();
                }
            }

            @Override
            public void onFailed() {
                isError = true;
            }
        });

        // This callback never enters by itself. If the audit is the last to succeed and arrives
        // after 1.5 s, entry waits for maxTimeRunnable, for example an audit at 3 s after config
        // at 0.5 s enters at 10 s.
        ConfigComponent.getConfigController().checkAndroidAudit(new ApiCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO o) {
                handleConfig(o);
            }

            public void handleConfig(final SConfigVO config) {
                super.onSuccess(config);
                mStateStep++;

                // A null config still counts as a completed step: the audit flag is stored as
                // false and an error event is reported.
                if (config == null) {
                    StatisEvents.create().put("onSuccess", "data == null").report(BaseApplication.getAppContext(), "CheckAuditError");
                    Hawk.put("SPKeys_SP_AUDIT", false);
                } else {
                    // The review flag is persisted under the audit key, and filterFire is copied
                    // to both the base and NIM hideFire flags.
                    Hawk.put("SPKeys_SP_AUDIT", config.inReview);
                    BaseConfig.hideFire = config.filterFire;
                    NimConfig.hideFire = config.filterFire;
                }
            }

            @Override
            public void onFailed(APIStatus errMsg) {
                super.onFailed(errMsg);
                StatisEvents.create().put("onFailed", errMsg.getMessage()).report(BaseApplication.getAppContext(), "CheckAuditError");
                // Unlike a null body, a failed audit does not raise mStateStep, so entry can no
                // longer happen and the 10 s check shows the error layout.
                isError = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });


        // minTimeRunnable enters at 1.5 s only if both requests have succeeded. Otherwise maxTimeRunnable
        // decides at 10 s.
        mHandler.postDelayed(minTimeRunnable, MIN_TIME);
        mHandler.postDelayed(maxTimeRunnable, MAX_TIME);
    }

    private Runnable minTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: config at 0.8 s and audit at 1.2 s give a count of 2 here, so entry happens
            // at 1.5 s and the 10 s timeout is cancelled.
            if (mStateStep >= STATE_COUNT) {
                checkUpdate();
                mHandler.removeCallbacks(maxTimeRunnable);
            }
        }
    };

    private Runnable maxTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Any failure takes priority over the count, so a failed config shows the error view
            // even if the audit succeeded.
            if (isError) {
                mLayoutMain.setVisibility(View.GONE);
                mLayoutError.setVisibility(View.VISIBLE);
            } else {
                // Without a failure, a count below 2 means a request is still pending after 10 s,
                // which is also treated as an error.
                if (mStateStep >= STATE_COUNT) {
                    checkUpdate();
                } else {
                    mLayoutMain.setVisibility(View.GONE);
                    mLayoutError.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Set by either failure callback and cleared at each start, so one failed run does not poison
     * a retry.
     */
    private boolean isError = false;


    /**
     * Currently enters directly; onActivityResult with UPDATE_APP also leads to doEnter.
     */
    private void checkUpdate() {
        doEnter();
    }

    private void doEnter() {
        // In debug builds, subtractOneDay is called on five stored keys before routing.
        if (BaseConfig.isDebug) {
            UserStorage.INSTANCE.subtractOneDay("SP_LAST_CLOSE_TIPS_TIME_REAL");
            UserStorage.INSTANCE.subtractOneDay("SP_LAST_CLOSE_TIPS_TIME_HEAD");
            UserStorage.INSTANCE.subtractOneDay("SP_LAST_CLOSE_TIPS_TIME_IM_P2P");
            UserStorage.INSTANCE.subtractOneDay("SP_WISH_UPLOAD_AVATAR_TIME");
            UserStorage.INSTANCE.subtractOneDay("SP_NOTIFICATIONS_PERMISSION_TIPS");
        }

        ConfigComponent.getConfigController().reportAppAwakeSilently();

        // An empty stored version means no version was recorded yet; this method only reads the
        // key and never writes it.
        String oldVersion = (String) PreferenceUtils.getValue("SP_APP_VERSION_NAME", "");
        if (TextUtils.isEmpty(oldVersion) && !SessionComponent.getSessionManager().isLoggedIn()) {
            //首次登录
            LoginAndRegGuideActivity.Companion.start(getActivity());
            finish();
        } else if (!LocationConfig.appVersion.equals(oldVersion)) {
            // Any version mismatch, including an empty stored version for a logged-in user, sets
            // the update flag and opens the guide. For example, stored "" with a session open goes
            // here.
            PreferenceUtils.putValue("SPKeys_SP_APP_UPDATE", true);
            startActivity(new Intent(getActivity(), GuideActivity.class));
            finish();
        } else {
            // Only a logged-in user whose info is finished gets past this point to the user fetch;
            // every other case goes to the login and registration guide.
            if (SessionComponent.getSessionManager().isLoggedIn()) {

                ConfigComponent.getConfigController().ensureConfig();

                if (SessionComponent.getSessionManager().isInfoFinished()) {
                    UserModule.sharedController().loadCurrentUser(new ApiCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            handleUser((BaseUserVO) o);
                        }


                        public void handleUser(BaseUserVO user) {
                            super.onSuccess(user);
                            // The server's view of the profile wins: an unfinished user is sent
                            // back to the login flow even though the session said otherwise.
                            if (user.isFinished()) {
                                // Routing priority: an explicit jump entity first, then the last
                                // push message, then the home tab.
                                if (jumpActionEntity != null) {
                                    ClubHost.currentFlow().startMainTabForJump(getActivity(), jumpActionEntity);
                                } else if (PushJumpHandler.lastPushMessage != null) {
                                    new PushClickHandler().dealWithCustomAction(getActivity(), PushJumpHandler.lastPushMessage);

                                    // The coterie extra is parsed as SMomentTabVO only to name the
                                    // tab for the ENTER_TAB event; a null result falls back to a
                                    // fixed tab name.
                                    if (PushJumpHandler.lastPushMessage.extra != null && PushJumpHandler.lastPushMessage.extra.get("coterie") != null) {
                                        SMomentTabVO vo = new Gson().fromJson(PushJumpHandler.lastPushMessage.extra.get("coterie"), SMomentTabVO.class);
                                        // Clearing lastPushMessage below ensures the same push is
                                        // not handled again on a later launch.
                                        String tabName = vo != null ? vo.getShortName() : "许愿";
                                        GrowingTracker.newEventBuilder(EventNames.ENTER_TAB)
                                                .addProperty(EventNames.TAB_NAME, tabName)
                                                .track2();
                                    }

                                    PushJumpHandler.lastPushMessage = null;
                                } else {
                                    // The last selected tab decides the tracked tab name; values
                                    // other than the two known ones report null.
                                    String lastTab = (String) PreferenceUtils.getValue("SPKeys_LAST_SELECT_TAB", "SUGAR");

                                    // When a launch jump is pending, home is not started here; the
                                    // flag is cleared so the next launch routes normally.
                                    if (!PushJumpHandler.pendingLaunchJump) {
                                        GrowingTracker.newEventBuilder(EventNames.ENTER_TAB)
                                                .addProperty(EventNames.TAB_NAME, "SUGAR".equals(lastTab) ? "许愿" : ("显摆".equals(lastTab) ? "显摆" : null))
                                                .track2();

                                        ClubHost.currentFlow().startHome(getActivity());
                                    }
                                    PushJumpHandler.pendingLaunchJump = false;
                                }

                                finish();
                            } else {
                                LoginAndRegGuideActivity.Companion.start(getActivity());
                                finish();
                            }
                        }

                        @Override
                        public void onFailed(APIStatus errMsg) {
                            // On failure a toast and the error layout are shown; tapping it runs
                            // start() again.
                            ToastUtils.showLong(errMsg.getMessage());
                            mLayoutMain.setVisibility(View.GONE);
                            mLayoutError.setVisibility(View.VISIBLE);
                            super.onFailed(errMsg);
                        }
                    });
                } else {
                    LoginAndRegGuideActivity.Companion.start(getActivity());
                    finish();
                }
            } else {
                LoginAndRegGuideActivity.Companion.start(getActivity());
                finish();
            }
        }
    }

    private void handlerIntent(Intent intent) {
        // Reads the jump entity from every intent, including ones delivered to onNewIntent,
        // replacing any earlier value.
        jumpActionEntity = (JumpActionEntity) intent.getSerializableExtra(EXTRA_JUMP_DATA);

        // A pending launch jump without an entity means this screen has nothing to route, so both
        // timers are cancelled before finishing to keep them from firing later.
        if (PushJumpHandler.pendingLaunchJump && jumpActionEntity == null) {
            if (mHandler != null) {
                mHandler.removeCallbacks(minTimeRunnable);
                mHandler.removeCallbacks(maxTimeRunnable);
            }
            finish();
        }
    }

    @Override
    protected void initImmersionBar() {
        // Hides the system bars for the whole splash.
        ImmersionBar.with(this).fullScreen(true).init();
    }
}
