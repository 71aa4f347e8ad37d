/*
 * Result holding a list of question strings together with a title.
 */
package club.brivoza.app.nim.model.result;

import com.ch.base.net.result.CommonResult;

import java.util.ArrayList;

public class SKfQuestionResult implements CommonResult {
    public ArrayList<String> questions;
    public String title;
}
