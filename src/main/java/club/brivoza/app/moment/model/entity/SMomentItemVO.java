/*
 * Models one feed moment as public fields, plus methods that patch it in place for picture, video
 * and comment events. The burn methods first match the event's moment id against id and return
 * whether anything changed. A caller can therefore offer one event to every item and redraw only
 * the item that returns true. Equality rests on id alone, and getItemType hands _itemType to the
 * list.
 */
package club.brivoza.app.moment.model.entity;

import club.brivoza.app.club.model.entity.SCoordinateVO;
import club.brivoza.app.config.model.entity.EnumMomentCommentStatus;
import club.brivoza.app.moment.MomentListDataInterface;

import com.ch.base.net.result.CommonResult;
import com.netease.nim.uikit.common.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SMomentItemVO implements MomentListDataInterface, CommonResult
{
    public String distance;
    public String focusSource;
    public UserBrief user;
    public String id;
    public String releaseTime;
    public String desc;
    public String visibility;
    public ArrayList<MomentPic> pics;
    public ArrayList<MomentVoice> voices;
    public String time;
    public String loc;
    public boolean owner;
    public boolean praised;
    public ArrayList<UserBrief> praiseUsers;
    public MomentVideo video;
    public MomentVote vote;
    public String firedColor;
    public ArrayList<MomentDetailComment> comments = new ArrayList<MomentDetailComment>();

    public boolean didVisibleSet;
    public boolean nearBy;

    public boolean myPrivate;

    /**
     * 在圈内展示
     */
    public ArrayList<SMomentTabVO> coteries;
    public SCoterieVO coterieVO;// 所在圈子
    /**
     * 神评
     */
    public ArrayList<MomentDetailComment> godComments;
    public String commentStatus;
    public boolean commentClosed;

    public SAliasVO myAlias;

    public HashMap<String, String> atMap;
    public String foldTips;
    /**
     * 是否显示加载更多评论按钮
     */
    public boolean moreComments;
    public int commentCount;
    public int praiseCount;
    public boolean canChatMaster = false;
    public boolean official;// 官方发布
    public SCoordinateVO coordinate;
    public STeamBriefVO shareTeam;

    public String type;

    public String shareUrl;

    /**
     * Returned by getItemType: 0 for an ordinary moment, or the type given to the one-argument
     * constructor.
     */
    public int _itemType = 0;

    // the card a list row of type 236 shows (an ExtMomentFeed)
    public Object extData;

    public SMomentItemVO() {
    }

    /**
     * A nonzero type also gets a synthetic id such as "ext_type_236". Typed rows then have a
     * non-null id, and two rows of the same type compare equal.
     */
    public SMomentItemVO(int momentType) {
        if (momentType != 0) {
            this.id = "ext_type_" + momentType;
        }
        this._itemType = momentType;
    }

    /**
     * Marks the first picture whose idx matches as fired and blanks its url. False means the event
     * is for another moment or no picture has that index.
     */
    public boolean firePic(BCMomentPhotoFire dto) {
        if (this.id == null) {
            return false;
        }
        if (this.id.equals(dto.momentId)) {
            Iterator<MomentPic> iterator = pics.iterator();
            while (iterator.hasNext()) {
                MomentPic pic = iterator.next();
                if (pic.idx != dto.idx) {
                    continue;
                }
                pic.fired = true;
                pic.url = "";
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Uses the same matching as firePic, but only clears fire and keeps the url.
     */
    public boolean cancelBurnPic(BCMomentPhotoFire dto) {
        if (this.id == null) {
            return false;
        }
        if (this.id.equals(dto.momentId)) {
            Iterator<MomentPic> iterator = pics.iterator();
            while (iterator.hasNext()) {
                MomentPic pic = iterator.next();
                if (pic.idx != dto.idx) {
                    continue;
                }
                pic.fire = false;
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * A null video clears just the current video's fire flag; otherwise the given video replaces
     * the stored one.
     */
    public boolean cancelBurnVideo(String momentId, MomentVideo video) {
        if (this.id != null && this.id.equals(momentId)) {
            if (video == null) {
                this.video.fire = false;
            } else {
                this.video = video;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Items lacking an id never equal anything; otherwise the ids decide.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SMomentItemVO) {
            SMomentItemVO vo = (SMomentItemVO) o;
            if (id == null || vo.id == null) {
                return false;
            }
            return vo.id.equals(id);
        }
        return false;
    }

    @Override
    public int getItemType() {
        return _itemType;
    }

    /**
     * A missing status counts as PRIVACY; otherwise getEnum maps the string.
     */
    public EnumMomentCommentStatus getCommentStatus() {
        if (commentStatus == null) {
            return EnumMomentCommentStatus.PRIVACY;
        }
        return EnumMomentCommentStatus.getEnum(commentStatus);
    }

    /**
     * Removes only the first comment with that id and returns at once, which also keeps the loop's
     * cached size from outrunning the shortened list.
     */
    public void delComment(String commentId) {
        if (StringUtil.isEmpty(commentId)) {
            return;
        }
        int size = comments.size();
        for (int i = 0; i < size; i++) {
            String id2 = comments.get(i).id;
            if (commentId.equals(id2)) {
                comments.remove(i);
                return;
            }
        }
    }
}
