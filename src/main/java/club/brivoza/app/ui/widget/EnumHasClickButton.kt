package club.brivoza.app.ui.widget

/*
1、标记投票卡有哪些地方可以点击

 */
enum class EnumHasClickButton {
    VOTE_LEFT,  // 左边的button
    VOTE_RIGHT, // 右边的button
    VOTE_BAR    // vote bar 可以点中投票结果的部分
}
