// Stand-in for Luban (top.zibin.luban, served by no registry): the result of one compression.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
