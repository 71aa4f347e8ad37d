package club.brivoza.app.nim.provider;

import java.io.Serializable;

/**
 * A tip banner with a link: shown while status is 0, its text, and the title and address of its
 * link.
 */
public class STabLinkConfig implements Serializable {
    private int status;
    private String tips;
    private String linkTitle;
    private String linkUrl;

    public STabLinkConfig(int status, String tips, String linkTitle, String linkUrl) {
        this.status = status;
        this.tips = tips;
        this.linkTitle = linkTitle;
        this.linkUrl = linkUrl;
    }

    public int getStatus() {
        return status;
    }

    public String getTips() {
        return tips;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
