/*
 * Binds a mixed search result list in which each entry's item type picks a layout: user rows,
 * chat-message records, club rows, and section headers and footers. convert dispatches by view
 * type to a bind method that fills the views and attaches small listener objects. When tapped,
 * those listeners call back into the package-private onClubClick, onUserClick, onRecordClick and
 * onMoreClick, or into the static open methods. The shared keyword drives label highlighting, the
 * id row's visibility, message-snippet trimming and the query passed to the message search screen,
 * so setKeyword should be called before rows are bound. Headers and footers share one layout, and
 * each hides the other's part.
 */
package club.brivoza.app.club.ui.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.common.StatisEvents;
import club.brivoza.app.common.ui.LoadMoreEndView;
import club.brivoza.app.moment.utils.MomentHelper;
import club.brivoza.app.ui.view.FemaleWantLabel;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.EnumInterestStatus;
import club.brivoza.app.user.model.entity.SNewClubVO;
import club.brivoza.app.user.model.entity.SSearchUserVO;
import club.brivoza.app.user.model.entity.SearchRecordItem;
import club.brivoza.app.user.model.result.InterestStatusResult;
import club.brivoza.app.usercenter.model.entity.EnterPathEnum;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.widget.FlowLayout;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.obvatra.nim.session.search.SearchMessageActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.contact.core.model.IContact;
import com.netease.nim.uikit.business.contact.core.util.ContactHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

/**
 * Description : 搜索结果列表Adapter
 */
public class SearchAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Receives the recordType of a section whose footer was tapped. It is set in the constructor
     * and is not null-checked in onMoreClick.
     */
    public MoreClickListener moreClickListener;
    /**
     * Starts empty rather than null because bindUserInfo calls keyword.equals, and a null value
     * would throw there.
     */
    public String keyword = "";

    /**
     * Registers one layout per item type, so every item's getItemType must return a value from 0
     * to 4. Types 2 and 3 reuse the same header layout.
     */
    public SearchAdapter(List<MultiItemEntity> data, MoreClickListener listener) {
        super(data);
        addItemType(0, R.layout.view_search_user_panel);
        addItemType(1, R.layout.view_search_chat_record_panel);
        addItemType(4, R.layout.view_search_user_club_panel);
        addItemType(2, R.layout.view_search_head_panel);
        addItemType(3, R.layout.view_search_head_panel);
        moreClickListener = listener;
        setLoadMoreView(new LoadMoreEndView());
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        // View type 0 rows go to bindClubItem with the item's recordType, while view type 4 rows
        // go to bindUserItem. Each branch casts the item's data to SNewClubVO, SSearchUserVO or
        // MsgIndexRecord, so a mismatched item throws a ClassCastException.
        switch (holder.getItemViewType()) {
            case 0:
                bindClubItem(holder,(SearchRecordItem) item, ((SearchRecordItem) item).recordType);
                break;
            case 1:
                bindMsgRecord(holder, (MsgIndexRecord) ((SearchRecordItem) item).data);
                break;
            case 2:
                bindHeader(holder, item);
                break;
            case 3:
                bindFooter(holder, item);
                break;
            case 4:
                bindUserItem(holder, (SearchRecordItem) item);
                break;
            default:
                break;
        }
    }

    /**
     * Fills a club row: shared user fields through bindUserInfo (an SNewClubVO is passed where an
     * SSearchUserVO is expected), then the interest button and tips. type is the item's
     * recordType; a value of 4 hides the interest button and makes the avatar open the user's
     * profile.
     */
    private void bindClubItem(BaseViewHolder holder, SearchRecordItem dataItem,int type) {
        SNewClubVO item = (SNewClubVO) dataItem.data;

        bindUserInfo(holder, item);
        bindInterestButton(holder, item);
        // setGone(id, true) shows the view, so the interest button is shown for every type except
        // 4.
        holder.setGone(R.id.ins_like, type != 4);

        if (item.getInterestOperationDetail() != null) {
            holder.setText(R.id.tv_search_tips, item.getInterestOperationDetail());
            holder.setGone(R.id.tv_search_tips, true);
        } else {
            holder.setGone(R.id.tv_search_tips, false);
        }

        // Passes type, not the adapter position, into the listener's position slot; onClubClick
        // compares it with 4 to choose a chat over the profile.
        holder.itemView.setOnClickListener(new ItemClickListener(this, type, item, holder));

        // 私聊用户搜索头像点击
        if (type == 4){
            holder.getView(R.id.iv_head).setOnClickListener(new UserProfileClickListener(holder, item));
        }

    }

    /**
     * Plain user row: it shows the same user fields, and a tap on the whole row opens the detail
     * page through onUserClick.
     */
    private void bindUserItem(BaseViewHolder holder, SearchRecordItem item) {
        SSearchUserVO vo = (SSearchUserVO) item.data;
        bindUserInfo(holder, vo);

        holder.itemView.setOnClickListener(new SearchUserClickListener(this, vo, holder));
    }

    /**
     * Rebinds every field and visibility on each call because holders are recycled. Each optional
     * row is hidden explicitly when its value is missing, so a previous user's data cannot linger.
     */
    private void bindUserInfo(BaseViewHolder holder, SSearchUserVO item) {
        ((HeadImageView) holder.getView(R.id.iv_head)).loadAvatar(R.drawable.img_myavatar, item.getIcon(), true);
        holder.setText(R.id.tv_wish_list_age, item.getAge());
        holder.setText(R.id.tv_wish_list_name, item.getNickName());
        holder.setText(R.id.tv_wish_list_location_time, item.getDistance());
        ImageView certIconImg = (ImageView) holder.getView(R.id.img_female_renzheng);
        MomentHelper.INSTANCE.setCertIcon(item.getCertMode(), certIconImg);
        if (item.isFemale()) {
            holder.setImageResource(R.id.iv_gender, R.drawable.ic_gender_female_8px);
            holder.setBackgroundRes(R.id.lay_wish_gender, R.drawable.shape_bg_ff97ab_round_size_15dp);
        } else {
            holder.setImageResource(R.id.iv_gender, R.drawable.ic_gender_male_8px);
            holder.setBackgroundRes(R.id.lay_wish_gender, R.drawable.shape_bg_80bdff_round_size_15dp);
        }

        // The id row is shown only when the keyword equals sugarId exactly: keyword "1024" with
        // sugarId "1024" shows it, while a partial match such as "102" hides it.
        if (keyword.equals(item.sugarId)) {
            holder.setGone(R.id.ll_serch_sugar_id, true);
        } else {
            holder.setGone(R.id.ll_serch_sugar_id, false);
        }

        // 糖果Id
        holder.setText(R.id.tv_serch_sugar_id, item.sugarId);

        // 备注
        String memo = item.getMemo();
        if (memo != null && !"".equals(memo)) {
            holder.setGone(R.id.tv_search_memo, true);
            holder.setText(R.id.tv_search_memo, "备注：" + memo);
        } else {
            holder.setGone(R.id.tv_search_memo, false);
        }

        // 按关键字高亮的标签展示
        FlowLayout flowLayout = (FlowLayout) holder.getView(R.id.flow_labels);
        // Cleared first because the FlowLayout keeps its child views between binds.
        flowLayout.removeAllViews();
        if (item.getLabels() != null && item.getLabels().size() > 0) {
            int txtColor = mContext.getResources().getColor(R.color.cart_center_color1);

            // The section's visibility is decided by getLabels() being non-empty, while the chips
            // drawn come from getHighlabels(keyword).
            for (String temp : item.getHighlabels(keyword)) {
                FemaleWantLabel label = new FemaleWantLabel(flowLayout.getContext());
                label.setLabelText(temp);
                label.setLabelBackground(R.drawable.bg_search_radius);
                label.setLabelTextColor(txtColor);
                flowLayout.addView(label);
            }

            // 标签
            holder.setGone(R.id.ll_labels, true);
        } else {
            holder.setGone(R.id.ll_labels, false);
        }

        // 教育经历
        if (TextUtils.isEmpty(item.campus)) {
            holder.setGone(R.id.tv_search_campus, false);
        } else {
            holder.setText(R.id.tv_search_campus, "我的大学：" + item.campus);
            holder.setGone(R.id.tv_search_campus, true);
        }
        if (TextUtils.isEmpty(item.senior)) {
            holder.setGone(R.id.tv_search_senior, false);
        } else {
            holder.setText(R.id.tv_search_senior, "我的高中：" + item.senior);
            holder.setGone(R.id.tv_search_senior, true);
        }
        if (TextUtils.isEmpty(item.junior)) {
            holder.setGone(R.id.tv_search_junior, false);
        } else {
            holder.setText(R.id.tv_search_junior, "我的初中：" + item.junior);
            holder.setGone(R.id.tv_search_junior, true);
        }
        if (TextUtils.isEmpty(item.primary)) {
            holder.setGone(R.id.tv_search_primary, false);
        } else {
            holder.setText(R.id.tv_search_primary, "我的小学：" + item.primary);
            holder.setGone(R.id.tv_search_primary, true);
        }

        // 工作
        String career = item.getCareer();
        if (career != null && !"".equals(career)) {
            holder.setText(R.id.tv_search_job, "我的工作：" + item.getCareer());
            holder.setGone(R.id.tv_search_job, true);
        } else {
            holder.setGone(R.id.tv_search_job, false);
        }
    }

    /**
     * Sets the interest button's text, icon and colour from the item's status, then wires a tap to
     * toggle that status on the server.
     */
    private void bindInterestButton(BaseViewHolder holder, final SNewClubVO item) {
        TextView txtView = (TextView) holder.getView(R.id.ins_like_text);
        // Background and default colour are reset before the switch because only EACH_OTHER
        // changes the colour; without the reset, a recycled row would keep the pink text.
        holder.setBackgroundRes(R.id.ins_like, R.drawable.bg_ins_button_3);
        txtView.setTextColor(Color.parseColor("#474766"));
        // Any status that maps to neither SINGLE nor EACH_OTHER gets the default "感兴趣" look.
        switch (EnumInterestStatus.getEnum(item.getInterestStatus())) {
            case SINGLE:
                txtView.setText("已感兴趣");
                holder.setImageResource(R.id.ins_like_icon, R.drawable.ic_following_userdetail);
                break;
            case EACH_OTHER:
                txtView.setText("互感兴趣");
                txtView.setTextColor(Color.parseColor("#FF67C6"));
                holder.setImageResource(R.id.ins_like_icon, R.drawable.ic_bothinterested);
                break;
            default:
                txtView.setText("感兴趣");
                holder.setImageResource(R.id.ins_like_icon, R.mipmap.ic_interest_black);
                break;
        }

        holder.getView(R.id.ins_like).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Sends the current status along with the id, which is turned into a string by
                // concatenation.
                UserModule.sharedController().toggleInterest(item.getInterestStatus(), "" + item.getId(), new ApiCallback<InterestStatusResult>() {
                    @Override
                    public void onSuccess(InterestStatusResult result) {
                        super.onSuccess(result);
                        // Stores the server's new status on the item and redraws the whole list,
                        // which rebinds this button through bindInterestButton.
                        item.setInterestStatus(result.interestStatus);
                        SearchAdapter.this.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(APIStatus status) {
                        super.onFailed(status);
                        // On failure the item keeps its old status, and only a toast with the
                        // server's message appears.
                        ToastUtils.showShort(status.getMessage());
                    }
                });
            }
        });
    }

    /**
     * 列表上的每一条消息记录
     */
    private void bindMsgRecord(BaseViewHolder holder, final MsgIndexRecord item) {
        IContact contact = ContactHelper.makeContactFromMsgIndexRecord(item);

        // One-to-one sessions load the buddy's avatar. Every other session type is treated as a
        // team, and its icon comes from the team looked up by contact id.
        if (item.getSessionType() == SessionTypeEnum.P2P) {
            ((HeadImageView) holder.getView(R.id.iv_head)).loadBuddyAvatar(contact.getContactId());
        } else {
            Team team = NimUIKit.getTeamProvider().getTeamById(contact.getContactId());
            ((HeadImageView) holder.getView(R.id.iv_head)).loadTeamIconByTeam(team);
        }

        holder.setText(R.id.tv_wish_list_name, UserInfoHelper.getUserTitleName(item.getMessage().getSessionId(), item.getSessionType()));

        // One hit shows the matched text trimmed by abbreviateBefore; several hits show a count,
        // so 3 gives "3条相关会话记录". A count of zero leaves the tips text unchanged.
        if (item.getCount() > 0) {
            if (item.getCount() == 1) {
                holder.setText(R.id.tv_search_tips, abbreviateBefore(item.getText(), keyword));
            } else {
                holder.setText(R.id.tv_search_tips, item.getCount() + "条相关会话记录");
            }
        }

        holder.itemView.setOnClickListener(new SearchRecordClickListener(this,  item));

        holder.getView(R.id.iv_head).setOnClickListener(new RecordAvatarClickListener(holder, item));
    }

    /**
     * Header rows (view type 2) take their section title from recordType: 0 for interested users,
     * 4 for private-chat users, 5 for generic results, and any other value for chat records.
     */
    private void bindHeader(BaseViewHolder holder, MultiItemEntity item) {

        int type = ((SearchRecordItem) item).recordType;
        if (type == 0) {
            holder.setText(R.id.tv_search_head_tips, "我感兴趣的/对我感兴趣的");
        } else if (type == 4) {
            holder.setText(R.id.tv_search_head_tips, "私聊用户");
        } else if (type == 5) {
            holder.setText(R.id.tv_search_head_tips, "搜索结果");
        } else {
            holder.setText(R.id.tv_search_head_tips, "聊天记录");
        }

        // Header and footer share a layout, so the header shows its title and hides the footer
        // part.
        holder.setGone(R.id.tv_search_head_tips, true);
        holder.setGone(R.id.ll_search_footer_tips, false);
    }

    /**
     * Footer rows (view type 3) show the "more" area only when isShowFooter is set, and they
     * always hide the title part.
     */
    public void bindFooter(BaseViewHolder holder, MultiItemEntity item) {
        SearchRecordItem impl =  (SearchRecordItem)item;
        if (impl.isShowFooter) {
            holder.getView(R.id.ll_search_footer_tips).setOnClickListener(new FooterClickListener(this, item));
            holder.setGone(R.id.ll_search_footer_tips, true);
        } else {
            holder.setGone(R.id.ll_search_footer_tips, false);
        }
        holder.setGone(R.id.tv_search_head_tips, false);
    }

    /**
     * Cuts the text so that it starts five characters before the keyword. For example, "hello
     * world keyword" with keyword "keyword" gives index 12, so the result is "..." plus the text
     * from index 7: "...orld keyword". An index from 0 to 5 or a missing keyword returns the text
     * unchanged, and an empty keyword gives index 0, so nothing changes.
     */
    public String abbreviateBefore(String text, String keyword) {
        int index = text.indexOf(keyword);

        if (index != -1 && index > 5) {
            text = "..." + text.substring(index - 5);
        }

        return text;
    }

    /**
     * position holds the recordType passed by ItemClickListener: 4 opens a private chat with the
     * user's id, and anything else opens the user detail page.
     */
    void onClubClick(int position, SNewClubVO item, BaseViewHolder holder, View view) {
        if (position == 4) {
            // 打开私聊聊天页
            NimUIKitImpl.startP2PSession(mContext, item.getId() + "" , 0);
        } else {
            UserModule.sharedFlow().openUserDetail(holder.itemView.getContext(), "" + item.getId(), EnterPathEnum.other);
        }
    }

    /**
     * Logs a lady or man event according to gender before opening the detail page, then logs a
     * search-results event with the adapter's context.
     */
    void onUserClick(SSearchUserVO vo, BaseViewHolder holder, View view) {
        if (vo.isFemale()) {
            StatisEvents.logEvent(holder.itemView.getContext(), StatisEvents.clubLadydscClick);
        } else {
            StatisEvents.logEvent(holder.itemView.getContext(), StatisEvents.clubMandscClick);
        }
        UserModule.sharedFlow().openUserDetail(holder.itemView.getContext(), "" + vo.getId(), EnterPathEnum.other);
        StatisEvents.logEvent(mContext, StatisEvents.wishSearchUsesearchResults);
    }

    /**
     * Static so that UserProfileClickListener can call it without the adapter; it uses the row's
     * context.
     */
    static void openUserProfile(BaseViewHolder holder, SNewClubVO item, View view) {
        UserModule.sharedFlow().openUserDetail(holder.itemView.getContext(), "" + item.getId(), EnterPathEnum.other);
    }

    /**
     * Opens the detail page for the record's session id; it is reached from an avatar tap on a
     * chat-record row.
     */
    static void openRecordUser(BaseViewHolder holder, MsgIndexRecord item,View view){
        UserModule.sharedFlow().openUserDetail(holder.itemView.getContext(), "" + item.getSessionId(), EnterPathEnum.other);
    }


    /**
     * A single match opens the P2P or Team session with that message passed in; other session
     * types do nothing. Several matches open SearchMessageActivity with the session and the
     * current keyword.
     */
    void onRecordClick(MsgIndexRecord item, View view) {
        if (item.getCount() == 1) {
            if (item.getMessage().getSessionType() == SessionTypeEnum.P2P) {
                NimUIKitImpl.startP2PSession(mContext, item.getMessage().getSessionId(), item.getMessage(), 0);
            } else if (item.getMessage().getSessionType() == SessionTypeEnum.Team) {
                NimUIKit.startTeamSession(mContext, item.getMessage().getSessionId(), item.getMessage());
            }
        } else {
            SearchMessageActivity.start(mContext, item.getSessionId(), item.getSessionType(), keyword);
        }
    }

    /**
     * Casts to SearchRecordItem and passes its recordType, so the listener knows which section was
     * asked to show more.
     */
    void onMoreClick(MultiItemEntity item, View view) {
        moreClickListener.setMoreClickListener(((SearchRecordItem) item).recordType);
    }

    /**
     * Callback given to the constructor; it receives only the recordType of the section whose
     * footer was tapped.
     */
    public interface MoreClickListener {
        void setMoreClickListener(int recordType);
    }
}
