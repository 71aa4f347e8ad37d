package club.brivoza.app.user.model.entity;

import java.io.Serializable;

/**
 * 用户当前的愿望摘要：愿望 id、描述，以及愿望图的类型（"video" 或 "pic"）和地址。
 */
public class SUserWishSimpleVO implements Serializable {

    public String id;
    public String desc;
    public String type;
    public String url;
}
