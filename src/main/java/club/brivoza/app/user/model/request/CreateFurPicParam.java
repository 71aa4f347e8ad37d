/*
 * Serializable JSON request holding a list of picture items; the list starts empty, so it can be
 * filled without a null check.
 */
package club.brivoza.app.user.model.request;

import club.brivoza.app.user.model.entity.CCreatePicItem;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

import java.io.Serializable;
import java.util.ArrayList;

public class CreateFurPicParam extends BaseTokenParam implements JsonParam, Serializable {
    public ArrayList<CCreatePicItem> items = new ArrayList<>();
}
