/*
 * The same fields as SMomentItemVO under a separate type name, adding nothing of its own.
 */
package club.brivoza.app.moment.model.entity;

public class SMomentDetailVO extends SMomentItemVO {
}
