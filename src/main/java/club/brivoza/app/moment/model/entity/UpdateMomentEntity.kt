/*
 * Serializable pairing of an update kind with the moment it applies to.
 */
package club.brivoza.app.moment.model.entity

import java.io.Serializable

class UpdateMomentEntity(val type: UpdateMomentType, val moment: SMomentItemVO) : Serializable
