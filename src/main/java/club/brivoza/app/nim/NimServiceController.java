/*
 * Implements the NIM UI kit's NimController hooks on top of NimApi: requests for the emoji
 * collection, recognition of special accounts listed in the remote config, and a
 * question-and-answer exchange with those accounts that is written into the local NIM message
 * store. Every server call goes through NimComponent.obtainManager() and reports back
 * asynchronously, so results reach callers through ApiCallback, NimCallback or toasts.
 * performCustomService and checkIsCustomService each load the config anew through ConfigCenter
 * before they compare accounts.
 */
package club.brivoza.app.nim;

import android.os.Build;

import club.brivoza.app.base.net.model.result.BooleanResult;
import club.brivoza.app.common.AppSettings;
import club.brivoza.app.common.manager.LocalMessageSaver;
import club.brivoza.app.config.ResultCallback;
import club.brivoza.app.config.ConfigCenter;
import club.brivoza.app.config.model.entity.SConfigVO;
import club.brivoza.app.nim.model.param.AddEmojiParam;
import club.brivoza.app.nim.model.param.EmojiParam;
import club.brivoza.app.nim.model.param.QuestionParam;
import club.brivoza.app.nim.model.result.KfQuestionAnswerResult;
import club.brivoza.app.nim.model.result.SEmojiResult;
import club.brivoza.app.nim.model.result.SKfQuestionResult;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;
import com.netease.nim.uikit.app.NimController;
import com.netease.nim.uikit.app.callback.NimCallback;
import com.netease.nim.uikit.business.session.emoji.SmileyManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;

/**
 * 云信控制类
 */

public final class NimServiceController extends NimController {

    /**
     * 获取云信token
     *
     * @param callback
     */
    public static void requestImToken(ApiCallback callback) {
        // Being static, this can be called without a controller instance; the param is sent with
        // none of its fields set here.
        BaseTokenParam param = new BaseTokenParam();
        NimComponent.obtainManager().requestImToken(param, callback);
    }

    /**
     * 添加表情
     *
     * @param emojis
     */
    public final void addEmoji(final ArrayList<String> emojis, final ApiCallback<CommonResult> callback) {
        final AddEmojiParam param = new AddEmojiParam();
        param.emojis = emojis;

        // Example: adding ["a"] first calls checkEmojiExists for "a" and adds it only on a false
        // result, while adding ["a","b"] skips the check and goes straight to the add request.
        if (emojis.size() == 1) {
            //添加一个表情时才判断表情是否已经存在，多个时直接添加

            //检查表情是否存在
            EmojiParam emojiParam = new EmojiParam();
            emojiParam.emoji = emojis.get(0);

            // The caller's callback receives one of three outcomes: the duplicate error, the
            // check's own error, or the result of the add.
            NimComponent.obtainManager().checkEmojiExists(emojiParam, new ApiCallback<BooleanResult>() {
                @Override
                public final void onSuccess2(BooleanResult t) {
                    BooleanResult booleanResult = t;
                    if (booleanResult.result) {
                        // A duplicate is turned into an ApiResponse with code -1, so callers see
                        // it through the same onError path as a request failure.
                        callback.onError(new ApiResponse(-1, "表情已存在"));
                    } else {
                        //表情不存在，添加
                        NimComponent.obtainManager().addEmoji(param, callback);
                    }
                }

                @Override
                public final void onError(ApiResponse apiResponse) {
                    callback.onError(apiResponse);
                }
            });
        } else {
            NimComponent.obtainManager().addEmoji(param, callback);
        }
    }

    /**
     * 获取我的表情
     *
     * @param callback
     */
    public static void fetchMyEmojis(ApiCallback<SEmojiResult> callback) {
        BaseTokenParam param = new BaseTokenParam();

        NimComponent.obtainManager().fetchMyEmojis(param, callback);
    }

    /**
     * 更新表情
     *
     * @param emojis
     * @param callback
     */
    public static void updateEmojis(ArrayList<String> emojis, ApiCallback<CommonResult> callback) {
        AddEmojiParam param = new AddEmojiParam();
        param.emojis = emojis;

        NimComponent.obtainManager().updateEmoji(param, callback);
    }

    @Override
    public final void addToMySmiley(final String emoji) {
        //检查表情是否存在
        EmojiParam param = new EmojiParam();
        param.emoji = emoji;

        NimComponent.obtainManager().checkEmojiExists(param, new ApiCallback<BooleanResult>() {
            @Override
            public final void onSuccess2(BooleanResult t) {
                BooleanResult booleanResult = t;
                // A null response is handled like an existing emoji, and shows the already-added
                // toast instead of adding.
                if (booleanResult != null && !booleanResult.result) {
                    ArrayList<String> emojis = new ArrayList<>();
                    emojis.add(emoji);
                    //表情不存在，添加
                    addEmoji(emojis, new ApiCallback() {
                        @Override
                        public final void onSuccess2(Object t) {
                            ToastUtils.showShort("已添加");
                            // The local SmileyManager list is updated only after the server add
                            // succeeds, so a failed request leaves it unchanged.
                            SmileyManager.getInstance().addSticker(emoji);
                        }

                        @Override
                        public final void onError(ApiResponse apiResponse) {
                            ToastUtils.showShort(apiResponse.getMessage());
                        }
                    });
                } else {
                    ToastUtils.showShort("你已添加过该表情");
                }
            }

            @Override
            public final void onError(ApiResponse apiResponse) {
                ToastUtils.showShort(apiResponse.getMessage());
            }
        });
    }

    @Override
    public final void performCustomService(final String account) {
        // A failed config load is ignored, so no question list is produced.
        ConfigCenter.getConfigController().loadConfig(new ResultCallback<SConfigVO>() {
            @Override
            public final void onFailed() {
            }

            @Override
            public final void onSuccess(SConfigVO t) {
                if (t != null) {
                    // Matching ignores case, so an account that differs from maleClient or
                    // femaleClient only in letter case still counts.
                    if (account.equalsIgnoreCase(t.maleClient) || account.equalsIgnoreCase(t.femaleClient)) {
                        //客服账号
                        BaseTokenParam param = new BaseTokenParam();
                        NimComponent.obtainManager().fetchQuestions(param, new ApiCallback<SKfQuestionResult>() {
                            @Override
                            public final void onSuccess2(SKfQuestionResult t) {
                                SKfQuestionResult questionResult = t;
                                if (questionResult != null) {
                                    // Builds one message: the title followed by each question on
                                    // its own line; for example, title "Q" and questions ["a","b"]
                                    // give "Q\na\nb".
                                    String question = questionResult.title;

                                    for (String str : questionResult.questions) {
                                        question += "\n" + str;
                                    }

                                    LocalMessageSaver.saveIncomingMessage(account, question, null, null);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public final void checkIsCustomService(final String account, final NimCallback callback) {
        // Always answers through the callback: false on a config failure, a null config or no
        // match, and true only when the account matches maleClient or femaleClient, ignoring case.
        ConfigCenter.getConfigController().loadConfig(new ResultCallback<SConfigVO>() {
            @Override
            public final void onFailed() {
                callback.onDataSuccess(false);
            }

            @Override
            public final void onSuccess(SConfigVO t) {
                if (t != null) {
                    if (account.equalsIgnoreCase(t.maleClient) || account.equalsIgnoreCase(t.femaleClient)) {
                        //客服账号
                        callback.onDataSuccess(true);
                    } else {
                        callback.onDataSuccess(false);
                    }
                } else {
                    callback.onDataSuccess(false);
                }
            }
        });
    }

    @Override
    public final void sendCustomServiceMessage(final String account, final String question, final NimCallback callback) {
        QuestionParam param = new QuestionParam();
        param.question = question;

        // The question goes to the server first; the outgoing text message is recorded locally
        // only after that request succeeds.
        NimComponent.obtainManager().answerQuestion(param, new ApiCallback<KfQuestionAnswerResult>() {
            @Override
            public final void onSuccess2(KfQuestionAnswerResult t) {
                KfQuestionAnswerResult answerResult = t;

                //发送成功后，直接创建本地消息
                IMMessage message = MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, question);
                // This locally saved copy has push and unread counting turned off, and status
                // success with direction Out marks it as a sent message rather than a pending one.
                CustomMessageConfig customConfig = new CustomMessageConfig();
                customConfig.enablePush = false;
                customConfig.enableUnreadCount = false;
                message.setConfig(customConfig);
                message.setStatus(MsgStatusEnum.success);
                message.setDirect(MsgDirectionEnum.Out);
                NIMClient.getService(MsgService.class).saveMessageToLocal(message, true);

                // When an answer comes back, it is stored as an incoming reply and
                // answerResult.chat goes to the callback; a null result reposts the question list
                // through performCustomService.
                if (answerResult != null) {
                    LocalMessageSaver.saveIncomingMessage(account, answerResult.answer, null, null);
                    callback.onDataSuccess(answerResult.chat);
                } else {
                    //没有回答时显示问题列表
                    performCustomService(account);
                }
            }

            @Override
            public final void onError(ApiResponse apiResponse) {
                // A failure is reported as onDataSuccess(null) rather than as an error, and no
                // local copy of the question is saved.
                callback.onDataSuccess(null);
            }
        });
    }

    @Override
    public final IMMessage sendMyInfoToCustomService(String account) {
        // Builds a four-line text: device model, OS release, province joined to city, and app
        // version joined to build number with an underscore; for example, version 2.1 and build 40
        // give 2.1_40.
        String msg = "机型：" + Build.MODEL + "\n";
        msg += "系统版本：" + Build.VERSION.RELEASE + "\n";
        //地域
        String location = AppSettings.province + AppSettings.city;
        msg += "所在地区：" + location + "\n";
        msg += "APP版本：" + AppSettings.appVersion + "_" + AppSettings.buildNumber;

        // Only creates the message; sending it is left to the caller.
        return MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, msg);
    }
}
