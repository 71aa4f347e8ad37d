/*
 * OkDownload listener that implements the callbacks of DownloadListener3 with empty bodies. A task
 * that uses it causes no side effects on start, progress, retry, completion, cancel, warning or
 * error.
 */
package club.brivoza.app.utils;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener3;

public class NoOpDownloadListener extends DownloadListener3 {
    @Override
    protected void started(DownloadTask task) {
    }

    @Override
    protected void completed(DownloadTask task) {

    }

    @Override
    protected void canceled(DownloadTask task) {

    }

    /**
     * The error and its cause are discarded; a failed download leaves no trace through this
     * listener.
     */
    @Override
    protected void error(DownloadTask task, Exception realCause) {

    }

    @Override
    protected void warn(DownloadTask task) {

    }

    @Override
    public void retry(DownloadTask task, ResumeFailedCause cause) {

    }

    @Override
    public void connected(DownloadTask task, int blockIndex, long currentOffset, long totalLength) {

    }

    @Override
    public void progress(DownloadTask task, long currentOffset, long totalLength) {

    }
}
