package club.brivoza.app.nim.model;

/**
 * The constant names are lowercase, so name() and valueOf() use these exact strings; renaming a
 * constant changes them.
 */
public enum EnumTeamMembersType {
    add,//添加成员
    del,//移除某人
    create//创建群
}
