/*
 * Process-wide singleton that waits for the server to finish initialising greeting data and then
 * reloads the greeting list. sendGreetings submits accounts and then calls startCheck whatever the
 * outcome. startCheck polls the init-check endpoint through a Handler message loop, and
 * reloadGreetList ends the cycle by marking the list loaded and broadcasting BC_GREET_RELOAD. The
 * checking and greetListLoaded flags stop repeated calls from starting a second poll or resending
 * greetings, and reset returns both to their start values.
 */
package club.brivoza.app.nim.greet;

import android.os.Handler;
import android.os.Message;

import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.nim.model.entity.SImGreetInitCheckVO;

import com.ch.base.LocalBroadcasts;
import com.ch.base.log.Logger2;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.callback.NimCallback;

import java.util.ArrayList;

/**
 * 打招呼信息初始化检查器
 */
public class GreetInitChecker {
    /**
     * Created lazily on the thread that first calls startCheck. That thread needs a Looper for the
     * no-argument Handler constructor, and its what=1 messages drive the poll.
     */
    private Handler handler;
    /**
     * Number of not-ready answers in the current cycle, set back to 0 each time a check cycle
     * begins.
     */
    private int retryCount = 0;
    /**
     * True from startCheck until a reload succeeds or reset runs; while true, startCheck does
     * nothing.
     */
    private boolean checking = false;
    private boolean greetListLoaded;

    private static GreetInitChecker instance = null;

    public static GreetInitChecker getInstance() {
        if (instance == null) {
            synchronized (GreetInitChecker.class) {
                if (instance == null) {
                    instance = new GreetInitChecker();
                }
            }
        }
        return instance;
    }

    public boolean isGreetListLoaded() {
        return greetListLoaded;
    }

    public void setGreetListLoaded(boolean greetListLoaded) {
        this.greetListLoaded = greetListLoaded;
    }

    /**
     * 打招呼初始化完成检测
     */
    public void startCheck() {
        if (!checking) {
            Logger2.warn("devlog", "startP2PGreetInitCheck");
            if (handler == null) {
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 1) {
                            // Trace: checks run at 0, 5, 10 and 15 seconds. If all four report not
                            // ready, retryCount reaches 4, and the message at 20 seconds reloads
                            // the list without checking again.
                            if (retryCount >= 4) {
                                reloadGreetList();
                                return;
                            }
                            NimComponents.getNimController().getGreetInitCheck(new ApiCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    handleInitCheck((SImGreetInitCheckVO) data);
                                }

                                public void handleInitCheck(SImGreetInitCheckVO result) {
                                    if (result != null && result.res) {
                                        reloadGreetList();
                                    } else {
                                        retryCount++;
                                        // The null test stops rescheduling when reset has dropped
                                        // the handler while the request was in flight.
                                        if (handler != null) {
                                            handler.sendEmptyMessageDelayed(1, 5000);
                                        }
                                    }
                                }

                                @Override
                                public void onFailed(APIStatus apiStatus) {
                                    // A failed check is not retried; the list is reloaded straight
                                    // away.
                                    reloadGreetList();
                                }
                            });
                        }
                    }
                };
            }
            retryCount = 0;
            // Any pending poll message is removed so that only one poll chain runs.
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
            checking = true;
        }
    }

    /**
     * 记录打招呼信息
     */
    public void sendGreetings(ArrayList<String> accounts) {
        // Once the list is loaded, greetings are not submitted again until reset.
        if (greetListLoaded) {
            return;
        }
        NimComponents.getNimController().initGreet(accounts, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                handleGreetResult((CommonResult) data);
            }

            public void handleGreetResult(CommonResult result) {
                startCheck();
            }

            @Override
            public void onFailed(APIStatus apiStatus) {
                startCheck();
            }
        });
    }

    /**
     * 重新拉去打招呼信息
     */
    private void reloadGreetList() {
        NimUIKit.getSugarAppProvider().reloadGreetList(new NimCallback() {
            @Override
            public void onDataSuccess(Object data) {
                checking = false;
                greetListLoaded = true;
                LocalBroadcasts.sendAction("BC_GREET_RELOAD");
            }
        });
    }

    /**
     * Clears the loaded flag, cancels pending polls and discards the handler, so the next
     * startCheck builds a new one and starts at retry 0.
     */
    public void reset() {
        greetListLoaded = false;
        if (handler != null) {
            handler.removeMessages(1);
            handler = null;
        }
        checking = false;
    }
}
