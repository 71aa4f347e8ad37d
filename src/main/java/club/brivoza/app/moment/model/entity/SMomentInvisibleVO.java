/*
 * Holds one user's moment-visibility settings as a plain bean: the owner, an id, four boolean
 * flags (female, male, contacts, uncertified) and a list of individually listed users. The getters
 * and setters only read and write the fields, with no checks and no defaults beyond Java's. The
 * flags therefore start false, and the user list starts null until it is set.
 */
package club.brivoza.app.moment.model.entity;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class SMomentInvisibleVO implements CommonResult {

    private UserBrief user;
    private String id;
    private boolean noCertsNoSee;

    public boolean isAllFemaleNoSee() {
        return allFemaleNoSee;
    }

    public void setAllFemaleNoSee(boolean allFemaleNoSee) {
        this.allFemaleNoSee = allFemaleNoSee;
    }

    public boolean isAllMaleNoSee() {
        return allMaleNoSee;
    }

    public void setAllMaleNoSee(boolean allMaleNoSee) {
        this.allMaleNoSee = allMaleNoSee;
    }

    public boolean isContactNoSee() {
        return contactNoSee;
    }

    public void setContactNoSee(boolean contactNoSee) {
        this.contactNoSee = contactNoSee;
    }

    public boolean isNoCertsNoSee() {
        return noCertsNoSee;
    }

    public void setNoCertsNoSee(boolean noCertsNoSee) {
        this.noCertsNoSee = noCertsNoSee;
    }

    private boolean allFemaleNoSee;
    private boolean allMaleNoSee;
    private boolean contactNoSee;
    /**
     * This stays null until setNoSeeUsers runs. The getter returns this same list, so changes made
     * through it alter this object.
     */
    private ArrayList<UserBrief> noSeeUsers;

    public ArrayList<UserBrief> getNoSeeUsers() {
        return noSeeUsers;
    }

    public void setNoSeeUsers(ArrayList<UserBrief> noSeeUsers) {
        this.noSeeUsers = noSeeUsers;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public UserBrief getUser() {
        return user;
    }

    public void setUser(UserBrief user) {
        this.user = user;
    }
}
