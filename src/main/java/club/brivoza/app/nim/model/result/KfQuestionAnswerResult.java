/*
 * Plain result holding a question, its answer, a chat flag, an action string and highLight text.
 */
package club.brivoza.app.nim.model.result;

import com.ch.base.net.result.CommonResult;

public class KfQuestionAnswerResult implements CommonResult {
    public String question;
    public String answer;
    public boolean chat;
    public String action;
    public String highLight;
}
