/*
 * Serializable settings for one moment list: the limit and area selectors, a user filter, and the
 * tab and coterie context. Each tab predicate delegates to momentTabVO and returns false when no
 * tab is set. A list built with the default or the area-only constructor therefore reports none of
 * the tab kinds until momentTabVO is assigned.
 */
package club.brivoza.app.moment.model.entity;

import club.brivoza.app.common.select.model.SelectData;
import club.brivoza.app.moment.model.menum.EnumMomentAreaSelector;
import club.brivoza.app.moment.model.menum.EnumMomentLimitSelector;

import java.io.Serializable;

public class MomentListFragmentParam implements Serializable {
    public EnumMomentLimitSelector momentLimitSelector;
    // the coterie whose moments are listed; null outside a coterie
    public SCoterieVO coterie;
    public EnumMomentAreaSelector momentAreaSelector;
    public SelectData currentUserFilter;
    public SMomentTabVO momentTabVO;
    public boolean isOnGroup;
    public boolean hasCoterie;
    //是从圈子进来的
    public boolean fromGroup;

    public MomentListFragmentParam() {
    }

    /**
     * Sets only the area selector; momentLimitSelector, momentTabVO, coterie and the filter stay
     * null, and the flags stay false.
     */
    public MomentListFragmentParam(EnumMomentAreaSelector enumMomentAreaSelector) {
        this.momentAreaSelector = enumMomentAreaSelector;
    }

    public MomentListFragmentParam(EnumMomentLimitSelector momentLimitSelector, EnumMomentAreaSelector momentAreaSelector) {
        this.momentLimitSelector = momentLimitSelector;
        this.momentAreaSelector = momentAreaSelector;
    }

    public boolean isNearby() {
        return momentTabVO != null && momentTabVO.isNearby();
    }

    public boolean isHot() {
        return momentTabVO != null && momentTabVO.isHot();
    }

    public boolean isMoreCoterie() {
        return momentTabVO != null && momentTabVO.isMoreCoterie();
    }

    public boolean isAllWorld() {
        return momentTabVO != null && momentTabVO.isAllWorld();
    }

    public boolean isSquare() {
        return momentTabVO != null && momentTabVO.isSquare();
    }

    public boolean isRecommend() {
        return momentTabVO != null && momentTabVO.isRecommend();
    }

    public boolean isFocus() {
        return momentTabVO != null && momentTabVO.isFocus();
    }

    public boolean isOpenCert() {
        return momentTabVO != null && momentTabVO.isOpenCert();
    }

    /**
     * Returns fromGroup unchanged; setting coterie, isOnGroup or hasCoterie does not make this
     * true.
     */
    public boolean isTopicMomentList() {
        return fromGroup;
    }
}
