/*
 * Token-carrying JSON request for one page of club users; ClubController fills tab, province
 * filter and offset, and leaves clubStatusTab unset.
 */
package club.brivoza.app.club.model.request;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

/**
 * 进入翻页请求
 */
public class EnterClubParam extends BaseTokenParam implements JsonParam {

    public String clubTab;

    public String clubStatusTab;

    public boolean limit; // 省份过滤开关

    public int province;

    public int offset;

}
