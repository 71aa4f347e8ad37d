/*
 * Single-method callback that hands an avatar string to its implementer.
 */
package club.brivoza.app.usercenter.ui.adapter

interface AvatarClickListener {
    fun clickAvatar(avatar: String)
}
