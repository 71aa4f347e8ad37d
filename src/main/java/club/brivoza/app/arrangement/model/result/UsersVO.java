/*
 * Result of an API call that holds a list of basic user records.
 */
package club.brivoza.app.arrangement.model.result;

import club.brivoza.app.user.model.entity.BaseUserVO;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

/**
 * 用户列表Result
 */
public class UsersVO implements CommonResult {
    public ArrayList<BaseUserVO> users;
}
