/*
 * Lists the behavior type codes reported for a post, such as blocking, praising, opening details,
 * stay duration or publishing; CMomentBehaviorRecordVO carries one as its type.
 */
package club.brivoza.app.moment.model.menum

object RecordMomentType {
    //拉黑
    const val black           ="black"
    //挂上评论
    const val comment         ="comment"
    //挂上投诉
    const val complain        ="complain"
    //点击了一次详情
    const val detail          ="detail"
    //停留时长
    const val duration        ="duration"
    //不喜欢
    const val dislike         ="dislike"
    //点击了折叠操作
    const val fold            ="fold"
    //转发
    const val forward         ="forward"
    //楼主点击
    const val owner_click     ="owner_click"
    //点赞
    const val praise          ="praise"
    //发布帖子
    const val publish         ="publish"
}
