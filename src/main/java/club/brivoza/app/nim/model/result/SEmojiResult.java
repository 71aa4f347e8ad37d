/*
 * Result wrapping a list of emoji strings, null until assigned.
 */
package club.brivoza.app.nim.model.result;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class SEmojiResult implements CommonResult {
    public ArrayList<String> emojis;
}
