/*
 * Push payload whose content text is the sender's nickname, so sender must be non-null.
 */
package club.brivoza.app.push.model;

import java.io.Serializable;

public class PushMessage implements Serializable{

    public Sender sender;

    public Object type;

    public String getContent(){
        return sender.nickname;
    }
}
