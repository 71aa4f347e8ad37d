/*
 * Calls the stored callback only for the "静音播放" action, ignoring others.
 */
package club.brivoza.app.moment.utils

class MuteActionLambda(
    private val consumer: () -> Unit
) : (String) -> Unit {

    override fun invoke(action: String) {
        if ("静音播放" == action) {
            consumer()
        }
    }
}
