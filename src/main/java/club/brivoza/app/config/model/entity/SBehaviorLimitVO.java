/*
 * Comment and moment count limits for real-certified and uncertified users, with defaults of 20/5
 * and 1/1.
 */
package club.brivoza.app.config.model.entity;

import java.io.Serializable;

public class SBehaviorLimitVO implements Serializable {

    public int realCertCommentCount = 20;
    public int realCertMomentCount = 5;
    public int unCertCommentCount = 1;
    public int unCertMomentCount = 1;

}
