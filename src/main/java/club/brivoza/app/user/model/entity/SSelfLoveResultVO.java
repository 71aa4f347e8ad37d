/*
 * Serializable holder for the user's own love-test result, including its name, description and
 * share text.
 */
package club.brivoza.app.user.model.entity;

import java.io.Serializable;

public class SSelfLoveResultVO implements Serializable {

    public String id;
    public boolean open;
    public String nickName;
    public String icon;
    public String lovePointName;
    public String lovePointDesc;
    public String shareCopywriting;


}
