/*
 * Reuses the moment detail item unchanged under this package's name.
 */
package club.brivoza.app.user.model.entity;

import club.brivoza.app.moment.model.entity.MomentDetailItem;

public class SMomentDetailVO extends MomentDetailItem {
}
