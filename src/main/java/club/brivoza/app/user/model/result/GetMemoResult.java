/*
 * Response that is itself a String-to-String map, read with plain map lookups.
 */
package club.brivoza.app.user.model.result;

import com.ch.base.net.result.CommonResult;

import java.util.HashMap;

public class GetMemoResult
        extends HashMap<String, String> implements CommonResult {
}
