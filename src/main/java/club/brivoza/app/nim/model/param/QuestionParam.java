/*
 * BaseTokenParam whose only field is a question string.
 */
package club.brivoza.app.nim.model.param;

import com.ch.base.net.params.BaseTokenParam;

public class QuestionParam extends BaseTokenParam{
    public String question;
}
