/*
 * Holds the server configuration snapshot as one result object that the client reads field by
 * field. Most option lists are SConfigTemplateVO key/value pairs, which wheel pickers can show
 * directly. Region data instead uses the nested SDomainVo tree. Several settings come in male and
 * female variants side by side, such as clients, labels and emotion status. behaviorLimit is built
 * in its initializer, so its limit defaults exist before any server value is assigned.
 */
package club.brivoza.app.config.model.entity;

import club.brivoza.app.arrangement.model.entity.ArrangeAge;
import club.brivoza.app.common.model.entity.CareerPO;
import club.brivoza.app.user.model.entity.SViewPhotoCostMybVO;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

/***
 * 服务器配置数据
 */
public class SConfigVO implements CommonResult {

    public String femaleClient;
    public String femaleClientName;
    public String maleClient;
    public String maleClientName;
    public String wxMaleClient;
    public String wxFemaleClient;
    public Long time;
    public String md5;
    public ArrayList<SConfigTemplateVO> userFilters;
    public ArrayList<String> bustType;
    public ArrayList<Integer> bustSize;
    public ArrayList<SConfigTemplateVO> clubStatusFilters;
    /**
     * Unlike domain, this is a single SDomainVo node; any options under it live in its sub list.
     */
    public SDomainVo arrangeRelativePosFilters;
    /**
     * Top-level region nodes. Each converts to a Province or City through SDomainVo, and that
     * conversion ignores the nested sub list.
     */
    public ArrayList<SDomainVo> domain;
    public ArrayList<SConfigTemplateVO> height;
    public ArrayList<SConfigTemplateVO> weight;
    public ArrayList<CareerPO> careerList;
    /**
     * 圈子筛选-别名
     */
    public ArrayList<SConfigTemplateVO> momentAliasFilters;
    public ArrayList<SConfigTemplateVO> mindRelation;
    public boolean certsFree;
    /**
     * Plain string; RecommendSwitch names "recommend" and "arrange" as values of this kind.
     */
    public String recommendSwitch;
    public ArrayList<SConfigTemplateVO> momentAreaFilters;
    public ArrayList<String> maleSysLabel;
    public ArrayList<String> femaleSysLabel;

    public ArrayList<String> maleHobbyLabel;
    public ArrayList<String> femaleHobbyLabel;

    public ArrangeAge arrangeAgeLimit;

    public ArrayList<SConfigTemplateVO> maleEmotionStatus;
    public ArrayList<SConfigTemplateVO> femaleEmotionStatus;

    public ArrayList<SConfigTemplateVO> complains;
    public ArrayList<SConfigTemplateVO> commentComplains;
    public ArrayList<SConfigTemplateVO> userComplains;
    public ArrayList<SConfigTemplateVO> teamComplains;
    public ArrayList<SConfigTemplateVO> momentComplains;

    /**
     * Keys here can be passed to EnumSweetActions.getEnum, which turns unknown keys into NOT.
     */
    public ArrayList<SConfigTemplateVO> sweetActions;

    public ArrayList<SConfigTemplateVO> chatPrivacySetting;
    public ArrayList<SConfigTemplateVO> avChatPrivacySetting;

    /**
     * 上传图片最大数量
     */
    public int photoMaxCount;
    /**
     * 查看私密照
     */
    public SViewPhotoCostMybVO viewPhotoCostMyb;

    public ImCandyProductVO imCandyProduct;

    /**
     * Never null unless reassigned, so the SBehaviorLimitVO defaults apply until other limits are
     * set.
     */
    public SBehaviorLimitVO behaviorLimit = new SBehaviorLimitVO();

    public boolean inReview;
    /**
     * 是否强制刷新 config
     */
    public boolean forceUpdate;
    /**
     * 分享链接
     */
    public String shareUrl;
    public SOpenCertConfigVO openCertConfig;
    public boolean ydPhoneToken;
    /**
     * 碎片录屏相关
     */
    public boolean filterFire = false;
    /**
     * 是否关闭自查标签
     */
    public boolean imageSelfTagOff = false;

    public long momentUnReadRefreshTime = 0L;
    public SMomentConfigVO momentConfig;
    /**
     * 心愿相关配置
     */
    public SWishConfigVO wishConfig;

}
