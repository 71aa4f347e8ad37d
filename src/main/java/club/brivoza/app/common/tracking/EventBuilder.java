/*
 * Collects string properties for one named event and sends it to GrowingIO through a chain:
 * construct with the name, add properties, then end with track2, track or build, which all send
 * the same way.
 */
package club.brivoza.app.common.tracking;

import android.text.TextUtils;

import com.growingio.android.sdk.collection.GrowingIO;

import org.json.JSONException;
import org.json.JSONObject;

public class EventBuilder {

    private String eventName;
    /**
     * Created on the first kept value, so it stays null when every value passed in was empty.
     */
    private JSONObject properties;

    public EventBuilder(String eventName) {
        this.eventName = eventName;
    }

    public EventBuilder addProperty(String key, String value) {
        // Null or empty values are dropped, and a repeated key overwrites the earlier value.
        if (!TextUtils.isEmpty(value)) {
            if (properties == null) {
                properties = new JSONObject();
            }
            try {
                properties.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * addProperty for any value, written as text.
     */
    public EventBuilder put(String key, Object value) {
        return addProperty(key, value == null ? null : String.valueOf(value));
    }

    public EventBuilder setTargetSex(boolean isFemale) {
        return addProperty("target_sex", isFemale ? "女" : "男");
    }

    public void track2() {
        // A null or empty name sends nothing; when no property was kept, the event goes out by
        // name alone.
        if (!TextUtils.isEmpty(eventName)) {
            if (properties != null && properties.length() > 0) {
                GrowingIO.getInstance().track(eventName, properties);
            } else {
                GrowingIO.getInstance().track(eventName);
            }
        }
    }

    /**
     * track2 under the names other callers end the chain with.
     */
    public void track() {
        track2();
    }

    public void build() {
        track2();
    }
}
