/*
 * Reuses UserTokenVO unchanged as the typed result of login calls.
 */
package club.brivoza.app.session.model.result;

import club.brivoza.app.session.model.entity.UserTokenVO;

public class UserTokenResult extends UserTokenVO {

}
