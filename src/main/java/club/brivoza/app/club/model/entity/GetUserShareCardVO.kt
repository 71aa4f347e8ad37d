/*
 * Immutable holder of five strings describing one user's share card.
 */
package club.brivoza.app.club.model.entity

class GetUserShareCardVO(
        val userPic: String,
        val nickName: String,
        val userId: String,
        val sugarId: String,
        val userPicBase64: String
)
