/*
 * Serializable push sender: nickname, numeric user id and avatar image.
 */
package club.brivoza.app.push.model;

import java.io.Serializable;

public class Sender implements Serializable {

    public String nickname;

    public int userId;

    public String headImage;
}
