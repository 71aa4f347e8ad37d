/*
 * Plugs the recommend feature into BaseComponent by supplying RecommendFlow, RecommendController
 * and RecommendUrls as its defaults. The companion casts the base properties back to those types.
 */
package club.brivoza.app.recommend

import com.ch.chui.core.BaseComponent

class RecommendComponent : BaseComponent() {

    companion object {
        /**
         * Always resolves against the one shared RecommendHolder.instance, not any other
         * RecommendComponent.
         */
        val controller: RecommendController
            get() = controllerOf(RecommendHolder.instance)

        fun flowOf(b: RecommendComponent): RecommendFlow {
            // The cast throws ClassCastException if flow holds anything other than a
            // RecommendFlow.
            return b.flow as RecommendFlow
        }

        fun controllerOf(b: RecommendComponent): RecommendController {
            return b.controller as RecommendController
        }
    }

    override fun createDefaultFlow(): Any {
        return RecommendFlow()
    }

    override fun createDefaultController(): Any {
        return RecommendController()
    }

    override fun createDefaultManager(): Any {
        return RecommendUrls()
    }

}
