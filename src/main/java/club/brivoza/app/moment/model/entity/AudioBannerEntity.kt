/*
 * Serializable holder of a moment id, optional user icon and description, and two display flags.
 */
package club.brivoza.app.moment.model.entity

import java.io.Serializable

class AudioBannerEntity(
    val momentId: String,
    val momentUserIcon: String?,
    val momentDesc: String?,
    val showFromGroup: Boolean,
    val showLocation: Boolean,
) : Serializable
