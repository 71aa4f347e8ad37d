package club.brivoza.app.nim.model.entity;

import com.ch.base.net.result.CommonResult;

import java.util.HashMap;

public class ImGreetStatusVO implements CommonResult {
    //-2未聊天 没进聊天室
    //-1未聊天
    //0已回复
    //1已打招呼
    public HashMap<String, Integer> greetStatus;
}
