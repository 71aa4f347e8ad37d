/*
 * Holds a user's love-test state: whether it is open, whether the test was taken, and the result
 * name.
 */
package club.brivoza.app.user.model.entity;

import java.io.Serializable;

public class SLoveInfoVO implements Serializable {
    public boolean open;
    public boolean loveTested;
    public String lovePointName;
}
