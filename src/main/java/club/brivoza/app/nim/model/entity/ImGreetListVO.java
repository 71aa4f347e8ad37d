/*
 * CommonResult holding an integer offset together with a list of uids strings.
 */
package club.brivoza.app.nim.model.entity;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class ImGreetListVO implements CommonResult {
    public int offset;
    public ArrayList<String> uids;
}
