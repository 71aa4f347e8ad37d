/*
 * Serializable group of seven strings; title and both button labels get fixed initial values.
 */
package club.brivoza.app.nim.model.entity;

import java.io.Serializable;

public class TeamEditInputData implements Serializable {
    public String title = "群聊名";
    public String leftBtn = "取消";
    public String rightBtn = "确定";
    public String inputText;
    public String hintText;
    public String emptyMsg;
    public String emptyDefault;


    /**
     * Starts the other four strings as empty, not null.
     */
    public TeamEditInputData() {
        this.inputText = "";
        this.hintText = "";
        this.emptyMsg = "";
        this.emptyDefault = "";

    }
}
