/*
 * Response that is itself an ArrayList of SUserImageForDetailVO, adding no fields or methods.
 */
package club.brivoza.app.user.model.result;

import club.brivoza.app.common.model.entity.SUserImageForDetailVO;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class UserImageListResult extends ArrayList<SUserImageForDetailVO> implements CommonResult {
}
