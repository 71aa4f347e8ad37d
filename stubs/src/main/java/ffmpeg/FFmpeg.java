// Stand-in for the app's FFmpeg JNI wrapper (ffmpeg.FFmpeg, a native library served by no registry). The engine
// is native code that can't run here: this plain stand-in runs nothing and answers a failure code, and the
// files the command would have written are not made.
package ffmpeg;

public class FFmpeg {

    private static final FFmpeg INSTANCE = new FFmpeg();

    public static FFmpeg getsInstance() {
        return INSTANCE;
    }

    /** Runs an ffmpeg command line (argv, "ffmpeg" first); returns its exit code, here always 1. */
    public int run(String[] args) {
        return 1;
    }
}
