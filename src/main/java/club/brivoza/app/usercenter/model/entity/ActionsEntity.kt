package club.brivoza.app.usercenter.model.entity

import java.io.Serializable

/**
 * One action of the sweetness table: a level allows it when the level's allowedActions holds its id.
 */
class ActionsEntity : Serializable {
    var id: String = ""
    var name: String = ""
}
