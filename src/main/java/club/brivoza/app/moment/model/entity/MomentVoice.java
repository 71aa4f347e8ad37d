/*
 * A serializable voice clip of a moment: URL, time text and fire flags, plus an MD5 excluded from
 * serialization.
 */
package club.brivoza.app.moment.model.entity;

import com.ch.base.net.annotation.ExcludeSerialized;

import java.io.Serializable;

public class MomentVoice implements Serializable {
    public String url;
    public String time;
    public boolean fire;
    public boolean fired;
    @ExcludeSerialized
    public String _voiceMd5;
}
