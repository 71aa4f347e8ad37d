/*
 * A plain pair of key and value strings with no behaviour.
 */
package club.brivoza.app.moment.model.entity;

public class OssParam {
    public String key;
    public String value;
}
