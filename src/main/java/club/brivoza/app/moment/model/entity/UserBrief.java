/*
 * Summarises a user for moment lists and decides which name to show. For a normal user, a memo
 * from UserModule wins; for an alias or anonymous user, the alias does. Identity for equals,
 * hashCode and isSelf is the string id.
 */
package club.brivoza.app.moment.model.entity;

import android.text.TextUtils;

import com.ch.base.BaseConfig;
import com.ch.base.net.annotation.ExcludeSerialized;
import club.brivoza.app.user.UserModule;

import java.io.Serializable;

public class UserBrief implements Serializable
{
    public String id;

    public boolean black = false;

    public String nickName;
    public String icon;
    public String gender;
    public String subInfo;
    public String alias;
    public String interestStatus;
    public boolean inVisible;
    public boolean viewPrivacy;
    public Object _extData;
    public boolean anonymous;
    public boolean self;
    public int applyState;

    @ExcludeSerialized
    public boolean _historyShutupUsers = false;

    public boolean isRealCert(){
        return "real_cert".equals(certMode);
    }

    public boolean isSugarCert(){
        return "sugar_cert".equals(certMode);
    }

    public String certMode;

    public boolean isFemale(){
        return "female".equalsIgnoreCase(gender);
    }

    /**
     * Falls back to the id when the nickname is empty, so the result is "null" if both are
     * missing.
     */
    public String getNickName(){
        if (TextUtils.isEmpty(nickName)){
            return String.valueOf(id);
        }
        return nickName.trim();
    }

    /**
     * For a normal user the order is memo, then nickname, then id. For an alias user the memo is
     * skipped: alias, then nickname, then id, so an anonymous user without an alias shows the
     * nickname.
     */
    public String getShowName(){
        String name = UserModule.sharedController().getMemo(String.valueOf(id));
        if (!isAlias()){
            return TextUtils.isEmpty(name) ? getNickName() : name.trim();
        }
        return TextUtils.isEmpty(alias) ? getNickName() : alias.trim();
    }

    public boolean isAlias(){
        return anonymous || !TextUtils.isEmpty(alias);
    }

    public String toastAlias(){
        // The id is compared to BaseConfig.uid ignoring case, so ids differing only in case still
        // count as the current user's.
        if (BaseConfig.uid.equalsIgnoreCase(id)){
            return "这是你的马甲";
        }
        return "这是一个马甲";
    }

    public boolean hasAlias(){
        return !TextUtils.isEmpty(alias);
    }

    /**
     * @param userId 对象的ID
     */
    public boolean isSelf(String userId) {
        // A non-empty id decides by exact equality with userId; only without an id does the stored
        // self flag answer.
        if (!TextUtils.isEmpty(this.id)) {
            return this.id.equals(userId);
        }
        return this.self;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UserBrief) {
            if (((UserBrief) o).id != null && ((UserBrief) o).id.equals(this.id)) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public String getGenderHe() {
        if ("female".equalsIgnoreCase(gender)) {
            return "她";
        } else {
            return "他";
        }

    }
}
