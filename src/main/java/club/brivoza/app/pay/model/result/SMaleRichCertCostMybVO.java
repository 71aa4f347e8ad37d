/*
 * Result holding a sugar count, a certification pay status, a product ID and a myb amount, all
 * private and reached only through getters and setters.
 */
package club.brivoza.app.pay.model.result;

import com.ch.base.net.result.CommonResult;

public class SMaleRichCertCostMybVO implements CommonResult {
    private int sugarCount;
    private boolean payCertStatus;
    private int productId;
    private int myb;


    public int getMyb() {
        return myb;
    }

    public void setMyb(int myb) {
        this.myb = myb;
    }

    /**
     * The boolean getter uses the is prefix, so bean-style readers see the property as
     * payCertStatus.
     */
    public boolean isPayCertStatus() {
        return payCertStatus;
    }

    public void setPayCertStatus(boolean payCertStatus) {
        this.payCertStatus = payCertStatus;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getSugarCount() {
        return sugarCount;
    }

    public void setSugarCount(int sugarCount) {
        this.sugarCount = sugarCount;
    }
}
