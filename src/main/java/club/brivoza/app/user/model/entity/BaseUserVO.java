/*
 * Holds one user's profile as parsed from a network result, and derives display strings and status
 * checks from its public fields. Several inputs come from outside the object: login channels are
 * packed as bits in association, certifications are read from the ownedPermissions list, the
 * current user id and location come from the global BaseConfig, and remarks come from the
 * UserModule controller. The image helpers change entries of pics in place. showCityAndTemperature
 * writes straight into three TextViews chosen by the caller. setInterestRed copies a count into
 * UserStorage.
 */
package club.brivoza.app.user.model.entity;

import android.text.TextUtils;
import android.widget.TextView;

import club.brivoza.app.common.model.entity.SUserImageForDetailVO;
import club.brivoza.app.common.model.entity.SUserImageVO;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.menum.EnumRegisterMode;
import club.brivoza.app.usercenter.model.entity.BadgeEnum;
import club.brivoza.app.usercenter.model.entity.CertEnum;
import club.brivoza.app.usercenter.model.entity.UserSchool;
import club.brivoza.app.utils.UserStorage;
import club.brivoza.app.wallet.model.entity.SWalletDetailVO;

import com.ch.base.BaseConfig;
import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用户基础信息
 */
public class BaseUserVO implements CommonResult {

    public String id;

    public String age;
    public String nickName;
    public String sugarId;
    public String birthday;

    public String icon;
    public String iconGif;// 头像动态图

    public String gender;

    public String appleName;
    public String qqName;
    public String wbName;// 微博
    public String wx;
    public String wxName;
    public String phone;
    /**
     * 是否 屏蔽查看我的信息
     */
    public boolean viewPrivacy;

    public boolean logout;// 注销申请中

    public ArrayList<String> wantLabels;
    public ArrayList<String> labels;
    public String emotionStatus;
    public String career;
    public String school;
    public String mindRelation;  //心理关系

    public String temperature;
    public String height;
    public String weight;
    public int bustSize;
    public String bustType;
    public String constellation;
    public String distance;
    public String interestCountStr;
    public String interestedCountStr;
    public String registerStatus; // unfinished
    public String activeLocation;
    /**
     * Bitmask of bound login channels, where each channel contributes the bits of its
     * EnumRegisterMode value; a value holding both the phone and QQ bits answers true for both
     * isBindPhone and isBindQQ.
     */
    public int association;// 关联情况

    public long registerTime; //注册时间

    /**
     * 认证状态
     */
    @Deprecated
    public int certs1 = 0;
    public ArrayList<SUserImageVO> pics;
    public String interestStatus;// 感兴趣状态
    public String userStatus;// 用户状态信息
    public String bindPhoneToShow;

    public SUserWishSimpleVO currentWish; // 当前 即将实现的愿望
    public boolean chatAcceptAll;
    public boolean avChatOff;

    public long denyImTillTime;// 禁言截至时间
    public long denyMomentTillTime;// 禁止发动态截至时间
    public long denyWishTillDate;// 禁止许愿截至时间

    public String momentPraiseCount;// 动态点赞总数
    public int allImagePraiseCount;
    public int applyTruthCount;
    /**
     * Numeric code that getRegisterMode maps back through EnumRegisterMode.valueOf.
     */
    public int registerMode;// 注册模式
    /**
     * 地理位置偏好
     * secret: 位置保密
     */
    public String coordinatePrivacy;
    public String preIcon;
    public String preGifIcon;// 头像动态图
    public String iconVideo;
    public String preVideoIcon;
    public boolean iconPending;// 头像是否审核中

    /**
     * Any value above zero makes isCertFailed return true.
     */
    public int nextApplyDayCount; //下次可申请认证的天数


    public int remainDays;
    public String picTips;

    @Deprecated
    public boolean coordinateOff;// 地址是否手动关闭

    /**
     * 是否签名认证
     */
    @Deprecated
    public boolean sugarCertPermission;

    /**
     * 是否用户自拍认证
     */
    @Deprecated
    public boolean realCert;


    public long lastMomentTime; //最后发布动态的时间

    public int openMomentCount;

    @Deprecated
    public int sweet;

    @Deprecated
    public ArrayList<String> momentPics;

    /**
     * 徽章情况
     */
    public List<CertEnum> ownedPermissions;
    public List<BadgeEnum> ownedBadges;

    public int interestedCount; //被关注数量
    public int interestCount; //关注数量
    public int interestedRedCount;//被关注红点数量


    /**
     * Starts as a fresh UserSchool, so the reads through school2 in showCompleteTips have an
     * object to start from even when no school data is parsed.
     */
    public UserSchool school2 = new UserSchool();

    public boolean useSystemIcon;// 是否使用系统默认头像
    public ArrayList<SMomentThumbVO> momentThumbs;// 动态缩略图

    public String waterSetting;

    /**
     * Each isBind check masks association with the channel's value and is true only when every bit
     * of that value is set.
     */
    public boolean isBindWeibo() {
        return (association & EnumRegisterMode.WEIBO.getValue()) == EnumRegisterMode.WEIBO.getValue();
    }

    public boolean isBindWechat() {
        return (association & EnumRegisterMode.WECHAT.getValue()) == EnumRegisterMode.WECHAT.getValue();
    }

    public boolean isBindQQ() {
        return (association & EnumRegisterMode.QQ.getValue()) == EnumRegisterMode.QQ.getValue();
    }

    public boolean isBindPhone() {
        return (association & EnumRegisterMode.PHONE.getValue()) == EnumRegisterMode.PHONE.getValue();
    }

    public boolean isBindApple() {
        return (association & EnumRegisterMode.APPLE.getValue()) == EnumRegisterMode.APPLE.getValue();
    }

    public EnumRegisterMode getRegisterMode() {

        return EnumRegisterMode.valueOf(registerMode);
    }

    public String getSPhone() {
        return bindPhoneToShow;
    }

    public String getHeight() {
        return TextUtils.isEmpty(height) ? "-" : height;
    }

    public String getWeight() {
        return TextUtils.isEmpty(weight) ? "-" : weight;
    }

    /**
     * Chooses the bust text in order: 100 gives the hidden marker, 101 with a type gives the type
     * alone, an empty type gives "-", otherwise size and type are joined, so 34 and "B" give
     * "34B"; 101 with no type falls through to "-".
     */
    public String getFullBust() {
        if (bustSize == 100) {
            return "不显示";
        } else if (bustSize == 101 && !TextUtils.isEmpty(bustType)) {
            return bustType;
        } else if (TextUtils.isEmpty(bustType)) {
            return "-";
        } else {
            return "" + bustSize + bustType;
        }
    }

    public boolean isFemale() {
        return "female".equalsIgnoreCase(gender);
    }

    public String genderStr() {
        return isFemale() ? "她" : "他";
    }

    /**
     * Finds the first matching id inside the loop and removes it only after the loop, because
     * removing while iterating an ArrayList would throw ConcurrentModificationException; with no
     * match, pics is left unchanged.
     */
    public void delImage(String imageId) {
        // 同步删除图片
        SUserImageForDetailVO target = null;
        for (SUserImageForDetailVO p : pics) {
            if (p.id.equals(imageId)) {
                target = p;
                break;
            }
        }
        if (target != null)
            pics.remove(target);
    }

    /**
     * Merges the new data into the first entry with the same id through its update method; an
     * image whose id is not in pics is not added.
     */
    public void updateImage(SUserImageForDetailVO image) {
        for (SUserImageForDetailVO p : pics) {
            if (p.id.equals(image.id)) {
                p.update(image);
                break;
            }
        }

    }

    /**
     * Flags only the first entry with this id as fired, leaving it in the list.
     */
    public void firedImage(String imageId) {
        for (SUserImageForDetailVO p : pics) {
            if (p.id.equals(imageId)) {
                p.fired = true;
                break;
            }
        }
    }

    /**
     * 获取我的 年龄, 星座, 情感
     */
    public String getMyInfo() {
        // Each empty part becomes "-" between " | " separators, so age "22", no constellation and
        // emotion "单身" give "22 | - | 单身".
        String info = "";
        if (TextUtils.isEmpty(age))
            info += "" + "- | ";
        else
            info += age + " | ";

        if (TextUtils.isEmpty(constellation))
            info += "- | ";
        else
            info += constellation + " | ";

        if (TextUtils.isEmpty(emotionStatus))
            info += "-";
        else
            info += emotionStatus;
        return info;
    }// 获取个人信息

    /**
     * Same as getMyInfo except that an empty emotion status adds "- | ", so age "22" with the
     * other two empty gives "22 | - | - | ".
     */
    public String getUserInfo() {
        String info = "";
        if (TextUtils.isEmpty(age))
            info += "" + "- | ";
        else
            info += age + " | ";

        if (TextUtils.isEmpty(constellation))
            info += "- | ";
        else
            info += constellation + " | ";

        if (TextUtils.isEmpty(emotionStatus))
            info += "- | ";
        else
            info += emotionStatus;
        return info;
    }// 获取个人信息

    public String getDistance() {
        return distance;
    }// 获取距离

    public String getMYB() {
        // Appends the unit to the coin count from myb and shows "0颗" when it is empty.
        return TextUtils.isEmpty(myb) ? "0颗" : myb + "颗";
    }// 获取推甜币

    /**
     * True only when id is non-empty and equals the global BaseConfig.uid.
     */
    public boolean isMySelf() {
        if (!TextUtils.isEmpty(id) && BaseConfig.uid.equals(id)) {
            return true;
        }
        return false;

    }

    /**
     * 推甜币
     */
    public String myb;

    public BaseUserVO() {

    }

    /**
     * 获取显示的用户名，有备注时用备注
     */
    public String getShowName() {
        // A non-empty remark stored for this id in the UserModule controller wins; otherwise the
        // nickname is used, and that itself falls back to the id.
        String alias = UserModule.sharedController().getMemo(String.valueOf(id));
        if (!TextUtils.isEmpty(alias)) return alias;
        return getNickName();
    }

    /**
     * 获取昵称
     */
    public String getNickName() {
        return TextUtils.isEmpty(nickName) ? String.valueOf(id) : nickName;
    }

    public boolean isFinished() {
        // Only the text "unfinished", in any letter case, counts as unfinished, so a null status
        // reads as finished.
        return !("unfinished".equalsIgnoreCase(registerStatus));
    }// 已完成注册

    /**
     * 是否已通过身份认证（certs1 为 2）
     */
    public boolean isCerted() {
        return certs1 == 2;
    }

    /**
     * 是否认证失败
     */
    public boolean isCertFailed() {

        return nextApplyDayCount > 0;
    }

    /**
     * 签名认证无效
     */
    public boolean isSugarInvalid() {

        // A user certified under certs1 whose ownedPermissions lacks sugarCert is reported
        // invalid.
        return certs1 == 2 && !hasSugarPermission();
    }
    /**
     * 有签名认证权限但没有实拍认证
     */
    public boolean isUnCertUser() {
        return hasSugarPermission() && !hasRealCert();
    }

    public String getAreaCode() {
        // An empty area code defaults to "+86".
        return TextUtils.isEmpty(areaCode) ? "+86" : areaCode;
    }

    public String areaCode;//手机区号


    /**
     * Always returns false.
     */
    public boolean checkHeadBadgeStatus() {
        return false;
    }

    public boolean isPicsEmpty() {
        return pics == null || pics.isEmpty();
    }

    /**
     * Counts one missing item for each value that is null, an empty string, the hidden marker
     * "不显示" or "secret", or an empty list, then one each for a nickname equal to the id and for an
     * untaken love test; tips show from two missing up, so empty weight and career with all else
     * filled gives 2 and returns true. The list is raw because it mixes strings with label lists.
     */
    public boolean showCompleteTips() {
        int count = 0;
        ArrayList profileValues = new ArrayList(Arrays.asList(
                weight, height, school2.getCampus().getName(),
                school2.getJunior().getName(), school2.getSenior().getName(),
                school2.getPrimary().getName(), career,
                constellation, emotionStatus, activeLocation, wantLabels, labels));

        for (Object v : profileValues) {
            if (v == null) {
                count = count + 1;
            } else {
                if (v instanceof String && TextUtils.isEmpty((String) v)) {
                    count = count + 1;
                } else {
                    if ("不显示".equals(v) || "secret".equals(v)) {
                        count = count + 1;
                    } else if (v instanceof ArrayList) {
                        if (((ArrayList) v).size() == 0) {
                            count = count + 1;
                        }
                    }
                }
            }
        }

        if (nickName != null && nickName.equals(id)) { // 昵称未完成
            count = count + 1;
        }
        // loveInfo must already be set, since it is dereferenced without a check.
        if (!loveInfo.loveTested) { // 恋爱测试未完成
            count = count + 1;
        }
        return count >= 2;
    }

    public SLoveInfoVO loveInfo;

    public double fireMediaViewTime;

    public int getFireTime() {
        // Truncating cast, so 2.5 seconds becomes 2500 milliseconds and 0.0015 seconds becomes 1.
        return (int) (fireMediaViewTime * 1000);// 秒转毫秒
    }

    /**
     * 是否实拍认证
     */
    public boolean hasRealCert() {
        // Each permission check is a list membership test, and a null list answers false.
        return ownedPermissions != null && ownedPermissions.contains(CertEnum.realCert);
    }

    public boolean hasIconCert() {
        return ownedPermissions != null && ownedPermissions.contains(CertEnum.iconCert);
    }

    public boolean hasSugarPermission() {
        return ownedPermissions != null && ownedPermissions.contains(CertEnum.sugarCert);

    }

    public boolean hasSugarOrHeadCert() {
        return ownedPermissions != null && (hasIconCert() || hasSugarPermission());
    }

    /**
     * 城市和温度
     */
    public void showCityAndTemperature(TextView city, TextView temp, TextView vTips) {
        // Secret location is checked before the missing-location case, so a user with secret
        // privacy never sees the retry prompt; otherwise the distance shows, with temperature "26"
        // rendered as " (26℃)".
        boolean lock = hasSecretLocation();

        if (lock) {
            city.setText("位置保密");
            vTips.setText(" (显示位置，让更多人能看见你)");
            temp.setText("");
        } else {
            if (hasNoLocation()) {
                city.setText("获取失败");
                vTips.setText(" 点击重新获取");
                temp.setText("");
            } else {
                city.setText(distance);
                if (temperature == null || "".equals(temperature)) {
                    temp.setText("");
                } else {
                    temp.setText(" (" + temperature + "℃" + ")");
                }
                vTips.setText("");

            }
        }

    }

    public boolean hasNoLocation() { // 检查定位
        // True exactly when latitude equals -1.0, the value under which showCityAndTemperature
        // shows 获取失败.
        return BaseConfig.latitude == -1.0;
    }

    public boolean hasSecretLocation() { // 是否位置保密
        // Expects coordinatePrivacy to be non-null, because equals is called on the field itself.
        return coordinatePrivacy.equals("secret");
    }

    /**
     * 获取当前显示的头像
     */
    public String getShowIcon() {
        // A non-empty animated icon takes priority over the static icon.
        return TextUtils.isEmpty(iconGif) ? icon : iconGif;
    }

    /**
     * 获取当前已经过审的头像
     */
    public String getApprovedStaticIcon() {
        // While iconPending is true, returns preIcon instead of icon.
        return iconPending ? preIcon : icon;
    }


    /**
     * Stores the count boxed as an Integer under the key SP_REQUEST_INTERESTING.
     */
    public void setInterestRed() {
        UserStorage.INSTANCE.put("SP_REQUEST_INTERESTING",
                Integer.valueOf(interestedRedCount));

    }

    public SWalletDetailVO walletDetail;

    public String _aliasIcon;
    public String _aliasIconGif;
    public String _aliasIconVideo;

    public SMemoLabelVO memoLabel;
    public boolean canChat;//是否有聊天权限
    public String refreshTip;//刷新的位置提示
    /**
     * 是否显示禁用IM后的提示框
     */
    public boolean momentFireDenied;
    /**
     * 禁用IM后的提示框 内容
     */
    public String momentFireDeniedMsg;

    // 显示开通口令功能
    public boolean chatPrivacyUpgradeFlag;

    // 开通聊天认证徽章
    public ArrayList<String> chatCertBadges;

    public String certChannel;

    /**
     * 土豪、男神、学霸、优职认证状态（旧资料页）：0 未认证，1 认证中，其余为已认证
     */
    public int certs2;
    /**
     * certs4, certs8 and certs16 use the same 0, 1 or other encoding as certs2 and are turned into
     * text by certsDesc.
     */
    public int certs4;
    public int certs8;
    public int certs16;

    public String getCerts2Desc() {
        return certsDesc(certs2);
    }

    public String getCerts4Desc() {
        return certsDesc(certs4);
    }

    public String getCerts8Desc() {
        return certsDesc(certs8);
    }

    public String getCerts16Desc() {
        return certsDesc(certs16);
    }

    /**
     * Any value other than 0 or 1, including 2 or -1, reads as 已认证.
     */
    private static String certsDesc(int certs) {
        return certs == 0 ? "未认证" : certs == 1 ? "认证中" : "已认证";
    }
}
