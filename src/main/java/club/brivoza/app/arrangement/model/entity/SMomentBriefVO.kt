/*
 * Moment item extended with two booleans that both default to false.
 */
package club.brivoza.app.arrangement.model.entity

import club.brivoza.app.moment.model.entity.SMomentItemVO

class SMomentBriefVO : SMomentItemVO() {
    //true：已进入匿名表态局
    var inAlias = false
    //true：已匿名
    var anonymous = false
}
