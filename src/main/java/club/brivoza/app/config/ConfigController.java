/*
 * ConfigController wraps the ConfigApi calls and keeps their results in memory: the global config,
 * risk words, the first-login record, IM sensitive words and the device id used for ad activation.
 * The config goes to the moment controller and LocationConfig on load and is also persisted under
 * a Hawk key. loadConfig reuses that stored copy only when its md5 matches the one the server
 * reports. Ad setup has an order: activateAd has to succeed first so that registerAd has a device
 * id, and a successful registerAd sets the Hawk flag that keeps activateAd from running again.
 */
package club.brivoza.app.config;

import android.text.TextUtils;

import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.common.StatisEvents;
import club.brivoza.app.common.model.result.AppUpdateInfo;
import club.brivoza.app.config.model.entity.EnumSweetActions;
import club.brivoza.app.config.model.entity.SAppAwakeVO;
import club.brivoza.app.config.model.entity.SCaptureMomentFireVO;
import club.brivoza.app.config.model.entity.SConfigVO;
import club.brivoza.app.config.model.entity.SUserFirstLoginVO;
import club.brivoza.app.config.model.request.AdActiveParam;
import club.brivoza.app.config.model.request.AdActiveRegisterParam;
import club.brivoza.app.config.model.request.BehaviorCaptureFireParam;
import club.brivoza.app.config.model.request.GetCheckDeviceParam;
import club.brivoza.app.config.model.request.GetConfigLabelsParam;
import club.brivoza.app.config.model.request.PutBehaviorAppAwakeParam;
import club.brivoza.app.config.model.request.UserFirstLoginParam;
import club.brivoza.app.config.model.result.AdActiveResult;
import club.brivoza.app.config.model.result.BadIMWordResult;
import club.brivoza.app.config.model.result.CheckDeviceResult;
import club.brivoza.app.config.model.result.GetConfigLabelsResult;
import club.brivoza.app.config.model.result.RiskWordResult;
import club.brivoza.app.config.model.result.SConfigMd5VO;
import club.brivoza.app.moment.MomentComponent;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;

import com.ch.base.BaseApplication;
import com.ch.base.BaseConfig;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.params.BaseParam;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.DeviceIdUtils;
import com.ch.base.utils.Md5Utils;
import com.ch.webview.WebHelper;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

public class ConfigController {

    /**
     * Set by the md5 path of loadConfig, by fetchConfigFromServer and by ensureConfig;
     * refreshConfig never writes it, and reset does not clear it.
     */
    private SConfigVO config;//配置信息
    private RiskWordResult riskWords;//风险词列表
    /**
     * Filled only by a successful activateAd and held in memory only, so registerAd does nothing
     * after a restart until activateAd succeeds again.
     */
    private String deviceId;//广告激活用
    private SUserFirstLoginVO firstLoginInfo;
    /**
     * True while a first-login request is in flight; both response paths clear it.
     */
    private boolean firstLoginPending = false;
    /**
     * Only ever appended to, never cleared; getBadImWords hands out this same list object.
     */
    private ArrayList<String> badImWords = new ArrayList<>();//IM敏感词列表

    /**
     * Clears only the first-login cache, so the next fetchFirstLogin asks the server again; the
     * config, risk words and IM words stay cached.
     */
    public void reset() {
        firstLoginInfo = null;
        firstLoginPending = false;
    }

    /**
     * Returns the cached record at once if there is one; otherwise it sends a single request and
     * caches what comes back, including a null.
     */
    public synchronized void fetchFirstLogin(final ApiCallback<SUserFirstLoginVO> callback) {
        if (firstLoginInfo != null) {
            callback.onSuccess(firstLoginInfo);
            return;
        }
        // A call made while a request is in flight returns here, and its callback is never
        // invoked; only the caller that started the request hears back.
        if (firstLoginPending) return;
        firstLoginPending = true;
        UserFirstLoginParam params = new UserFirstLoginParam();
        ConfigComponent.getConfigApi().getFirstLogin(params, new ApiCallback<SUserFirstLoginVO>() {
            @Override
            public void onSuccess(SUserFirstLoginVO data) {
                firstLoginPending = false;
                firstLoginInfo = data;
                callback.onSuccess(firstLoginInfo);
            }

            @Override
            public void onFailed(APIStatus status) {
                firstLoginPending = false;
                callback.onFailed(status);
            }
        });
    }

    /**
     * The first non-null result is cached for good. Until then, each call sends its own request,
     * so calls that overlap each hit the server.
     */
    public void fetchRiskWords(final ResultCallback<RiskWordResult> callback) {
        if (riskWords != null) {
            callback.onSuccess(riskWords);
        } else {
            BaseTokenParam p = new BaseTokenParam();
            ConfigComponent.getConfigApi().getRiskWords(p, new ApiCallback<RiskWordResult>() {
                @Override
                public void onSuccess(RiskWordResult data) {
                    // A null body counts as a failure and is not cached, so the next call tries
                    // again.
                    if (data != null) {
                        riskWords = data;
                        callback.onSuccess(riskWords);
                    } else {
                        callback.onFailed();
                    }
                }

                @Override
                public void onFailed(APIStatus status) {
                    callback.onFailed();
                }
            });
        }
    }

    /**
     * 获取配置信息，本地缓存的MD5与服务器一致时使用缓存，否则从服务器读取
     */
    public void loadConfig(final ResultCallback<SConfigVO> callback) {
        // This cache path also sets channelId from shareUrl, so the field stays in step even when
        // no request is made.
        if (config != null) {
            LocationConfig.channelId = config.shareUrl;
            callback.onSuccess(config);
        } else if (Hawk.contains("SPKeys_SP_CONFIG_3700") && Hawk.get("SPKeys_SP_CONFIG_3700") != null) {
            // A stored config exists, so only the server md5 is fetched; the full config is
            // downloaded only if the md5 check fails.
            ConfigComponent.getConfigApi().getConfigMd5(new BaseTokenParam(), new ApiCallback<SConfigMd5VO>() {
                @Override
                public void onSuccess(SConfigMd5VO data) {
                    super.onSuccess(data);

                    SConfigVO configVO = Hawk.get("SPKeys_SP_CONFIG_3700");
                    // All four values must be non-null and the two md5 strings must be equal. For
                    // example, a stored md5 equal to the server's reuses the stored copy without a
                    // full download, while any difference falls through to fetchConfigFromServer.
                    if (data != null && data.getMd5() != null && configVO != null && configVO.md5 != null && data.getMd5().equals(configVO.md5)) {
                        config = configVO;
                        LocationConfig.channelId = config.shareUrl;
                        // Each sweetActions entry whose key maps to one of three actions hands its
                        // value to the moment controller. For example, a USE_ALIAS entry with
                        // value "3" calls setAliasUsage(3). A value that is not a decimal integer
                        // makes Integer.parseInt throw.
                        if (config.sweetActions != null) {
                            for (int i = 0; i < config.sweetActions.size(); i++) {
                                if (EnumSweetActions.getEnum(config.sweetActions.get(i).key) == EnumSweetActions.USE_ALIAS) {
                                    MomentComponent.getMomentController().setAliasUsage(Integer.parseInt(config.sweetActions.get(i).value));
                                }
                                if (EnumSweetActions.getEnum(config.sweetActions.get(i).key) == EnumSweetActions.MOMENT_CREATE) {
                                    MomentComponent.getMomentController().setCreateUsage(Integer.parseInt(config.sweetActions.get(i).value));
                                }
                                if (EnumSweetActions.getEnum(config.sweetActions.get(i).key) == EnumSweetActions.MOMENT_COMMENT) {
                                    MomentComponent.getMomentController().setCommentUsage(Integer.parseInt(config.sweetActions.get(i).value));
                                }
                            }
                        }
                        callback.onSuccess(config);
                    } else {
                        // The report is sent only when something is null, and it flags each null
                        // as "true" or "false". Two non-null md5 values that differ skip the
                        // report and go straight to a full fetch.
                        if (data == null || data.getMd5() == null || configVO == null || configVO.md5 == null) {
                            StatisEvents.create()
                                    .put("data == null", (data == null) + "")
                                    .put("data.getMd5() == null", (data != null && data.getMd5() == null) + "")
                                    .put("configVO == null", (configVO == null) + "")
                                    .put("configVO.md5 == null", (configVO != null && configVO.md5 == null) + "")
                                    .report(BaseApplication.getAppContext(), "configMD5Error");
                        }
                        fetchConfigFromServer(callback);
                    }
                }

                @Override
                public void onFailed(APIStatus status) {
                    super.onFailed(status);
                    StatisEvents.create()
                            .put("onFailed", status.getMessage())
                            .report(BaseApplication.getAppContext(), "configMD5Error");
                    // A failed md5 request is reported and then handled like a mismatch, by a full
                    // fetch.
                    fetchConfigFromServer(callback);
                }
            });

        } else {
            fetchConfigFromServer(callback);
        }
    }

    /**
     * Always calls the server, and a non-null result replaces the in-memory config. A null body or
     * a failure is reported under "configError" and passed on as onFailed.
     */
    public void fetchConfigFromServer(final ResultCallback<SConfigVO> callback) {
        ConfigComponent.getConfigApi().getConfig(new BaseTokenParam(), new ApiCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO data) {
                if (data != null) {
                    config = data;
                    // The caller is notified before the config is written to Hawk, before the
                    // usage values reach the moment controller and before channelId is set. In the
                    // md5 path of loadConfig, those steps come before the callback.
                    callback.onSuccess(config);
                    Hawk.put("SPKeys_SP_CONFIG_3700", config);
                    if (config.sweetActions != null) {
                        for (int i = 0; i < config.sweetActions.size(); i++) {
                            if (EnumSweetActions.getEnum(config.sweetActions.get(i).key) == EnumSweetActions.USE_ALIAS) {
                                MomentComponent.getMomentController().setAliasUsage(Integer.parseInt(config.sweetActions.get(i).value));
                            }
                            if (EnumSweetActions.getEnum(config.sweetActions.get(i).key) == EnumSweetActions.MOMENT_CREATE) {
                                MomentComponent.getMomentController().setCreateUsage(Integer.parseInt(config.sweetActions.get(i).value));
                            }
                            if (EnumSweetActions.getEnum(config.sweetActions.get(i).key) == EnumSweetActions.MOMENT_COMMENT) {
                                MomentComponent.getMomentController().setCommentUsage(Integer.parseInt(config.sweetActions.get(i).value));
                            }
                        }
                    }
                    LocationConfig.channelId = config.shareUrl;
                } else {
                    StatisEvents.create()
                            .put("onSuccess", "data == null")
                            .report(BaseApplication.getAppContext(), "configError");
                    callback.onFailed();
                }

            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                StatisEvents.create()
                        .put("onFailed", status.getMessage())
                        .report(BaseApplication.getAppContext(), "configError");
                callback.onFailed();
            }
        });
    }

    //检查Android上架审核配置
    public void checkAndroidAudit(final ApiCallback<SConfigVO> callback) {
        ConfigComponent.getConfigApi().checkAndroidAudit(new BaseTokenParam(), callback);
    }

    /**
     * 重新获取全局配置
     */
    public void refreshConfig(final ResultCallback<SConfigVO> callback) {
        // Leaves the cached and persisted config untouched and only passes the fresh data on. A
        // null body or a failure never reaches the callback at all.
        ConfigComponent.getConfigApi().getConfig(new BaseTokenParam(), new ApiCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO data) {
                if (data != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
            }
        });
    }

    /**
     * 保证读取到服务器端配置
     */
    public void ensureConfig() {
        // Does nothing once a config is cached. A fetched config is kept in memory, persisted as
        // fetchConfigFromServer persists it (the screens that read the stored copy find it), and
        // applied; failures are dropped silently.
        if (config == null) {
            final BaseTokenParam p = new BaseTokenParam();
            ConfigComponent.getConfigApi().getConfig(p, new ApiCallback<SConfigVO>() {
                @Override
                public void onSuccess(SConfigVO data) {
                    if (data != null) {
                        config = data;
                        Hawk.put("SPKeys_SP_CONFIG_3700", config);
                        LocationConfig.channelId = config.shareUrl;
                        if (config.sweetActions != null) {
                            for (int i = 0; i < config.sweetActions.size(); i++) {
                                if (EnumSweetActions.getEnum(config.sweetActions.get(i).key) == EnumSweetActions.USE_ALIAS) {
                                    MomentComponent.getMomentController().setAliasUsage(Integer.parseInt(config.sweetActions.get(i).value));
                                }
                                if (EnumSweetActions.getEnum(config.sweetActions.get(i).key) == EnumSweetActions.MOMENT_CREATE) {
                                    MomentComponent.getMomentController().setCreateUsage(Integer.parseInt(config.sweetActions.get(i).value));
                                }
                                if (EnumSweetActions.getEnum(config.sweetActions.get(i).key) == EnumSweetActions.MOMENT_COMMENT) {
                                    MomentComponent.getMomentController().setCommentUsage(Integer.parseInt(config.sweetActions.get(i).value));
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailed(APIStatus status) {
                    super.onFailed(status);
                }
            });
        }
    }

    public void reportAppAwake(final ApiCallback<SAppAwakeVO> callback) {
        ConfigComponent.getConfigApi().reportAppAwake(new PutBehaviorAppAwakeParam(), callback);
    }

    /**
     * Fire-and-forget: the result and any failure only go to the ApiCallback base methods.
     */
    public void reportAppAwakeSilently() {
        reportAppAwake(new ApiCallback<SAppAwakeVO>() {
            @Override
            public void onSuccess(SAppAwakeVO data) {
                super.onSuccess(data);
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
            }
        });
    }

    /**
     * The suspected text goes into the request unchanged. On success, the momentFireDenied flag is
     * copied to LocationConfig.gpsEnabled and to the current user, and a user reload is started.
     */
    public void reportCaptureFire(String suspected, final ApiCallback<SCaptureMomentFireVO> callback) {
        BehaviorCaptureFireParam p = new BehaviorCaptureFireParam();
        p.suspected = suspected;
        ConfigComponent.getConfigApi().reportCaptureFire(p, new ApiCallback<SCaptureMomentFireVO>() {
            @Override
            public void onSuccess(SCaptureMomentFireVO data) {
                // The reload runs in parallel with the rest of this handler and sets
                // LocationConfig.deviceId from the user's momentFireDeniedMsg; the code does not
                // wait for it.
                UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
                    @Override
                    public void onSuccess(BaseUserVO data) {
                        super.onSuccess(data);
                        LocationConfig.deviceId = data.momentFireDeniedMsg;
                    }
                });
                // The user is read before any result of the reload could apply, so the flag is set
                // on the object held now; with no user, only LocationConfig changes.
                BaseUserVO user = UserModule.sharedController().getUser();
                if (data != null) {
                    LocationConfig.gpsEnabled = data.momentFireDenied;
                    if (user != null) {
                        user.momentFireDenied = data.momentFireDenied;
                    }
                }
                // Runs even when data is null, so callers must handle a null result.
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(APIStatus status) {
                callback.onFailed(status);
            }
        });
    }

    public void fetchConfigLabels(String configKey, String antiPollution, int hotRecommend, final ApiCallback<GetConfigLabelsResult> callback) {
        ConfigComponent.getConfigApi().getConfigLabels(new GetConfigLabelsParam(configKey, antiPollution, hotRecommend), callback);
    }

    /**
     * Each successful call appends to the list, so calling twice stores every word twice. Failures
     * are ignored, and the caller gets no signal either way.
     */
    public void fetchBadImWords() {
        ConfigComponent.getConfigApi().getBadImWords(new BaseTokenParam(), new ApiCallback<BadIMWordResult>() {
            @Override
            public void onSuccess(BadIMWordResult data) {
                if (data != null) {
                    badImWords.addAll(data);
                }
            }

            @Override
            public void onFailed(APIStatus status) {

            }
        });
    }

    /**
     * Callers get the live list, so changes they make affect every later reader, and words added
     * by an in-flight fetch show up in it.
     */
    public ArrayList<String> getBadImWords() {
        return badImWords;
    }

    public void checkAppUpdate(final ApiCallback<AppUpdateInfo> callback) {
        ConfigComponent.getConfigApi().getAppUpdateInfo(new BaseParam(), callback);
    }

    /**
     * Runs only for channels that start with one of two prefixes, and only while the Hawk
     * ad-active flag is not true; the flag reads as false when it is absent.
     */
    public void activateAd() {
        if ((BaseConfig.channel.startsWith("bilibili") || BaseConfig.channel.startsWith("qudao")) && !Hawk.get("SPKeys_SP_AD_ACTIVE", false)) {
            AdActiveParam params = new AdActiveParam();
            // Each identifier is MD5-hashed and lowercased before it is sent, so the raw values
            // never go into the request.
            params.androidId = Md5Utils.md5(DeviceIdUtils.getAndroidId(BaseApplication.getAppContext())).toLowerCase();
            params.imei = Md5Utils.md5(DeviceIdUtils.getImei(BaseApplication.getAppContext())).toLowerCase();
            params.mac = Md5Utils.md5(DeviceIdUtils.getMacAddress(BaseApplication.getAppContext())).toLowerCase();
            params.userAgent = WebHelper.getUserAgent();
            ConfigComponent.getConfigApi().activateAd(params, new ApiCallback<AdActiveResult>() {
                @Override
                public void onSuccess(AdActiveResult data) {
                    super.onSuccess(data);
                    if (data != null) {
                        // Keeping the returned id is what lets registerAd proceed; a failure
                        // leaves deviceId unchanged.
                        deviceId = data.deviceId;
                    }
                }

                @Override
                public void onFailed(APIStatus status) {
                    super.onFailed(status);
                }
            });
        }
    }

    /**
     * Does nothing until activateAd has stored a non-empty device id.
     */
    public void registerAd() {
        if (!TextUtils.isEmpty(deviceId)) {
            AdActiveRegisterParam params = new AdActiveRegisterParam();
            params.deviceId = deviceId;
            ConfigComponent.getConfigApi().registerAd(params, new ApiCallback<CommonResult>() {
                @Override
                public void onSuccess(CommonResult data) {
                    super.onSuccess(data);
                    // A successful registration sets the flag that makes later activateAd calls do
                    // nothing.
                    markAdActivated();
                }

                @Override
                public void onFailed(APIStatus status) {
                    super.onFailed(status);
                }
            });
        }
    }

    /**
     * Written under the same Hawk key that activateAd checks; it is public, so callers can also
     * set the flag without registering.
     */
    public void markAdActivated() {
        Hawk.put("SPKeys_SP_AD_ACTIVE", true);
    }

    public void checkDevice(String deviceToken, final ApiCallback<CheckDeviceResult> callback) {
        GetCheckDeviceParam params = new GetCheckDeviceParam();
        params.deviceToken = deviceToken;
        ConfigComponent.getConfigApi().checkDevice(params, callback);
    }

    /*
     * The same config loads under the names and callback shapes other callers use.
     */
    public void getConfig(ResultCallback<SConfigVO> callback) {
        loadConfig(callback);
    }

    /**
     * Adapts an IConfigCallback to the cache-aware loadConfig, turning onSuccess into success and
     * onFailed into error.
     */
    public void getConfig(final IConfigCallback<SConfigVO> callback) {
        loadConfig(new ResultCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO result) {
                callback.success(result);
            }

            @Override
            public void onFailed() {
                callback.error();
            }
        });
    }

    /**
     * Overload resolution picks loadConfig(ConfigCallback) here, so a failure arrives as onEmpty.
     */
    public void getConfig(ConfigCallback<SConfigVO> callback) {
        loadConfig(callback);
    }

    /**
     * A failed load is reported as empty.
     */
    public void loadConfig(final ConfigCallback<SConfigVO> callback) {
        loadConfig(new ResultCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailed() {
                callback.onEmpty();
            }
        });
    }

    public void requestConfig(ResultCallback<SConfigVO> callback) {
        loadConfig(callback);
    }

    public void requestConfig(ConfigCallback<SConfigVO> callback) {
        loadConfig(callback);
    }

    /**
     * Unlike getConfig and requestConfig, this skips both the memory cache and the md5 check and
     * always downloads the full config.
     */
    public void fetchConfig(ResultCallback<SConfigVO> callback) {
        fetchConfigFromServer(callback);
    }

    /**
     * Fetches the config from the server again, replacing the cached and persisted copies.
     */
    public void refresh() {
        // The empty callback throws away both outcomes; a failure still gets reported to
        // statistics by fetchConfigFromServer.
        fetchConfigFromServer(new ResultCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO result) {
            }

            @Override
            public void onFailed() {
            }
        });
    }
}
