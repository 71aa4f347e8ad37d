/*
 * One level-table cell: its kind, plus optional title and value text.
 */
package club.brivoza.app.usercenter.model.entity

class LevelPurviewEntity(var type: EnumLevelTableType, var title: String? = null, var value: String? = null)
