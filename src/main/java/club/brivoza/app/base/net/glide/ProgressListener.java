/*
 * Callback that receives an image download's progress as a whole percent.
 */
package club.brivoza.app.base.net.glide;

public interface ProgressListener {
    void onProgress(int progress);
}
