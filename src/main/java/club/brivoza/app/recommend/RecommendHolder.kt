/*
 * Keeps one RecommendComponent, built when the companion first initializes, which
 * RecommendComponent.controller reads.
 */
package club.brivoza.app.recommend

class RecommendHolder {
    companion object {
        val instance = RecommendComponent()
    }
}
