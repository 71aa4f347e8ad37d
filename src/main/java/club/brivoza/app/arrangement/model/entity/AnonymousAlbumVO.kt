/*
 * Anonymous avatar image whose display URL is furUrl, falling back to the inherited url when
 * furUrl is null or empty.
 */
package club.brivoza.app.arrangement.model.entity

import android.text.TextUtils

import club.brivoza.app.common.model.entity.SUserImageVO

/**
 * 匿名头像
 *
 * @see SAnonymousUserVO.anonymousAlbums
 */
class AnonymousAlbumVO : SUserImageVO() {
    override fun getDisplayUrl(): String {
        return if (TextUtils.isEmpty(furUrl)) url else furUrl
    }
}
