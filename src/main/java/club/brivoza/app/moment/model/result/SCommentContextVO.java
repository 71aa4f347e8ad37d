/*
 * Inherits every SMomentCommentVO field and adds none, sharing its CommonResult type.
 */
package club.brivoza.app.moment.model.result;

public class SCommentContextVO extends SMomentCommentVO {
}
