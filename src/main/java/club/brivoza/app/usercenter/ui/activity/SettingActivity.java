/*
 * Settings screen with rows for account binding, feedback, notification settings, cache cleanup
 * and sign-out, all sent to one onClick handler. The AppBaseActivity overrides split the setup:
 * getLayoutId supplies the layout, initViews binds the three cache-size labels, setupListeners
 * wires the rows, and initData sets the title and fills in the photo and video sizes. The label
 * fields are null until initViews has run, so initData and onClick depend on it running first. The
 * photo and video cleanup rows ask for confirmation and run the clear on the io scheduler. Back on
 * the main thread they hide the loading indicator, show a toast and read the size into the same
 * label again.
 */
package club.brivoza.app.usercenter.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.session.SessionAuth;
import club.brivoza.app.session.SessionComponents;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.UserNavigator;
import club.brivoza.app.user.ui.activity.AccountBindActivity;
import club.brivoza.app.utils.CacheCleaner;

import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.ChuiDialog;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.g;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

/**
 * Implements View.OnClickListener itself, so every row registered in setupListeners shares one
 * handler that branches on the clicked view's id.
 */
public class SettingActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Cache-size labels. The photo and video labels are rewritten after initData's size lookups
     * and after each clear; the chat label is only looked up in initViews.
     */
    private TextView photoCacheText;
    private TextView chatCacheText;
    private TextView videoCacheText;

    /**
     * Takes an Activity rather than any Context, so the Intent is started from an activity and
     * needs no FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Activity context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected final void initViews(Bundle savedInstanceState) {
        this.photoCacheText = findViewById(R.id.tv_setting_clean_photo);
        this.chatCacheText = findViewById(R.id.tv_setting_clean_chat);
        this.videoCacheText = findViewById(R.id.tv_setting_clean_video);
        // Blanks the photo and video labels so they show nothing until initData's size lookups
        // deliver; the chat label keeps whatever the layout gives it.
        this.photoCacheText.setText("");
        this.videoCacheText.setText("");
    }

    @Override
    protected final void setupListeners() {

        findViewById(R.id.frame_setting_account_and_binding).setOnClickListener(this);
        findViewById(R.id.frame_setting_faceback).setOnClickListener(this);
        findViewById(R.id.frame_setting_clean_photo).setOnClickListener(this);
        findViewById(R.id.frame_setting_clean_video).setOnClickListener(this);
        findViewById(R.id.frame_setting_clean_chat).setOnClickListener(this);
        findViewById(R.id.frame_setting_sign_out).setOnClickListener(this);
        findViewById(R.id.frame_setting_notify).setOnClickListener(this);

    }

    @Override
    protected final void initData(Bundle savedInstanceState) {
        titleBar.setTitle("设置");
        // getGlideCacheText is evaluated on the current thread while the argument list is built,
        // before any scheduler in the chain applies. The Consumer casts the delivered value to
        // String, so a value of any other type would throw ClassCastException inside accept.
        g.a(CacheCleaner.getGlideCacheText(SettingActivity.this)).b(io.reactivex.f.a.b()).a(AndroidSchedulers.mainThread())
                .b(new Consumer() {
                    @Override
                    public void accept(Object cacheSize) throws Exception {
                        photoCacheText.setText((String) cacheSize);
                    }
                });
        // Same pattern for the video row, fed by getDraftCacheText, which needs no Context.
        g.a(CacheCleaner.getDraftCacheText()).b(io.reactivex.f.a.b()).a(AndroidSchedulers.mainThread())
                .b(new Consumer() {
                    @Override
                    public void accept(Object cacheSize) throws Exception {
                        videoCacheText.setText((String) cacheSize);
                    }
                });
    }

    @Override
    public void onClick(View v) {

        // Each case matches one row registered in setupListeners; any other id falls to default
        // and does nothing.
        switch (v.getId()) {
            case R.id.frame_setting_account_and_binding:
                UserModule.getUserFlow();
                startActivity(new Intent(SettingActivity.this, AccountBindActivity.class));
                break;
            case R.id.frame_setting_faceback:
                UserModule.getUserFlow();
                UserNavigator.openFeedback(SettingActivity.this);
                break;
            case R.id.frame_setting_notify:
                UserModule.getUserFlow();
                UserNavigator.openMsgSetting(SettingActivity.this);
                break;
            case R.id.frame_setting_clean_photo:

				// Cancel only dismisses the dialog; nothing is cleared unless the positive button
				// runs.
				final ChuiDialog.Builder polatDialogBuilder = new ChuiDialog.Builder(SettingActivity.this);
				polatDialogBuilder.setTitle("提示");
				polatDialogBuilder.setMessage("确定清除图片缓存吗？");
				polatDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				polatDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        // The loading indicator shown here is hidden only in the Consumer below,
                        // which runs when the callable emits its value.
                        onShowLoading();
						// fromCallable defers clearGlideCache() to subscription, so it runs on the
						// io scheduler, off the main thread, as Glide's disk cache requires.
						Observable.fromCallable(new Callable<Object>() {
							@Override
							public Object call() throws Exception {
								return CacheCleaner.clearGlideCache(SettingActivity.this);
							}
						}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Consumer() {
									@Override
									public void accept(Object clearSuccess) throws Exception {
                                        // The emitted value is not read; the label is refreshed by
                                        // calling getGlideCacheText again, now on the main thread,
                                        // so it reports the cache as it is after the clear.
                                        onHideLoading();
										// The try/catch stops an exception from the toast or the
										// size lookup from leaving accept; its stack trace is
										// printed instead.
										try {
											ToastUtils.showShort("已清除图片缓存");
											photoCacheText.setText(CacheCleaner.getGlideCacheText(SettingActivity.this));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

					}
				});
				polatDialogBuilder.create().show();

                break;
            case R.id.frame_setting_clean_video:
                final ChuiDialog.Builder videoDialogBuilder = new ChuiDialog.Builder(SettingActivity.this);
                videoDialogBuilder.setTitle("提示");
                videoDialogBuilder.setMessage("确定清除小视频缓存吗？");
                videoDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                videoDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onShowLoading();
                        // Same flow as the photo cache, but using clearSugarCaches() and the
                        // video row.
                        Observable.fromCallable(new Callable<Object>() {
                            @Override
                            public Object call() throws Exception {
                                return CacheCleaner.clearSugarCaches();
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer() {
                                    @Override
                                    public void accept(Object clearSuccess) throws Exception {
                                        onHideLoading();
                                        try {
                                            ToastUtils.showShort("已清除小视频缓存");
                                            // Refreshes the video label from getDraftCacheText,
                                            // the same source initData used, so the row shows the
                                            // size left after clearSugarCaches.
                                            videoCacheText.setText(CacheCleaner.getDraftCacheText());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                });
                videoDialogBuilder.create().show();
                break;
            case R.id.frame_setting_clean_chat:
                final ChuiDialog.Builder chatDialogBuilder = new ChuiDialog.Builder(SettingActivity.this);
                chatDialogBuilder.setTitle("提示");
                chatDialogBuilder.setMessage("确定清除所有聊天记录？");
                chatDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                chatDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs directly in the confirm button's handler, with no loading indicator
                        // or toast, and the chat label is not rewritten afterwards.
                        NIMClient.getService(MsgService.class).clearMsgDatabase(true);
                    }
                });
                chatDialogBuilder.create().show();
                break;
            case R.id.frame_setting_sign_out:
                final ChuiDialog.Builder exitDialogBuilder = new ChuiDialog.Builder(SettingActivity.this);
                exitDialogBuilder.setTitle("提示");
                exitDialogBuilder.setMessage("确认退出当前登录帐号？");
                exitDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                exitDialogBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed before logging out, so the dialog is closed whatever
                        // logoutAndBroadcast then does to this screen.
                        dialog.dismiss();
                        SessionComponents.getSessionController();
                        SessionAuth.logoutAndBroadcast();
                    }
                });
                exitDialogBuilder.create().show();
                break;

            default:
                break;
        }

    }

}
