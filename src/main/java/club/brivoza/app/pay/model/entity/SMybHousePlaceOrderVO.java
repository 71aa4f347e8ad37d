/*
 * Result wrapping one private myb string, read and written only through its getter and setter.
 */
package club.brivoza.app.pay.model.entity;

import com.ch.base.net.result.CommonResult;

//消糖接口

public class SMybHousePlaceOrderVO implements CommonResult {

    private String myb;

    public String getMyb() {
        return myb;
    }

    public void setMyb(String myb) {
        this.myb = myb;
    }
}
