/*
 * Network result that groups privacy setting items under one title and description.
 */
package club.brivoza.app.user.model.entity;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class GetPrivacySettingItem implements CommonResult {

    public ArrayList<SGetPrivacyItemVO> list;
    public String title;
    public String description;

}
