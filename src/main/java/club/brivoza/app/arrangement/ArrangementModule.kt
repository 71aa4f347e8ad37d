/*
 * Connects the wish feature's three services to BaseModule. Each createDefault* override delegates
 * to a protected factory, which yields a WishApi proxy from ApiProxyFactory or a new
 * WishRepository or WishNavigator. The companion getters read those slots from the shared
 * top-level sInstance, so ArrangementModule.manager, repository and navigator always resolve
 * through that one module object.
 */
package club.brivoza.app.arrangement

import com.ch.chui.custom.BaseModule
import com.ch.okhttp.ApiProxyFactory

/**
 * BaseModule's manager, controller and flow slots hold the WishApi proxy, the
 * WishRepository and the WishNavigator.
 */
class ArrangementModule : BaseModule<WishApi, WishRepository, WishNavigator>() {
    override fun createDefaultManager() = createApi()

    override fun createDefaultController() = createController()

    override fun createDefaultFlow() = createFlow()

    companion object {
        val manager: WishApi
            get() {
                return sInstance.manager
            }

        val repository: WishRepository
            get() {
                return sInstance.controller
            }

        val navigator: WishNavigator
            get() {
                return sInstance.flow
            }
    }

    protected fun createApi(): WishApi {
        return ApiProxyFactory.create(WishApi::class.java)
    }

    protected fun createController(): WishRepository {
        return WishRepository()
    }

    protected fun createFlow(): WishNavigator {
        return WishNavigator()
    }
}
