package club.brivoza.app.arrangement.model.entity;

import java.io.Serializable;

/**
 * The data handed to the poster page's generatePoster(...) as JSON.
 */
public class PosterVO implements Serializable {
    private String uid;
    private String userName;
    private String userPic;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }
}
