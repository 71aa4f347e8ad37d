/*
 * Settings payload with a title, submit text, a needConfigCoterie flag, recommended coteries and a
 * list of selected coterie strings.
 */
package club.brivoza.app.moment.model.result;

import club.brivoza.app.moment.model.entity.SRecommendCoterieVO;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class SSettingCoterieVO implements CommonResult {
    public String title;
    public String submit;
    public boolean needConfigCoterie;
    public ArrayList<SRecommendCoterieVO> recommends;
    public ArrayList<String> selectCoteries;
}
