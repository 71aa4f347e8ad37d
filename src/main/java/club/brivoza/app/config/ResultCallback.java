/*
 * Callback for config loads: success carries the result, failure carries nothing.
 */
package club.brivoza.app.config;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailed();
}
