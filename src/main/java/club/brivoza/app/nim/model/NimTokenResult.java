/*
 * Adds no fields to NimToken and only restates the CommonResult interface.
 */
package club.brivoza.app.nim.model;

import com.ch.base.net.result.CommonResult;

public class NimTokenResult extends NimToken implements CommonResult {
}
