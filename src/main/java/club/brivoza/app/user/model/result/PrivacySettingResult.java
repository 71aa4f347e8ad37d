/*
 * Response that is itself an ArrayList of GetPrivacySettingItem entries, with no fields of its
 * own.
 */
package club.brivoza.app.user.model.result;

import club.brivoza.app.user.model.entity.GetPrivacySettingItem;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class PrivacySettingResult extends ArrayList<GetPrivacySettingItem>
        implements CommonResult{
}
