package club.brivoza.app.user.model.result;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

/**
 * 一批随机昵称。
 */
public class SRandomNameVO implements CommonResult {

    private ArrayList<String> names;

    public ArrayList<String> getNames() {
        return names;
    }
}
