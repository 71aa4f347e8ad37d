/*
 * Fold marker placed between moment detail comments, reporting item type 236 and carrying a
 * mutable loading flag.
 */
package club.brivoza.app.moment.model.entity

class BetweenCommentFoldEntity : MomentDetailComment() {

    override fun getItemType(): Int {
        return 236
    }

    var isLoading: Boolean = false

}
