/*
 * A voice comment's audio url and its time as text.
 */
package club.brivoza.app.moment.model.entity;

import java.io.Serializable;

public class VoiceComment implements Serializable {

    public String url;
    public String time;

}
