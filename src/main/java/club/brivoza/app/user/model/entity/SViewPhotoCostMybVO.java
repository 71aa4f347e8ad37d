/*
 * Holds the myb cost text and product id for viewing a photo.
 */
package club.brivoza.app.user.model.entity;

import java.io.Serializable;

public class SViewPhotoCostMybVO implements Serializable {

    public String myb;
    public int productId;
}
