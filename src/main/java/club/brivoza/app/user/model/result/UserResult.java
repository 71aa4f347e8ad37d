/*
 * BaseResult typed to carry an SUserVO, with nothing added.
 */
package club.brivoza.app.user.model.result;

import club.brivoza.app.user.model.entity.SUserVO;

import com.ch.base.net.result.BaseResult;

public class UserResult extends BaseResult<SUserVO> {
}
