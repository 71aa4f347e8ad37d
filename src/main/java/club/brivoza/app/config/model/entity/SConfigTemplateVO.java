/*
 * Key/value option that wheel pickers display by its key.
 */
package club.brivoza.app.config.model.entity;

import com.zyyoona7.wheel.IWheelEntity;

import java.io.Serializable;

public class SConfigTemplateVO implements IWheelEntity, Serializable {
    public String key;
    public String value;

    @Override
    public String getWheelText() {
        return key == null ? "" : key;
    }
}
