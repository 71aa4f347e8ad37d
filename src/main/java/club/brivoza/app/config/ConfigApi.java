package club.brivoza.app.config;

import club.brivoza.app.config.model.entity.SConfigVO;
import club.brivoza.app.config.model.result.CheckDeviceResult;
import club.brivoza.app.config.model.result.GetTipsConfigResult;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.annotation.ApiHeader;
import com.ch.base.net.annotation.ApiName;
import com.ch.base.net.annotation.ApiQuery;
import com.ch.base.net.params.BaseParam;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;
import com.ch.base.net.result.CommonResult;

/**
 * Implemented through ApiProxyFactory.create in ConfigComponent; the path in each annotation names the
 * endpoint, and every result arrives through the callback. The type parameters let a caller pick
 * the parameter and result classes within the bounds shown. checkDevice, getAppUpdateInfo,
 * activateAd and registerAd take a plain BaseParam, getFirstLogin takes a JsonParam, the rest a
 * BaseTokenParam; getTipsConfig takes no parameters.
 */
public interface ConfigApi {

    /**
     * 获取全局配置
     */
    @ApiName("/api/config")
    void getConfig(BaseTokenParam params, final ApiCallback<SConfigVO> callback);


    /**
     * 检查安卓上架审核配置
     */
    @ApiName("/api/config/android-check-audit")
    <P extends BaseTokenParam, T extends CommonResult> void checkAndroidAudit(P params, final ApiCallback<T> callback);


    /**
     * 获取风险词列表
     */
    @ApiName("/api/config/risk-word")
    <P extends BaseTokenParam, T extends CommonResult> void getRiskWords(P params, final ApiCallback<T> callback);

    /**
     * 获取首次登录
     */
    @ApiQuery("/api/behavior/first-login")
    <P extends JsonParam, T extends CommonResult> void getFirstLogin(P params, final ApiCallback<T> callback);

    /**
     * 获取IM敏感词列表
     */
    @ApiName("/api/config/badim-word")
    <P extends BaseTokenParam, T extends CommonResult> void getBadImWords(P params, final ApiCallback<T> callback);


    /**
     * 检查设备
     */
    @ApiName("/api/config/check-device")
    <P extends BaseParam, T extends CheckDeviceResult> void checkDevice(P params, final ApiCallback<T> callback);


    /**
     * 上报应用唤醒
     */
    @ApiQuery("/api/behavior/app/awake")
    <P extends BaseTokenParam, T extends CommonResult> void reportAppAwake(P params, final ApiCallback<T> callback);

    /**
     * 上报抓拍触发
     */
    @ApiQuery("/api/behavior/capture/fire")
    <P extends BaseTokenParam, T extends CommonResult> void reportCaptureFire(P params, final ApiCallback<T> callback);

    /**
     * 检查应用更新
     */
    @ApiName("/api/app/update/info")
    <P extends BaseParam, T extends CommonResult> void getAppUpdateInfo(P params, final ApiCallback<T> callback);

    /**
     * 激活广告
     */
    @ApiHeader("/api/active")
    <P extends BaseParam, T extends CommonResult> void activateAd(P params, final ApiCallback<T> callback);

    /**
     * 广告注册
     */
    @ApiHeader("/api/active/register")
    <P extends BaseParam, T extends CommonResult> void registerAd(P params, final ApiCallback<T> callback);

    /**
     * 获取标签列表
     */
    @ApiName("/api/config/labels")
    <P extends BaseTokenParam, T extends CommonResult> void getConfigLabels(P params, final ApiCallback<T> callback);

    /**
     * 获取配置MD5
     */
    @ApiName("/api/config/md5")
    <P extends BaseTokenParam, T extends CommonResult> void getConfigMd5(P params, final ApiCallback<T> callback);

    /**
     * 获取提示配置
     */
    @ApiName("/api/config/tips")
    <T extends GetTipsConfigResult> void getTipsConfig(final ApiCallback<T> callback);
}
