/*
 * Integer codes that mark a mentioned contact as a robot or a team member.
 */
package com.netease.nim.uikit.business.ait;

public interface AitContactType {
    // 机器人
    int ROBOT = 1;

    // 成员
    int TEAM_MEMBER = 2;
}
