package club.brivoza.app.club.model.entity;

import java.io.Serializable;

/**
 用户位置坐标 value object.
 */
public class SCoordinateVO implements Serializable {

    /**
     * 经度
     */
    public Number longitude;

    /**
     * 纬度
     */
    public Number latitude;

}
