/*
 * Holds an md5 and url pair, both set together through the constructor.
 */
package club.brivoza.app.usercenter.model.request;

public class TagVo implements Cloneable {

    public String md5;
    public String url;

    public TagVo(String md5, String url) {
        this.md5 = md5;
        this.url = url;
    }
}
