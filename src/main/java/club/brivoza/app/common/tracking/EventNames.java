/*
 * Holds the event-id strings that callers pass to EventBuilder, as
 * GrowingTracker.reportImMessageStats does with imMessage. Each value is sent to GrowingIO
 * unchanged as the event name, so the value, not the field name, tells one event from another. Two
 * fields with the same value report as one event, and respelling a value starts a new event. The
 * fields fall into three runs: camel-case names grouped by screen or feature under banner
 * comments, a run of upper-case names sorted by name, and a further sorted camel-case run,
 * followed by one last upper-case field.
 */
package club.brivoza.app.common.tracking;

/**
 * There are no methods, and every field is static but not final, so none is a compile-time
 * constant. The names cannot be switch case labels, each read happens at run time, and an
 * assignment to a field from anywhere changes the id every later caller sends.
 */
public class EventNames {
    //*************************广告推广**********************************************
    public static String registerSuccess                                 = "registerSuccess"                              ;//注册成功
    /**
     * Most values are the field name with each camel-case hump turned into an underscore and lower
     * case, as wishCardImg gives wish_card_img. registerSuccess just above is the only value in
     * the file left in camel case, so it cannot be derived that way.
     */
    public static String wishCardImg                                     = "wish_card_img"                                ;//愿望卡点击头像
    /**
     * Sits under the promotion banner beside registerSuccess and wishCardImg; the banners group
     * fields only for reading and have no effect on what is sent.
     */
    public static String testImChat                                      = "test_im_chat"                                 ;//测试聊天
    //*************************小星星引导**********************************************
    public static String starIndex                                       = "star_index"                                   ;//小星星引导图点击
    /**
     * The value is the single word page, unlike the page_* ids further down such as pageSugar,
     * pageShow and pageMe, which each name their own screen.
     */
    public static String page                                            = "page"                                         ;//埋点页面
    /**
     * PUSH_CLICK in the upper-case run is initialised from this field when the class loads, so
     * both send push_click; a later assignment here would not carry over to PUSH_CLICK.
     */
    public static String pushClick                                       = "push_click"                                   ;//推送点击
    /**
     * Shares the push_ prefix with pushClick but is a separate event, and it has no note of its
     * own.
     */
    public static String pushSigninError                                 = "push_signin_error"                            ;
    /**
     * photo_save, MEDIA_SAVE (media_save) and the pair SAVE_MEDIA and saveMedia (both save_media)
     * are three distinct ids, so a save counted under one does not show up under the others.
     */
    public static String photoSave                                       = "photo_save"                                   ;//照片保存
    //*************************主播**********************************************
    public static String livecameraBeautySwitch                          = "livecamera_beauty_switch"                     ;//主播互动开起关闭美颜
    //*************************安全检测**********************************************
    public static String pushDetectDialog                                = "push_detect_dialog"                           ;//安全检测弹窗
    /**
     * Pairs with pushDetectDialog above: that one is sent for the dialog and this one for its
     * go-to-settings action, and the two values differ only by the _set suffix.
     */
    public static String pushDetectDialogSet                             = "push_detect_dialog_set"                       ;//安全检测弹窗去设置
    //*************************自拍引导**********************************************
    public static String faceidLeadCommentLimit                          = "faceid_lead_comment_limit"                    ;//不验证想秀照片
    /**
     * Through the rest of this group, each faceid_lead_* prompt is followed by a twin whose value
     * adds _catch and whose note marks the intercepted case; keep both values in step when
     * renaming either one.
     */
    public static String faceidLeadCommentLimitCatch                     = "faceid_lead_comment_limit_catch"              ;//不验证想秀照片被拦截
    public static String faceidLeadShowLimit                             = "faceid_lead_show_limit"                       ;//不验证想发秀
    public static String faceidLeadShowLimitCatch                        = "faceid_lead_show_limit_catch"                 ;//不验证想发秀被拦截
    public static String faceidLeadHead                                  = "faceid_lead_head"                             ;//不验证想搭讪-提示引导
    public static String faceidLeadHeadCatch                             = "faceid_lead_head_catch"                       ;//不验证想搭讪-提示引导被拦截
    public static String faceidLeadSelfphoto                             = "faceid_lead_selfphoto"                        ;//自拍认证引导
    public static String faceidLeadSelfphotoCatch                        = "faceid_lead_selfphoto_catch"                  ;//自拍认证引导被拦截
    /**
     * The me_banner prompt has three ids rather than two: banner, dialog and intercepted case, all
     * sharing the faceid_lead_me_banner prefix.
     */
    public static String faceidLeadMeBannerShow                          = "faceid_lead_me_banner_show"                   ;//修改个档引导banner
    public static String faceidLeadMeBannerDialog                        = "faceid_lead_me_banner_dialog"                 ;//修改个档引导弹窗
    public static String faceidLeadMeBannerCatch                         = "faceid_lead_me_banner_catch"                  ;//修改个档引导banner被拦截
    public static String faceidLeadMask                                  = "faceid_lead_mask"                             ;//马甲
    public static String faceidLeadMaskCatch                             = "faceid_lead_mask_catch"                       ;//马甲被拦截
    public static String faceidLeadVote                                  = "faceid_lead_vote"                             ;//封面投票
    public static String faceidLeadVoteCatch                             = "faceid_lead_vote_catch"                       ;//封面投票被拦截
    /**
     * Last pair of the faceid group; the head_lead_* group that follows uses the same
     * prompt-and-_catch pattern.
     */
    public static String faceidLeadGroup                                 = "faceid_lead_group"                            ;//开群
    public static String faceidLeadGroupCatch                            = "faceid_lead_group_catch"                      ;//开群被拦截
    //*************************我的愿望引导**********************************************
    public static String headLeadWishBannerShow                          = "head_lead_wish_banner_show"                   ;//我的愿望引导banner
    /**
     * Matches faceidLeadMeBannerShow and faceidLeadMeBannerCatch in shape but for the wish banner,
     * and this group has no separate dialog id.
     */
    public static String headLeadWishBannerCatch                         = "head_lead_wish_banner_catch"                  ;//我的愿望引导banner被拦截
    public static String headLeadHandupLimit                             = "head_lead_handup_limit"                       ;//不验证想举手
    public static String headLeadHandupLimitCatch                        = "head_lead_handup_limit_catch"                 ;//不验证想举手被拦截
    public static String headLeadChat                                    = "head_lead_chat"                               ;//不验证想聊天
    public static String headLeadChatCatch                               = "head_lead_chat_catch"                         ;//不验证想聊天被拦截
    /**
     * Unlike its neighbours, this event has no _catch twin.
     */
    public static String headLeadChatLike                                = "head_lead_chat_like"                          ;//愿望卡点赞
    public static String headLeadCommentLimit                            = "head_lead_comment_limit"                      ;//不验证想看照片
    public static String headLeadCommentLimitCatch                       = "head_lead_comment_limit_catch"                ;//不验证想看照片被拦截
    public static String headLeadShowLimit                               = "head_lead_show_limit"                         ;//不验证想看秀
    public static String headLeadShowLimitCatch                          = "head_lead_show_limit_catch"                   ;//不验证想看秀被拦截
    /**
     * The two burn guides are numbered 1 and 2 in both field and value, and each number has its
     * own _catch event, giving four ids in all.
     */
    public static String headLeadBurn1                                   = "head_lead_burn1"                              ;//阅后即焚引导1
    public static String headLeadBurn1Catch                              = "head_lead_burn1_catch"                        ;//阅后即焚引导1被拦截
    public static String headLeadBurn2                                   = "head_lead_burn2"                              ;//阅后即焚引导2
    public static String headLeadBurn2Catch                              = "head_lead_burn2_catch"                        ;//阅后即焚引导2被拦截
    //*************************sugar**********************************************
    public static String sugarUsercardSkip                               = "sugar_usercard_skip"                          ;//sugar用户卡-跳过
    /**
     * The sugar card events come in wishcard and usercard variants with matching actions. Chat,
     * skip and like exist for both, while handup appears only for the wish card.
     */
    public static String sugarWishcardHandup                             = "sugar_wishcard_handup"                        ;//sugar愿望卡-举手
    public static String sugarWishcardChat                               = "sugar_wishcard_chat"                          ;//sugar愿望卡-聊天
    public static String sugarUsercardChat                               = "sugar_usercard_chat"                          ;//sugar用户卡-聊天
    public static String sugarWishcardSkip                               = "sugar_wishcard_skip"                          ;//sugar愿望卡-跳过
    public static String sugarUsercardLike                               = "sugar_usercard_like"                          ;//sugar用户卡-点赞
    public static String sugarWishcardLike                               = "sugar_wishcard_like"                          ;//sugar愿望卡-点赞
    /**
     * sugar_card, sugar_card_userinfo and sugar_card_photo share a prefix with the usercard ids
     * above but are separate events.
     */
    public static String sugarCard                                       = "sugar_card"                                   ;//sugar-卡片更多按钮
    public static String sugarCardUserinfo                               = "sugar_card_userinfo"                          ;//sugar-个档
    public static String sugarCardPhoto                                  = "sugar_card_photo"                             ;//sugar用户卡-查看全图
    /**
     * Has no note, and its value is the only sugar_ id that names a tab.
     */
    public static String sugarTab                                        = "sugar_tab"                                    ;
    public static String sugarMycard                                     = "sugar_mycard"                                 ;//我的sugarid卡点击
    public static String sugarMywish                                     = "sugar_mywish"                                 ;//我的愿望卡点击
    public static String pageSugar                                       = "page_sugar"                                   ;//sugar页面
    /**
     * Adds _lead to the value of sugarWishcardHandup, so the first-time guide for the hand-up
     * action is counted apart from the action itself.
     */
    public static String sugarWishcardHandupLead                         = "sugar_wishcard_handup_lead"                   ;//sugar愿望卡-举手新手引导
    public static String sugarCardTaketime                               = "sugar_card_taketime"                          ;//sugar卡片曝光时间
    public static String sugarCardInfo                                   = "sugar_card_info"                              ;//sugar卡片基本信息
    public static String sugarCardUserShowicon                           = "sugar_card_user_showicon"                     ;//sugar卡片用户展内容-点头像进入个档
    public static String sugarCardUserShowimg                            = "sugar_card_user_showimg"                      ;//sugar卡片用户展内容-点图片查看大图
    /**
     * sugar_card_end and its _edit variant form a pair; the second adds the edit action to the
     * first.
     */
    public static String sugarCardEnd                                    = "sugar_card_end"                               ;//sugar卡片用户展内容-查看已滑过用户
    public static String sugarCardEndEdit                                = "sugar_card_end_edit"                          ;//sugar卡片用户展内容-去完善个人资料
    public static String sugarCardVideosound                             = "sugar_card_videosound"                        ;//sugar用户卡-视频声音设置
    /**
     * The album prompts come as tips and request pairs for two states, empty and locked.
     * sugarCardAlbumLockRequest further down completes the locked pair and has no note.
     */
    public static String sugarCardAlbumEmptyTips                         = "sugar_card_album_empty_tips"                  ;//sugar卡片-相册无图-显示提示
    public static String sugarCardAlbumEmptyRequest                      = "sugar_card_album_empty_request"               ;//sugar卡片-相册无图-要照片
    public static String sugarCardAlbumLockTips                          = "sugar_card_album_lock_tips"                   ;//sugar卡片-相册已加密-显示提示
    public static String sugarCardAlbumLockRequest                       = "sugar_card_album_lock_request"                ;
    public static String sugarHandupCheckLeadCheck                       = "sugar_handup_check_lead_check"                ;//打招呼验证
    public static String sugarEmptyLeadEdit                              = "sugar_empty_lead_edit"                        ;//去完善个资
    /**
     * The head, album and show prompts that follow each pair a dialog id with an _upload id for
     * the action taken from it.
     */
    public static String sugarHeadLead                                   = "sugar_head_lead"                              ;//AppBar有部分显示的头像-点击弹框
    public static String sugarHeadLeadUpload                             = "sugar_head_lead_upload"                       ;//AppBar有部分显示的头像-上传照片
    /**
     * sugarAlbumLead1 and sugarAlbumLead2 carry the same note but distinct values ending in 1 and
     * 2, so they report as separate events.
     */
    public static String sugarAlbumLead1                                 = "sugar_album_lead1"                            ;//相册-点击弹框-上传照片
    public static String sugarAlbumLead1Upload                           = "sugar_album_lead1_upload"                     ;//相册-点击弹框-上传照片
    public static String sugarAlbumLead2                                 = "sugar_album_lead2"                            ;//相册-点击弹框-上传照片
    public static String sugarAlbumLead2Upload                           = "sugar_album_lead2_upload"                     ;//相册-点击弹框-上传照片
    public static String sugarShowLead                                   = "sugar_show_lead"                              ;//秀-点击弹框-发秀
    public static String sugarShowLeadUpload                             = "sugar_show_lead_upload"                      ;//秀-点击弹框-去发秀
    //*****发愿望************************************************************************
    public static String  pageWishEditNew   = "page_wish_edit_new" ;//发愿望
    /**
     * Creating and modifying a wish are reported as two page ids rather than one page with a mode.
     */
    public static String  pageWishEditModify   = "page_wish_edit_modify" ;//编辑修改
    public static String  sugarEditInput   = "sugar_edit_input" ;//心里话输入框
    public static String  sugarEditPhoto   = "sugar_edit_photo" ;//心里话点击照片
    /**
     * The four photo sources below refine sugarEditPhoto, and each appends a source word (phone,
     * video, paint, live) to its value.
     */
    public static String sugarEditPhotoPhone   = "sugar_edit_photo_phone" ;//心里话点击相册
    public static String sugarEditPhotoVideo   = "sugar_edit_photo_video" ;//心里话点击拍照
    public static String sugarEditPhotoPaint   = "sugar_edit_photo_paint" ;//心里话点击绘图
    public static String sugarEditPhotoLive   = "sugar_edit_photo_live" ;//心里话点击视频
    public static String sugarEditPhotoUpload   = "sugar_edit_photo_upload" ;//心里话照片选择上传
    /**
     * Hand-up and chat buttons are separate ids. sugarEditShowatinfoSwitch further down records
     * the checkbox that goes with hand-up.
     */
    public static String sugarEditButtonHandup   = "sugar_edit_button_handup" ;//心里话举手并说按钮
    public static String sugarEditButtonChat   = "sugar_edit_button_chat" ;//打招呼按钮
    public static String sugarEditBurn   = "sugar_edit_burn" ;//心里话阅后即焚图标
    public static String sugarEditVisible   = "sugar_edit_visible" ;//心里话收藏可见
    public static String sugarEditShowatinfoSwitch   = "sugar_edit_showatinfo_switch" ;//举手并说，勾选我愿意先表明身份 此处做一个数据采集
    public static String sugarEditSave   = "sugar_edit_save" ;//发布
    /**
     * Adds an _empty suffix to the value of sugarEditSave; it and the three ids below all share
     * the sugar_edit_save prefix.
     */
    public static String sugarEditSaveEmpty   = "sugar_edit_save_empty" ;//发布-错误-缺少内容
    /**
     * The three ids here bracket one save: this one marks the start of the timing, and success or
     * error marks its end. No field here holds the time itself.
     */
    public static String sugarEditSaveTaketime   = "sugar_edit_save_taketime" ;//提交保存前耗时计时开始触发
    public static String sugarEditSaveSuccess   = "sugar_edit_save_success" ;//提交保存后耗时计时结束，保存成功
    public static String sugarEditSaveError   = "sugar_edit_save_error" ;//提交保存后耗时计时结束，保存失败，无错误原因
    /**
     * sugar_like_mutual and its _chat variant pair the shown dialog with its go-to-chat action.
     */
    public static String  sugarLikeMutual   = "sugar_like_mutual" ;//提醒查看收藏弹框-展示
    public static String  sugarLikeMutualChat   = "sugar_like_mutual_chat" ;//提醒查看收藏弹框-点击去聊天
    //****************愿望卡编辑******************************************************
    public static String  pageMycard   = "page_mycard" ;//我的愿望卡

    public static String  sugarMycardWishedit   = "sugar_mycard_wishedit" ;//卡片编辑-> 调转心里话编辑页
    /**
     * The burn-off action is followed by its confirm id, and the selfmark action by success, fail
     * and a fail path to faceid update. The same shape recurs for show photos, my photos and the
     * add-show screen.
     */
    public static String  sugarMycardWishoff   = "sugar_mycard_wishoff" ;//卡片暂停-> 关闭心里话，取消显示在广场 （弹出确认框）
    public static String  sugarMycardBurnOff   = "sugar_mycard_burn_off" ;//关闭阅后即焚
    public static String  sugarMycardBurnOffConfirm   = "sugar_mycard_burn_off_confirm" ;//关闭阅后即焚弹框-确认
    public static String  sugarMycardSelfmark   = "sugar_mycard_selfmark" ;//去设置防截图
    public static String  sugarMycardSelfmarkSuccess   = "sugar_mycard_selfmark_success" ;//防截图开启成功
    public static String  sugarMycardSelfmarkFail   = "sugar_mycard_selfmark_fail" ;//防截图开启失败
    public static String  sugarMycardSelfmarkFailFaceidupdate   = "sugar_mycard_selfmark_fail_faceidupdate" ;//防截图开启失败-去开启自拍认证
    public static String  sugarMycardAlbumTips   = "sugar_mycard_album_tips" ;//查看可解锁收藏权限原因
    //****************想举手给我******************************************************
    public static String  pageWishHandup2me   = "page_wish_handup_2me" ;//想举手给我
    /**
     * Ids for the hand-up-to-me list all share the sugar_handup_2me prefix, with the digit 2 kept
     * in the value as written.
     */
    public static String  sugarHandup2meSequence   = "sugar_handup_2me_sequence" ;//想举手给我-调换顺序
    public static String  sugarHandup2meInfo   = "sugar_handup_2me_info" ;//想举手给我-进入个档
    public static String  sugarHandup2meEmptyRequest   = "sugar_handup_2me_empty_request" ;//想举手给我-相册无照片-索要照片
    public static String  sugarHandup2meLockRequest   = "sugar_handup_2me_lock_request" ;//想举手给我-相册加密-查看原因
    public static String  sugarHandup2mePhoto   = "sugar_handup_2me_photo" ;//想举手给我-查看照片
    /**
     * Choosing someone and confirming the choice are separate ids, in that order.
     */
    public static String  sugarHandup2meChoose   = "sugar_handup_2me_choose" ;//想举手给我-选他
    public static String  sugarHandup2meChooseConfirm   = "sugar_handup_2me_choose_confirm" ;//想举手给我-再次确认
    public static String  sugarHandup2meDelete   = "sugar_handup_2me_delete" ;//想举手给我-删除好友
    //****************我的举手******************************************************
    public static String  pageWishMyhandup   = "page_wish_myhandup" ;//我的举手
    public static String  sugarMyhandupInfo   = "sugar_myhandup_info" ;//我的举手-个档查看
    public static String  sugarMyhandupChat   = "sugar_myhandup_chat" ;//我的举手-马上约见 聊天
    /**
     * Placed under my hand-ups, but its value starts with wish_mywish rather than sugar_myhandup
     * like its neighbours.
     */
    public static String  wishMywishEditNewwish   = "wish_mywish_edit_newwish" ;//我的愿望-查看更多-再发一个心里话
    //****************秀******************************************************
    public static String showMoreShare = "show_more_share"; //秀-更多-分享按钮
    /**
     * The _path suffix counts the chosen share channel apart from the tap on the share button; the
     * same split appears in showTopicDetailSharePath and sugaridcardSharePath.
     */
    public static String showMoreSharePath = "show_more_share_path"; //秀-更多-分享渠道
    public static String pageShow = "page_show"; //秀页面
    public static String pageShowTab = "page_show_tab"; //秀tab页面
    public static String showListNearbyDistance = "show_list_nearby_distance"; //秀-附近
    public static String showBrowse = "show_browse"; //秀浏览
    public static String showLike = "show_like"; //秀点赞
    /**
     * Tapping the comment button and a comment succeeding are two ids. COMMENT_OPEN and
     * COMMENT_SUBMIT in the upper-case run are further, separate ids.
     */
    public static String showComment = "show_comment"; //秀评论按钮点击
    public static String showCommentSuccess = "show_comment_success"; //秀评论成功
    public static String showListDetail = "show_list_detail"; //秀列表-查看秀详情
    public static String pageShowDetail = "page_show_detail"; //秀-秀页面
    public static String showDetailMask = "show_detail_mask"; //秀-详情-马甲
    public static String showDetailMore = "show_detail_more"; //秀-详情-更多
    public static String showCommentdetailReply = "show_commentdetail_reply"; // 用户给评论回复
    /**
     * The new-like tip and the new-comment tip each have a show id and a _click id.
     */
    public static String showNewlikeTips = "show_newlike_tips"; //显示新赞数量
    public static String showNewlikeTipsClick = "show_newlike_tips_click"; //新赞数量点击
    public static String showNewcommentTips = "show_newcomment_tips"; //显示新评论数量
    public static String showNewcommentTipsClick = "show_newcomment_tips_click"; //新评论数量点击
    public static String showPhoto = "show_photo"; //秀-秀详情-大图
    public static String showPhotoBurnOff = "show_photo_burn_off"; //秀-大图-关阅后即焚
    public static String showPhotoBurnOffComfirm = "show_photo_burn_off_comfirm"; //秀-大图-关阅后即焚-确认
    /**
     * Selfmark success and fail follow the action id here, as in the wish card group, but without
     * the faceid-update branch.
     */
    public static String showPhotoSelfmark = "show_photo_selfmark"; //秀-大图-去设置防截图
    public static String showPhotoSelfmarkSuccess = "show_photo_selfmark_success"; //秀-大图-防截图设置成功
    public static String showPhotoSelfmarkFail = "show_photo_selfmark_fail"; //秀-大图-防截图设置失败
    public static String showTopictabDetail = "show_topictab_detail"; //秀-热门-查看话题详情
    public static String pageTopicDetail = "page_topic_detail"; //秀-话题详情页面
    public static String showTopicDetailSharePath = "show_topic_detail_share_path"; //秀-话题详情-分享渠道
    /**
     * Adding a show is counted from three entry points under three ids: the list ribbon, topic
     * detail and my shows.
     */
    public static String showListAdd = "show_list_add"; //秀-飘带-添加
    public static String showTopicDetailAdd = "show_topic_detail_add"; //秀-话题详情-添加
    public static String meMyshowAdd = "me_myshow_add"; //我的秀-添加
    /**
     * There are four type switches, one per show kind, and each value ends with the kind (photo,
     * video, live, text).
     */
    public static String meShowAddTypePhoto = "me_show_add_type_photo"; //快捷方式切换为照片类型
    public static String meShowAddTypeVideo = "me_show_add_type_video"; //快捷方式切换为视频类型
    public static String meShowAddTypeLive = "me_show_add_type_live"; //快捷方式切换为直播类型
    public static String meShowAddTypeText = "me_show_add_type_text"; //快捷方式切换为文字类型
    public static String showAddEdit = "show_add_edit"; //秀-添加秀页面
    public static String showAddEditInput = "show_add_edit_input"; //秀-添加秀页面-输入文字内容
    public static String showAddEditPhoto = "show_add_edit_photo"; //秀-添加秀页面-添加照片
    public static String showAddEditPhotoPhone = "show_add_edit_photo_phone"; //秀-添加秀页面-添加照片按钮
    public static String showAddEditPhotoLive = "show_add_edit_photo_live"; //秀-添加秀页面-拍照按钮
    public static String showAddEditTopic = "show_add_edit_topic"; //秀-添加秀页面-添加话题
    public static String showAddEditLocation = "show_add_edit_location"; //秀-添加秀页面-添加定位
    public static String showAddEditVideobrun = "show_add_edit_videobrun"; //秀-添加秀页面-视频阅后即焚
    public static String showAddEditCommentPublic = "show_add_edit_comment_public"; //秀-添加秀页面-评论公开
    public static String showAddEditMask = "show_add_edit_mask"; //秀-添加秀页面-勾选马甲
    public static String showAddEditVisible = "show_add_edit_visible"; //秀-添加秀页面-勾选是否可见
    public static String showAddEditHide = "show_add_edit_hide"; //秀-添加秀页面-勾选禁止秀出现在附近
    public static String showAddEditRelease = "show_add_edit_release"; //秀-添加秀页面-点击发布
    /**
     * This uses the same timing bracket as the wish save: this id marks the start, and the success
     * and error ids below mark the end.
     */
    public static String showAddEditReleaseTaketime = "show_add_edit_release_taketime"; //耗时计时开始
    public static String showAddEditReleaseSuccess = "show_add_edit_release_success"; //秀-添加秀页面-点击发布-成功
    public static String showAddEditReleaseError = "show_add_edit_release_error"; //秀-添加秀页面-点击发布-报错
    /**
     * Separate from showAddEditMask: this one is for the case where the mask feature is not yet
     * open.
     */
    public static String showAddEditMaskpermit = "show_add_edit_maskpermit"; //秀-添加秀页面-马甲未开通
    public static String showAddEditPhotoSelfmark = "show_add_edit_photo_selfmark"; //秀-添加秀页面-防截图去设置
    public static String showAddEditPhotoSelfmarkSuccess = "show_add_edit_photo_selfmark_success"; //秀-添加秀页面-防截图设置成功
    public static String showAddEditPhotoSelfmarkFail = "show_add_edit_photo_selfmark_fail"; //秀-添加秀页面-防截图设置失败
    //****************IM******************************************************
    public static String imMessage = "im_message"; //im消息统计
    /**
     * imMessage just above is the id GrowingTracker.reportImMessageStats sends, once for each chat
     * type and mask state whose counts are nonzero. The lead ids here pair a prompt with its
     * _catch case, as in the faceid group.
     */
    public static String imPhotoLead = "im_photo_lead"; //im-发照片引导
    public static String imPhotoLeadCatch = "im_photo_lead_catch"; //im-发照片引导被拦截
    public static String imShowLead = "im_show_lead"; //im-发秀引导
    public static String imShowLeadCatch = "im_show_lead_catch"; //im-发秀引导被拦截
    //****************消息******************************************************
    public static String pageMassage = "page_massage";  //消息
    //****************我******************************************************
    public static String pageMe = "page_me";  //我
    /**
     * Tapping my head here is a different id from meInfoEditHead and from the page_head_edit
     * screen below.
     */
    public static String meHead = "me_head"; //我、我的头像
    public static String meInfoEdit = "me_info_edit"; //我-编辑个档按钮
    public static String meLike = "me_like"; //我-收藏
    public static String meSet = "me_set"; //我-设置
    public static String meCertificationIcon = "me_certification_icon"; //我-点击认证图标
    public static String meCertificationCenter = "me_certification_center"; //我-进入认证中心
    public static String meCertificationMywish = "me_certification_mywish"; //我-我的愿望卡-前往认证
    public static String meMyshow = "me_myshow"; //我的秀
    /**
     * The three upload entry points are split by album state: the empty placeholder, fewer than
     * nine photos without mask, and nine or more or with mask. The 9 is part of the value.
     */
    public static String mePhotoUploadEmpty = "me_photo_upload_empty"; //我-占位图上传
    public static String mePhotoUploadLess9 = "me_photo_upload_less9"; //我-相册未满9未开通马甲上传
    public static String mePhotoUploadOver9 = "me_photo_upload_over9"; //我-相册已满9或开通马甲上传
    public static String mePhotoUploadAlbum = "me_photo_upload_album"; //我-上传按钮打开相册
    public static String mePhotoUploadTypePhone = "me_photo_upload_type_phone"; //我-上传按钮切换为手机上传
    public static String mePhotoUploadTypeVideo = "me_photo_upload_type_video"; //我-上传按钮切换为视频拍照
    public static String mePhotoUploadTypeLive = "me_photo_upload_type_live"; //我-上传按钮切换为直播拍照
    /**
     * Distinct from PHOTO_UPLOAD_SUCCESS in the upper-case run; the two values differ by the me_
     * prefix and report separately.
     */
    public static String mePhotoUploadSuccess = "me_photo_upload_success"; //我-照片上传成功
    public static String mePhotoSelfmark = "me_photo_selfmark"; //我-大图-防截图设置
    public static String mePhotoSelfmarkSuccess = "me_photo_selfmark_success"; //我-大图-防截图设置成功
    public static String mePhotoSelfmarkFail = "me_photo_selfmark_fail"; //我-大图-防截图设置失败
    public static String mePhotoSelfmarkFailFaceidupdate = "me_photo_selfmark_fail_faceidupdate"; //我-大图-点击截图设置-去认证
    /**
     * The sugarid ids build on one prefix: tap, copy, card, modify and modify confirm.
     * COPY_SUGAR_ID, MODIFY_SUGAR_ID and SAVE_SUGAR_ID in the upper-case run are other ids.
     */
    public static String meSugarid = "me_sugarid"; //我-点击sugarid
    public static String meSugaridCopy = "me_sugarid_copy"; //我-sugarid-点击复制
    public static String meSugaridSugaridcard = "me_sugarid_sugaridcard"; //我-sugarid-点击sugarid卡
    public static String meSugaridModify = "me_sugarid_modify"; //我-sugarid-修改
    public static String meSugaridModifyConfirm = "me_sugarid_modify_confirm"; //我-sugarid-修改-确认
    public static String meInfoEditBase = "me_info_edit_base"; //我-编辑个人信息-基本资料点击
    public static String meInfoEditHead = "me_info_edit_head"; //我-编辑个人信息-点击头像编辑
    public static String meInfoEditLoveconcept = "me_info_edit_loveconcept"; //我-编辑个人信息-爱情观
    public static String meInfoEditEmotional = "me_info_edit_emotional"; //我-编辑个人信息-情感状况
    /**
     * These field ids are separate events from the later edit* run (editHeight, editWeight,
     * editBust and so on), whose values have no me_info_ prefix.
     */
    public static String meInfoEditTall = "me_info_edit_tall"; //我-编辑个人信息-身高
    public static String meInfoEditWeight = "me_info_edit_weight"; //我-编辑个人信息-体重
    public static String meInfoEditBust = "me_info_edit_bust"; //我-编辑个人信息-三围
    public static String meInfoEditLocation = "me_info_edit_location"; //我-编辑个人信息-居住地
    public static String meInfoEditPrimaryschool = "me_info_edit_primaryschool"; //我-编辑个人信息-小学
    public static String meInfoEditJuniorschool = "me_info_edit_juniorschool"; //我-编辑个人信息-初中
    public static String meInfoEditHighschool = "me_info_edit_highschool"; //我-编辑个人信息-高中
    public static String meInfoEditCollege = "me_info_edit_college"; //我-编辑个人信息-大学
    public static String meInfoEditWork = "me_info_edit_work"; //我-编辑个人信息-工作
    public static String meInfoEditMytab = "me_info_edit_mytab"; //我-编辑个人信息-我的标签
    public static String meInfoEditMylike = "me_info_edit_mylike"; //我-编辑个人信息-我的收藏
    /**
     * Save click, then the timing start, then success or error: the same bracket as the wish and
     * show saves.
     */
    public static String meInfoEditSave = "me_info_edit_save"; //我-编辑个人信息-保存按钮点击
    public static String meInfoEditSaveTaketime = "me_info_edit_save_taketime"; //保存前计时开始
    public static String meInfoEditSaveSuccess = "me_info_edit_save_success"; //我-编辑个人信息-保存按钮点击后-成功
    public static String meInfoEditSaveError = "me_info_edit_save_error"; //我-编辑个人信息-保存按钮点击后-报错
    //******************我--头像编辑  页面******************************************************
    public static String pageHeadEdit = "page_head_edit"; //我-头像编辑页面
    public static String meHeadEditSyshead = "me_head_edit_syshead"; //我-头像编辑-选择系统头像
    /**
     * The system-head dialog has a show id plus confirm and cancel ids, so each outcome reports on
     * its own.
     */
    public static String meHeadEditSysheadDialog = "me_head_edit_syshead_dialog"; //我-头像编辑-选择系统头像-弹框
    public static String meHeadEditSysheadDialogConfirm = "me_head_edit_syshead_dialog_confirm"; //我-头像编辑-选择系统头像-弹框-确认
    public static String meHeadEditSysheadDialogCancel = "me_head_edit_syshead_dialog_cancel"; //我-头像编辑-选择系统头像-弹框-取消
    public static String meHeadEditSelfphotoPhone = "me_head_edit_selfphoto_phone"; //我-头像编辑-手机拍照
    public static String meHeadEditSelfphotoVideo = "me_head_edit_selfphoto_video"; //我-头像编辑-视频拍照
    /**
     * Upload results split into success, fail and a system review fail, with faceid update and
     * set-as-cover as follow-on ids.
     */
    public static String meHeadEditSelfphotoSuccess = "me_head_edit_selfphoto_success"; //我-头像编辑-上传照片-审核成功
    public static String meHeadEditSelfphotoFail = "me_head_edit_selfphoto_fail"; //我-头像编辑-上传照片-审核失败
    public static String meHeadEditSelfphotoFailReview = "me_head_edit_selfphoto_fail_review"; //我-头像编辑-上传照片-系统审核失败
    public static String meHeadEditSelfphotoFailFaceidupdate = "me_head_edit_selfphoto_fail_faceidupdate"; //我-头像编辑-上传照片-审核失败-去认证
    public static String meHeadEditSelfphotoFailCover = "me_head_edit_selfphoto_fail_cover"; //我-头像编辑-设为封面
    //*********************我--官方认证  页面***************************************************
    public static String certificationOfficialSubmit = "certification_official_submit"; //我-官方认证-提交
    /**
     * Each certification kind has its own action id; certificationCertificate below has no note.
     */
    public static String certificationPublicRelease = "certification_public_release"; //我-公众认证-去发秀
    public static String certificationPayPay = "certification_pay_pay"; //我-付费认证-付费
    public static String certificationCertificate = "certification_certificate";
    //*********************我--引导  页面***************************************************
    public static String headLeadCertificationSg = "head_lead_certification_sg"; //sugarid认证引导
    /**
     * The _catch twin of the sugarid certification guide just above.
     */
    public static String headLeadCertificationSgCatch = "head_lead_certification_sg_catch"; //sugarid认证引导被拦截
    //***********************认证中心*********************************************************
    public static String pageCertification = "page_certification"; //认证中心页面
    /**
     * The five certification kinds get one id each. The later run's certFaceRealClick,
     * certFaceValueClick, certRichProveClick, certFamousSchoolClick and certPowerVClick are
     * separate ids with different values.
     */
    public static String certificationHead = "certification_head"; //认证中心-头像认证
    public static String certificationFace = "certification_face"; //认证中心-颜值认证
    public static String certificationWealth = "certification_wealth"; //认证中心-财富认证
    public static String certificationSchool = "certification_school"; //认证中心-学校认证
    public static String certificationKol = "certification_kol"; //认证中心-kol认证
    //************************认证中心-type-public 页面********************************************************
    public static String certificationDialog = "certification_dialog"; //认证中心-认证类型切换弹框
    /**
     * The public, official and paid choices here are separate from their actions above:
     * certificationPublicRelease, certificationOfficialSubmit and certificationPayPay.
     */
    public static String certificationPublic = "certification_public"; //认证中心-公众认证
    public static String certificationOfficial = "certification_official"; //认证中心-官方认证
    public static String certificationPay = "certification_pay"; //认证中心-付费认证
    //***************认证成功 页面********************************************************
    public static String certificationFaceidSuccessUpload = "certification_faceid_success_upload"; //认证中心-自拍认证-上传自拍照
    /**
     * Each success page has an action id and a _done id.
     */
    public static String certificationFaceidSuccessDone = "certification_faceid_success_done"; //认证中心-自拍认证-上传自拍照-完成
    public static String certificationHeadSuccessSg = "certification_head_success_sg"; //认证中心-头像认证-sugar
    public static String certificationHeadSuccessDone = "certification_head_success_done"; //认证中心-头像认证-sugar-完成
    //***************Sugar页面********************************************************
    public static String sgLeadChat = "sg_lead_chat";
    /**
     * The _catch twin of sgLeadChat just above, which has no note.
     */
    public static String sgLeadChatCatch = "sg_lead_chat_catch";
    public static String sgLeadChatLike = "sg_lead_chat_like"; //愿望卡点赞引导
    public static String sgLeadMeShow = "sg_lead_me_show"; //我的-发现秀点击
    public static String sgLeadMeClick = "sg_lead_me_click"; //未认证-认识别人
    public static String sgLeadVoteLimit = "sg_lead_vote_limit"; //我的-封面投票前往认证
    public static String sgLeadVoteLimitCatch = "sg_lead_vote_limit_catch"; //我的-封面投票内容被拦截
    public static String sgLeadGroup = "sg_lead_group"; //我的-我要开群
    public static String sgLeadGroupCatch = "sg_lead_group_catch"; //我的-我要开群内容被拦截
    //***************爱的名单页面********************************************************
    public static String likeListSequence = "like_list_sequence"; //爱的名单排序
    /**
     * Sort and search of this list are distinct from interestSort and interestSearch in the later
     * camel-case run.
     */
    public static String likeListSearch = "like_list_search"; //爱的名单搜索
    //***************个档查看/编辑 页面********************************************************
    public static String pageUserinfo = "page_userinfo"; //个人信息页面
    public static String userInfoLike = "user_info_like"; //个档收藏用户
    public static String userInfoChat = "user_info_chat"; //个档聊天
    public static String userInfoShow = "user_info_show"; //个档-发现好秀
    public static String userInfoBadge = "user_info_badge"; //个档-点击勋章
    public static String userInfoPhotoMore = "user_info_photo_more"; //个档-相册更多
    public static String userInfoPhoto = "user_info_photo"; //个档-相册-点击照片
    /**
     * Burn and burn-again are two ids that follow the open-photo id above.
     */
    public static String userInfoPhotoBurn = "user_info_photo_burn"; //个档-相册-阅后即焚
    public static String userInfoPhotoBurnAgain = "user_info_photo_burn_again"; //个档-相册-继续阅读
    public static String userInfoPhotoLike = "user_info_photo_like"; //个档-相册-点赞
    public static String certificationRemindUserInfoBadge = "certification_remind_user_info_badge"; //个档认证引导-点击勋章
    /**
     * Each missing item, head or album, has three ids in sequence: the dialog, its yes answer and
     * the upload.
     */
    public static String uploadUserHead = "upload_user_head"; //个档-上传引导弹框-无头像
    public static String uploadUserHeadYes = "upload_user_head_yes"; //个档-上传引导弹框-无头像-是
    public static String uploadUserHeadUpload = "upload_user_head_upload"; //个档-上传无头像-提交照片
    public static String uploadUserAlbum = "upload_user_album"; //个档-上传引导弹框-无照片
    public static String uploadUserAlbumYes = "upload_user_album_yes"; //个档-上传引导弹框-无照片-是
    public static String uploadUserAlbumUpload = "upload_user_album_upload"; //个档-上传无照片-提交照片
    public static String userInfoCertificationCatch = "user_info_certification_catch"; //个人信息认证引导被拦截
    //***************个人设置 页面********************************************************
    public static String sugarSet = "sugar_set"; //我-进入sugar设置
    public static String sugarSetWishsearch = "sugar_set_wishsearch"; //开启接受心里话
    public static String sugarSetUsersearch = "sugar_set_usersearch"; //开启被搜索
    //***************自拍页面********************************************************
    public static String uploadSelfmark = "upload_selfmark"; //我-去设置防截图
    /**
     * Only the setting and its success have ids here; this group has no fail id.
     */
    public static String uploadSelfmarkSuccess = "upload_selfmark_success"; //我-防截图开启成功
    //***************我-采集引导********************************************************
    public static String mePhotoBurnOff = "me_photo_burn_off"; //大图-关阅后即焚
    /**
     * The burn and mosaic switches each pair an off action with a _confirm id.
     */
    public static String mePhotoBurnOffConfirm = "me_photo_burn_off_confirm"; //大图-关阅后即焚-确认
    public static String mePhotoMosaicOff = "me_photo_mosaic_off"; //大图-关马赛克
    public static String mePhotoMosaicOffConfirm = "me_photo_mosaic_off_confirm"; //大图-关马赛克-确认
    //***************消息-罚款提示********************************************************
    public static String messageSysBurnrestoreBurnOff = "message_sys_burnrestore_burn_off"; //恢复阅后即焚开启
    /**
     * The same off and confirm pair as mePhotoBurnOff, here for the restore message.
     */
    public static String messageSysBurnrestoreBurnOffConfirm = "message_sys_burnrestore_burn_off_confirm"; //恢复阅后即焚开启-确认
    //****************未设置******************************************************
    public static String meHeadSyshead = "me_head_syshead"; //头像引导弹框-使用初始头像-确认
    public static String mePhotoTips = "me_photo_tips"; //相册-点击解锁kol数量
    public static String sugaridcardShow = "sugaridcard_show"; //点击学生证弹框
    /**
     * Show, save, share and share channel for the card use one sugaridcard prefix.
     * USER_SHARE_CARD_SHOW, _SAVE and _SHARE in the upper-case run are separate ids.
     */
    public static String sugaridcardSave = "sugaridcard_save"; //学生证保存
    public static String sugaridcardShare = "sugaridcard_share"; //学生证分享成功
    public static String sugaridcardSharePath = "sugaridcard_share_path"; //学生证分享渠道

    /*
     * The names in upper case that other callers use; where the group already has the event under
     * its camel-case name, the upper-case name takes that value.
     */
    public static String ALBUM_ITEM_CLICK = "album_item_click";
    /**
     * None of the upper-case ids carries a note. Each value is the field name in lower case, so
     * ALBUM_UPLOAD_CLICK sends album_upload_click.
     */
    public static String ALBUM_UPLOAD_CLICK = "album_upload_click";
    public static String ANONYMOUS_UPLOAD_VIDEO_CLICK = "anonymous_upload_video_click";
    public static String AVATAR_CERT_WARNING_CANCEL = "avatar_cert_warning_cancel";
    public static String AVATAR_CERT_WARNING_CONFIRM = "avatar_cert_warning_confirm";
    public static String AVATAR_CERT_WARNING_SHOW = "avatar_cert_warning_show";
    public static String AVATAR_COMPARE_FAIL = "avatar_compare_fail";
    public static String AVATAR_COMPARE_SUCCESS = "avatar_compare_success";
    public static String AVATAR_MANUAL_REVIEW = "avatar_manual_review";
    public static String AVATAR_MODIFY_COVER = "avatar_modify_cover";
    public static String AVATAR_PREVIEW_ALBUM = "avatar_preview_album";
    public static String AVATAR_PREVIEW_AVATAR = "avatar_preview_avatar";
    public static String AVATAR_PREVIEW_CARTOON = "avatar_preview_cartoon";
    public static String AVATAR_PREVIEW_SHOW = "avatar_preview_show";
    public static String AVATAR_SYSTEM_ICON_CLICK = "avatar_system_icon_click";
    public static String AVATAR_UPDATE_FACE = "avatar_update_face";
    public static String BADGE_DIALOG_CERT = "badge_dialog_cert";
    public static String BADGE_DIALOG_SHOW = "badge_dialog_show";
    public static String BEAUTY_TOGGLE = "beauty_toggle";
    /**
     * CANCEL_BURN_* and CANCEL_FIRE_* are different ids. CANCEL_FIRE_CONFIRM sits at the very end
     * of the file, apart from its CANCEL_FIRE_ siblings.
     */
    public static String CANCEL_BURN_CLICK = "cancel_burn_click";
    public static String CANCEL_BURN_CONFIRM = "cancel_burn_confirm";
    public static String CANCEL_FIRE_DIALOG_SHOW = "cancel_fire_dialog_show";
    public static String CANCEL_FIRE_SHOW = "cancel_fire_show";
    public static String CAPTURE_CLICK = "capture_click";
    public static String CARD_SHOW = "card_show";
    public static String CERT_APPLY = "cert_apply";
    public static String CERT_LIMIT_APPLY_CLICK = "cert_limit_apply_click";
    public static String CERT_LIMIT_DIALOG_SHOW = "cert_limit_dialog_show";
    public static String CERT_LIMIT_INTEREST_CLICK = "cert_limit_interest_click";
    public static String CERT_PUBLIC_APPLY = "cert_public_apply";
    public static String CERT_REAL_PERSON = "cert_real_person";
    public static String CERT_UPLOAD = "cert_upload";
    public static String CERT_WEALTH_BUY = "cert_wealth_buy";
    public static String CLICK_CERT_SCHOOL = "click_cert_school";
    public static String COMMENT_OPEN = "comment_open";
    public static String COMMENT_SUBMIT = "comment_submit";
    public static String COPY_SUGAR_ID = "copy_sugar_id";
    public static String ENTER_TAB = "enter_tab";
    public static String FACE_LIMIT_DIALOG_SHOW = "face_limit_dialog_show";
    public static String FACE_LIMIT_INTEREST_CLICK = "face_limit_interest_click";
    public static String FACE_LIMIT_UPLOAD_CLICK = "face_limit_upload_click";
    /**
     * FIRED_PHOTO_NO_CERT and the FIRE_* ids below differ by the D and are separate events.
     */
    public static String FIRED_PHOTO_NO_CERT = "fired_photo_no_cert";
    public static String FIRE_CERT_BUTTON_CLICK = "fire_cert_button_click";
    public static String FIRE_CERT_CLICK = "fire_cert_click";
    public static String FIRE_PHOTO_BURNED_SHOW = "fire_photo_burned_show";
    public static String IM_CHAT = "im_chat";
    public static String JUMP_ACTION = "jump_action";
    public static String JUMP_ACTION_PAGE = "jump_action_page";
    /**
     * MEDIA_SAVE and SAVE_MEDIA hold the same two words in opposite order and are two distinct
     * ids.
     */
    public static String MEDIA_SAVE = "media_save";
    public static String MODIFY_SUGAR_ID = "modify_sugar_id";
    public static String MOMENT_DETAIL_ALIAS_CLICK = "moment_detail_alias_click";
    public static String MOMENT_DETAIL_MORE_CLICK = "moment_detail_more_click";
    public static String MOMENT_DETAIL_VIEW = "moment_detail_view";
    public static String MOMENT_ENTER = "moment_enter";
    public static String MOMENT_PHOTO_CLICK = "moment_photo_click";
    public static String MOMENT_PHOTO_FROM_ALBUM = "moment_photo_from_album";
    public static String MOMENT_PHOTO_LIVE_SHOT = "moment_photo_live_shot";
    public static String MOMENT_PRAISE_CLICK = "moment_praise_click";
    public static String MY_HANDS_UP_SHOW = "my_hands_up_show";
    public static String P2P_MOMENT_TIP_CLICK = "p2p_moment_tip_click";
    public static String P2P_MOMENT_TIP_SHOW = "p2p_moment_tip_show";
    public static String P2P_PHOTO_TIP_CLICK = "p2p_photo_tip_click";
    public static String P2P_PHOTO_TIP_SHOW = "p2p_photo_tip_show";
    public static String PHOTO_SELF_TAG_CHECKED = "photo_self_tag_checked";
    public static String PHOTO_UPLOAD_SUCCESS = "photo_upload_success";
    public static String POST_BURN_AFTER_READING = "post_burn_after_reading";
    public static String POST_LIVE_CLICK = "post_live_click";
    public static String POST_PHOTO_CLICK = "post_photo_click";
    public static String POST_VIDEO_CLICK = "post_video_click";
    /**
     * The only field in this run set from another field rather than a literal; it takes
     * pushClick's value once, when the class is initialised.
     */
    public static String PUSH_CLICK = pushClick;
    public static String RECENT_CONTACTS = "recent_contacts";
    public static String RECOMMEND_CARD_PROFILE = "recommend_card_profile";
    public static String RECOMMEND_CARD_SWIPE = "recommend_card_swipe";
    public static String REG_FINISH = "reg_finish";
    public static String REMOVE_MASK_CONFIRM = "remove_mask_confirm";
    public static String REMOVE_MASK_SHOW = "remove_mask_show";
    public static String REPLY_OPEN = "reply_open";
    /**
     * Shares its value with saveMedia in the later camel run, so events sent through either field
     * arrive as one event.
     */
    public static String SAVE_MEDIA = "save_media";
    public static String SAVE_SUGAR_ID = "save_sugar_id";
    public static String SELF_CHECK_FAIL = "self_check_fail";
    public static String SELF_CHECK_PASS = "self_check_pass";
    public static String SELF_TAG_CHECKED = "self_tag_checked";
    public static String SELF_TAG_FAIL = "self_tag_fail";
    public static String SELF_TAG_PASS = "self_tag_pass";
    public static String SELF_TAG_RESULT = "self_tag_result";
    /**
     * The SELF_TAG_* ids cover start, toggle, check, pass, fail, result and update cert as
     * separate events, and SELF_CHECK_* are another pair.
     */
    public static String SELF_TAG_START = "self_tag_start";
    public static String SELF_TAG_TOGGLED = "self_tag_toggled";
    public static String SELF_TAG_UPDATE_CERT = "self_tag_update_cert";
    public static String SUBMIT_CERT_APPLY = "submit_cert_apply";
    public static String TAB_NAME = "tab_name";
    public static String TOPIC_MOMENT_PAGE_VIEW = "topic_moment_page_view";
    public static String TOPIC_MOMENT_POST_CLICK = "topic_moment_post_click";
    public static String TOPIC_MOMENT_POST_LONG_PRESS = "topic_moment_post_long_press";
    public static String UPLOAD_PHOTO_CLICK = "upload_photo_click";
    public static String USER_CARD_SWIPE_LEFT = "user_card_swipe_left";
    public static String USER_CARD_SWIPE_RIGHT = "user_card_swipe_right";
    public static String USER_SHARE_CARD_SAVE = "user_share_card_save";
    public static String USER_SHARE_CARD_SHARE = "user_share_card_share";
    public static String USER_SHARE_CARD_SHOW = "user_share_card_show";
    public static String VIEW_AGAIN_CLICK = "view_again_click";
    public static String VIEW_MY_CARD = "view_my_card";
    public static String WISH_ADD_MEDIA_CLICK = "wish_add_media_click";
    public static String WISH_CARD_SWIPE_LEFT = "wish_card_swipe_left";
    public static String WISH_CARD_SWIPE_RIGHT = "wish_card_swipe_right";
    public static String WISH_CREATE_SAVE = "wish_create_save";
    public static String WISH_CREATE_SHOW = "wish_create_show";
    public static String WISH_DELETE_PROMPT = "wish_delete_prompt";
    public static String WISH_DOODLE_ADDED = "wish_doodle_added";
    public static String WISH_EDIT_SHOW = "wish_edit_show";
    public static String WISH_FIRE_TIME_CLICK = "wish_fire_time_click";
    public static String WISH_GENDER_FILTER_CLICK = "wish_gender_filter_click";
    public static String WISH_HANDSUP_ORDER_SELECT = "wish_handsup_order_select";
    public static String WISH_JOIN_CHAT_CLICK = "wish_join_chat_click";
    public static String WISH_JOIN_HANDSUP_CLICK = "wish_join_handsup_click";
    public static String WISH_MUTUAL_LIKE_CHAT = "wish_mutual_like_chat";
    public static String WISH_MUTUAL_LIKE_SHOW = "wish_mutual_like_show";
    public static String WISH_MY_CARD_VIEW = "wish_my_card_view";
    /**
     * The wish save ids form the same kind of bracket as the sugar_edit_save ids: submit,
     * duration, then success or failed.
     */
    public static String WISH_SAVE_DURATION = "wish_save_duration";
    public static String WISH_SAVE_FAILED = "wish_save_failed";
    public static String WISH_SAVE_SUBMIT = "wish_save_submit";
    public static String WISH_SAVE_SUCCESS = "wish_save_success";
    public static String WISH_SELF_CHECK_PASS = "wish_self_check_pass";

    /*
     * Camel-case events other callers use that the list above lacks.
     */
    public static String aliasChatSwitch = "alias_chat_switch";
    /**
     * This run has no notes, and its values follow the camel-to-underscore rule; for instance,
     * certPowerVClick gives cert_power_v_click, with the single V as its own word.
     */
    public static String aliasSwitch = "alias_switch";
    public static String certCenterPageView = "cert_center_page_view";
    public static String certFaceRealClick = "cert_face_real_click";
    public static String certFaceValueClick = "cert_face_value_click";
    public static String certFamousSchoolClick = "cert_famous_school_click";
    public static String certPowerVClick = "cert_power_v_click";
    public static String certRichProveClick = "cert_rich_prove_click";
    public static String downloadImage = "download_image";
    public static String editActiveLocation = "edit_active_location";
    public static String editAvatar = "edit_avatar";
    public static String editBaseInfo = "edit_base_info";
    public static String editBust = "edit_bust";
    public static String editCampus = "edit_campus";
    public static String editCareer = "edit_career";
    public static String editEmotion = "edit_emotion";
    public static String editHeight = "edit_height";
    public static String editJuniorSchool = "edit_junior_school";
    public static String editLove = "edit_love";
    public static String editMyLabels = "edit_my_labels";
    /**
     * editPhotoSelfTag*, photoSelfTag* and SELF_TAG_* use overlapping words, yet all of them are
     * separate ids.
     */
    public static String editPhotoSelfTagClick = "edit_photo_self_tag_click";
    public static String editPhotoSelfTagFail = "edit_photo_self_tag_fail";
    public static String editPhotoSelfTagSuccess = "edit_photo_self_tag_success";
    public static String editPrimarySchool = "edit_primary_school";
    public static String editSeniorSchool = "edit_senior_school";
    public static String editWantLabels = "edit_want_labels";
    public static String editWeight = "edit_weight";
    public static String faceSuccessCancel = "face_success_cancel";
    public static String faceSuccessUploadAvatar = "face_success_upload_avatar";
    public static String groupClick = "group_click";
    public static String inNearbySwitch = "in_nearby_switch";
    public static String interestSearch = "interest_search";
    public static String interestSort = "interest_sort";
    public static String locationClick = "location_click";
    public static String momentPhotoView = "moment_photo_view";
    public static String photoActionConfirm = "photo_action_confirm";
    public static String photoPicClick = "photo_pic_click";
    public static String photoSelfTagClick = "photo_self_tag_click";
    public static String photoSelfTagFail = "photo_self_tag_fail";
    public static String photoSelfTagSuccess = "photo_self_tag_success";
    /**
     * postPageShow, postClick, postSubmit and then postSuccess or postFailed cover a post from
     * page to result.
     */
    public static String postClick = "post_click";
    public static String postFailed = "post_failed";
    public static String postPageShow = "post_page_show";
    public static String postSubmit = "post_submit";
    public static String postSuccess = "post_success";
    public static String privateCommentSwitch = "private_comment_switch";
    public static String realCertFailed = "real_cert_failed";
    public static String realCertGo = "real_cert_go";
    public static String realCertPassed = "real_cert_passed";
    public static String realSuccessCertSugar = "real_success_cert_sugar";
    public static String realSuccessDone = "real_success_done";
    public static String resetFire = "reset_fire";
    /**
     * saveFailed, saveSuccess and saveTakeTime carry no screen prefix, unlike the *_save_* ids
     * earlier in the file.
     */
    public static String saveFailed = "save_failed";
    public static String saveInfoFilled = "save_info_filled";
    /**
     * Same value as SAVE_MEDIA, so the two fields are interchangeable as event names.
     */
    public static String saveMedia = "save_media";
    public static String saveSuccess = "save_success";
    public static String saveTakeTime = "save_take_time";
    public static String shareCoterieTo = "share_coterie_to";
    public static String shareMoment = "share_moment";
    public static String shareMomentTo = "share_moment_to";
    public static String shareUserCardTo = "share_user_card_to";
    public static String showToClick = "show_to_click";
    public static String tabStay = "tab_stay";
    public static String userDetailAlbumClick = "user_detail_album_click";
    public static String userDetailAlbumShowAll = "user_detail_album_show_all";
    public static String userDetailAlbumTipsClick = "user_detail_album_tips_click";
    public static String userDetailAlbumTipsShow = "user_detail_album_tips_show";
    public static String userDetailAlbumUploadClick = "user_detail_album_upload_click";
    public static String userDetailAvatarTipsClick = "user_detail_avatar_tips_click";
    public static String userDetailAvatarTipsShow = "user_detail_avatar_tips_show";
    public static String userDetailAvatarUploadClick = "user_detail_avatar_upload_click";
    public static String userDetailBadgeClick = "user_detail_badge_click";
    public static String userDetailChatClick = "user_detail_chat_click";
    public static String userDetailLikeClick = "user_detail_like_click";
    public static String userDetailMomentClick = "user_detail_moment_click";
    /**
     * userDetailView has no page_ prefix, and pageUserinfo earlier is a separate id.
     */
    public static String userDetailView = "user_detail_view";
    public static String wishAlbumEdit = "wish_album_edit";
    public static String wishCardProfile = "wish_card_profile";
    public static String wishHandsUpApplyAlbum = "wish_hands_up_apply_album";
    public static String wishHandsUpApplyTruth = "wish_hands_up_apply_truth";
    public static String wishHandsUpAvatarClick = "wish_hands_up_avatar_click";
    public static String wishHandsUpDeleteClick = "wish_hands_up_delete_click";
    public static String wishHandsUpDrawClick = "wish_hands_up_draw_click";
    public static String wishHandsUpDrawConfirm = "wish_hands_up_draw_confirm";
    public static String wishHandsUpListShow = "wish_hands_up_list_show";
    public static String wishMeTabClick = "wish_me_tab_click";
    public static String wishPicTips = "wish_pic_tips";
    public static String wishSelfTagPaste = "wish_self_tag_paste";
    public static String wishTextClick = "wish_text_click";
    //*************************用户详情、感兴趣（user）**********************************************
    public static String CANCEL_FIRE_CONFIRM = "cancel_fire_confirm"; //取消阅后即焚确认
}
