package club.brivoza.app.utils;

import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

/**
 * Every callback has an empty body, so all task events are ignored. Subclass it and override only
 * the ones needed.
 */
public class NoOpDownloadListener extends com.liulishuo.okdownload.core.f.b {
    @Override
    protected void b(com.liulishuo.okdownload.c task) {
    }

    @Override
    protected void a(com.liulishuo.okdownload.c task) {

    }

    @Override
    protected void c(com.liulishuo.okdownload.c task) {

    }

    @Override
    protected void a(com.liulishuo.okdownload.c task, Exception realCause) {

    }

    @Override
    protected void d(com.liulishuo.okdownload.c task) {

    }

    @Override
    public void a(com.liulishuo.okdownload.c task, ResumeFailedCause cause) {

    }

    @Override
    public void a(com.liulishuo.okdownload.c task, int blockIndex, long currentOffset, long totalLength) {

    }

    @Override
    public void a(com.liulishuo.okdownload.c task, long currentOffset, long totalLength) {

    }
}
