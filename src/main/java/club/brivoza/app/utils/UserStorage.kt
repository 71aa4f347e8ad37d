/*
 * Stores values in Hawk under keys tied to one user by appending "_" and a user id, mostly the
 * current BaseConfig.uid. It also keeps millisecond timestamps, checks how many days old they are,
 * and can move them back by one day.
 */
package club.brivoza.app.utils

import com.ch.base.BaseConfig
import com.orhanobut.hawk.Hawk

object UserStorage {
    fun <T> put(key: String, o: T) {
        // For example, key "token" with uid 42 is stored as "token_42".
        Hawk.put("${key}_${BaseConfig.uid}", o)
    }

    fun <T> putForUser(key: String, userId: String, o: T) {
        Hawk.put("${key}_${userId}", o)
    }

    operator fun <T> get(key: String): T {
        return Hawk.get("${key}_${BaseConfig.uid}")
    }

    fun <T> getOrDefault(key: String, o: T): T =
        Hawk.get("${key}_${BaseConfig.uid}", o)

    fun contains(key: String?): Boolean {
        return key.isNotEmpty() && Hawk.contains("${key}_${BaseConfig.uid}")
    }

    fun remove(key: String): Boolean {
        return Hawk.delete("${key}_${BaseConfig.uid}")
    }

    fun isExpired(key: String, day: Long): Boolean {
        // A missing key counts as timestamp 0.
        val last: Long = if (contains(key)) (get<Number>(key)).toLong() else 0L
        return DateUtils.daysBetween(last, System.currentTimeMillis()) > day
    }

    fun subtractOneDay(key: String) {
        if (contains(key)) {
            val start = (get<Number>(key)).toLong()
            // One day is 86,400,000 ms. For example, a start of 86,400,000 gives 0, so the key is
            // removed rather than stored as 0.
            var end = start - 1000 * 60 * 60 * 24
            if (end <= 0) {
                remove(key)
            } else {
                put(key, end)
            }
        }
    }
}
