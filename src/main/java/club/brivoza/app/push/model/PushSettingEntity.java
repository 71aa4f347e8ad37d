/*
 * Push alert preferences for ring and vibrate, both on by default.
 */
package club.brivoza.app.push.model;

import java.io.Serializable;

public class PushSettingEntity implements Serializable {
    public boolean appOpenRing      = true;
    public boolean appOpenVibrate   = true;
}
