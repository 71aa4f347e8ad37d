/*
 * Sectioned list item: a header built from a flag and text, or a row holding one icon string.
 */
package club.brivoza.app.usercenter.model.entity

import com.chad.library.adapter.base.entity.SectionEntity

class UserAvatarSettingEntity : SectionEntity<String> {
    constructor(isHeader: Boolean, header: String) : super(isHeader, header)

    constructor(icon: String) : super(icon)
}
