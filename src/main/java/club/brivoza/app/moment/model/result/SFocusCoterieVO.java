package club.brivoza.app.moment.model.result;

import club.brivoza.app.moment.model.entity.SCoterieVO;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

/**
 * The user's circles: specialFocus stay on top and can't be reordered or left; myCoteries are the
 * joined ones in the user's own order.
 */
public class SFocusCoterieVO implements CommonResult {
    public ArrayList<SCoterieVO> specialFocus;
    public ArrayList<SCoterieVO> myCoteries;
}
