/*
 * Result holding one integer state that starts at -1 rather than zero.
 */
package club.brivoza.app.nim.model.result;

import com.ch.base.net.result.CommonResult;

public class STeamChatStateVO implements CommonResult {
   public int state = -1;
}
