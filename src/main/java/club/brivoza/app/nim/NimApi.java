/*
 * Maps each chat-related server action to a URL built from AppSettings.apiHost, and hands the
 * parameter object and the caller's callback straight to ApiClient, with no processing of its own.
 * The URLs are static finals computed once when the class initialises, so if apiHost changes
 * afterwards they keep the old value. NimServiceController reaches these static methods through
 * NimComponent.obtainManager().
 */
package club.brivoza.app.nim;

import android.util.Log;

import club.brivoza.app.base.net.model.result.BooleanResult;
import club.brivoza.app.common.AppSettings;
import club.brivoza.app.nim.model.NimTokenResult;
import club.brivoza.app.nim.model.param.AddEmojiParam;
import club.brivoza.app.nim.model.param.EmojiParam;
import club.brivoza.app.nim.model.param.QuestionParam;
import club.brivoza.app.nim.model.result.KfQuestionAnswerResult;
import club.brivoza.app.nim.model.result.SEmojiResult;
import club.brivoza.app.nim.model.result.SKfQuestionResult;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiClient;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.result.CommonResult;

/**
 * 云信API
 */

public final class NimApi {
    //云信token
    public final static String IM_TOKEN_URL = AppSettings.apiHost + "/api/im/token";
    //添加表情
    public final static String EMOJI_ADD_URL = AppSettings.apiHost + "/api/chat/emoji/add";
    //获取我的表情
    public final static String EMOJI_MINE_URL = AppSettings.apiHost + "/api/chat/emoji/mine";
    //更新表情
    public final static String EMOJI_UPDATE_URL = AppSettings.apiHost + "/api/chat/emoji/update";
    //判断表情是否存在
    public final static String EMOJI_HAS_URL = AppSettings.apiHost + "/api/chat/emoji/has";
    //获取问题列表
    public static final String QUESTIONS_URL = AppSettings.apiHost + "/api/chat/questions";
    //发送问题
    public static final String ANSWER_URL = AppSettings.apiHost + "/api/chat/answer";

    /**
     * 获取云信token
     *
     * @param param
     * @param callback
     */
    public static void requestImToken(BaseTokenParam param, ApiCallback callback) {
        Log.e("dev-im", "getImToken");

        // Unlike the other calls, this one passes NimTokenResult.class explicitly, so the response
        // type comes from this argument rather than from a typed callback; the callback parameter
        // here is raw.
        ApiClient.delete(IM_TOKEN_URL, param, NimTokenResult.class, callback);
    }

    /**
     * 添加表情
     *
     * @param param
     * @param callback
     */
    public static void addEmoji(AddEmojiParam param, final ApiCallback<CommonResult> callback) {
        // Sends the whole emoji list with no duplicate check; NimServiceController.addEmoji runs
        // the existence check itself, and only for a single emoji.
        ApiClient.post(EMOJI_ADD_URL, param, callback);
    }

    /**
     * 更新表情
     *
     * @param param
     * @param callback
     */
    public static void updateEmoji(AddEmojiParam param, ApiCallback<CommonResult> callback) {
        // Shares AddEmojiParam with addEmoji; only the URL and the ApiClient method differ.
        ApiClient.put(EMOJI_UPDATE_URL, param, callback);
    }

    /**
     * 获取我的表情
     *
     * @param param
     * @param callback
     */
    public static void fetchMyEmojis(BaseTokenParam param, ApiCallback<SEmojiResult> callback) {
        ApiClient.delete(EMOJI_MINE_URL, param, callback);
    }

    /**
     * 判断表情是否存在
     *
     * @param param
     * @param callback
     */
    public static void checkEmojiExists(EmojiParam param, ApiCallback<BooleanResult> callback) {
        // Callers in NimServiceController treat a true BooleanResult.result as meaning the emoji
        // is already stored.
        ApiClient.delete(EMOJI_HAS_URL, param, callback);
    }

    /**
     * 获取问题列表
     *
     * @param param
     * @param callback
     */
    public static void fetchQuestions(BaseTokenParam param, ApiCallback<SKfQuestionResult> callback) {
        ApiClient.delete(QUESTIONS_URL, param, callback);
    }

    /**
     * 发送问题
     *
     * @param param
     * @param callback
     */
    public static void answerQuestion(QuestionParam param, ApiCallback<KfQuestionAnswerResult> callback) {
        // Sends the question text; the answer and chat fields of the result are read by
        // sendCustomServiceMessage.
        ApiClient.delete(ANSWER_URL, param, callback);
    }
}
