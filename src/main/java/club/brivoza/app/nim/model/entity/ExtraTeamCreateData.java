/*
 * Serializable bundle of a name, introduce text, tragetId and the vestEnable flag.
 */
package club.brivoza.app.nim.model.entity;

import java.io.Serializable;

public class ExtraTeamCreateData implements Serializable {
    public String name;
    public String introduce;
    public String tragetId;
    public boolean vestEnable;// 邀请人是否可以额外转移群组
}
