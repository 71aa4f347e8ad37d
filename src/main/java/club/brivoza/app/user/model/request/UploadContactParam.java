/*
 * JSON request that uploads contact entries with a device code; contactItems stays null unless
 * set.
 */
package club.brivoza.app.user.model.request;

import club.brivoza.app.user.model.entity.ContactDTO;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

import java.util.ArrayList;

public class UploadContactParam extends BaseTokenParam implements JsonParam {

    public ArrayList<ContactDTO> contactItems;
    public String uniqueCode; //手机的唯一标识码
}
