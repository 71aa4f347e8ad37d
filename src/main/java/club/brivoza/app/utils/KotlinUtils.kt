/*
 * Small extension helpers for null-tolerant checks, view visibility and intent extras, plus two
 * coroutine helpers that chain together: loadAsync builds a lazy background task, and then waits
 * for it on the main thread and hands its result to a block.
 */
package club.brivoza.app.utils

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import java.io.Serializable

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Logs the receiver's toString under the tag "sugar" and returns the value that Log.e returns.
 */
fun <T> T.logError(): Int = Log.e("sugar", toString())

/**
 * Only null and "" count as empty, so a string of spaces passes.
 */
fun String?.isNotEmpty(): Boolean = this != null && this != ""

fun <T> List<T>?.isNotEmptyList(): Boolean = this != null && this.isNotEmpty()

fun View?.isVisible(): Boolean {
    return (this != null && this.visibility == View.VISIBLE)
}

fun View?.show() {
    this?.also {
        it.visibility = View.VISIBLE
    }
}

fun View?.hide() {
    this?.also {
        it.visibility = View.GONE
    }
}

fun View?.setVisible(visiable: Boolean) {
    this?.also {
        it.visibility = if (visiable) View.VISIBLE else View.GONE
    }
}

/**
 * Removes through the iterator's own remove, which is allowed while iterating; a null collection
 * is left alone.
 */
inline fun <T> MutableCollection<T>?.removeIf(isRemove: (T) -> Boolean) {
    this?.also {
        it.iterator().run {
            for (i in this) {
                if (isRemove(i)) {
                    remove()
                }
            }
        }
    }
}

/**
 * Branch order matters: a String matches its own branch before CharSequence. A value that matches
 * no branch is not put at all.
 */
fun putExtraValue(intent: Intent, key: String, value: Any) {
    when (value) {
        is Int -> {
            intent.putExtra(key, value)
        }
        is String -> {
            intent.putExtra(key, value)
        }
        is Boolean -> {
            intent.putExtra(key, value)
        }
        is Long -> {
            intent.putExtra(key, value)
        }
        is Float -> {
            intent.putExtra(key, value)
        }
        is CharSequence -> {
            intent.putExtra(key, value)
        }
        is Double -> {
            intent.putExtra(key, value)
        }
        is Byte -> {
            intent.putExtra(key, value)
        }
        is Short -> {
            intent.putExtra(key, value)
        }
        is Char -> {
            intent.putExtra(key, value)
        }
        is Bundle -> {
            intent.putExtra(key, value)
        }
        is Serializable -> {
            intent.putExtra(key, value)
        }
        is Array<*> -> {
            intent.putExtra(key, value as Serializable?)
        }
    }
}

/**
 * The same, called on the intent.
 */
@JvmName("putExtraValueOn")
fun Intent.putExtraValue(key: String, value: Any) = putExtraValue(this, key, value)

/**
 * Because the start is lazy, the loader does not run until the result is awaited or the job is
 * started, and then it runs on the Default dispatcher.
 */
fun <T> loadAsync(loader: suspend () -> T): Deferred<T> =
    GlobalScope.async(
        start = CoroutineStart.LAZY,
        context = Dispatchers.Default
    ) {
        loader()
    }

/**
 * Awaiting on the main dispatcher starts a lazy loadAsync task, and the block then gets its result
 * on the main thread.
 */
infix fun <T> Deferred<T>.then(block: suspend (T) -> Unit): Job =
    GlobalScope.launch(Dispatchers.Main) {
        try {
            block(this@then.await())
        } catch (e: Exception) {
            throw e
        }
    }
