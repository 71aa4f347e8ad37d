/*
 * Result describing a product bought with candies: its id, candy cost and count.
 */
package club.brivoza.app.config.model.entity;

import com.ch.base.net.result.CommonResult;

public class ImCandyProductVO implements CommonResult {
    public long productId;
    public int costCandys;
    public int productCount;
}
