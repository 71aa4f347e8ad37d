/*
 * Kinds of moment update; VOTE is the only value defined.
 */
package club.brivoza.app.moment.model.entity

enum class UpdateMomentType {
    VOTE,
}
