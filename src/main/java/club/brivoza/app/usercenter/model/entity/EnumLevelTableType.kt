package club.brivoza.app.usercenter.model.entity

/**
 * Kind of cell in the level table grid. NULL marks an empty cell.
 */
enum class EnumLevelTableType {
    FIRST_ROW,      //第一行
    FIRST_COLUMNS,      //第一列
    NULL,               //空格
    HAVE                //正常
}
