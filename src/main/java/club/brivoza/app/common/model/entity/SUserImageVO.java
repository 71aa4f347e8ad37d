/*
 * Adds review status, timestamps, video data and adapter flags to the detail image, plus an update
 * overload and a list conversion.
 */
package club.brivoza.app.common.model.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/** 用户相册信息 */
public class SUserImageVO extends SUserImageForDetailVO {
    public java.lang.String checkStatus;
    public java.lang.String createTime;
    public java.lang.String deleted;
    public java.lang.String updateTime;
    public String videoUrl;
    public boolean selfTag;
    public boolean currentTag;
    public String videoLength;
    public boolean isAlias = false;
    public boolean _isAddButton = false;
    public int _from =0;

    public SUserImageVO(){}
    public SUserImageVO(boolean isAdd){
        _isAddButton = isAdd;
    }

    /**
     * Overloads rather than overrides, so a call through a SUserImageForDetailVO-typed reference
     * copies only the parent's eight fields, not checkStatus and createTime.
     */
    public void update(SUserImageVO other) {
        checkStatus = other.checkStatus;
        createTime = other.createTime;

        super.update(other);
    }

    public boolean isVideo(){
        return !TextUtils.isEmpty(videoUrl);
    }

    public static ArrayList<SUserImageVO> parentListToMeList(ArrayList<SUserImageForDetailVO> list){
        Gson gson = new Gson();
        // Builds new SUserImageVO objects from the list's JSON form, so the result shares no
        // instances with the input list.
        return gson.fromJson(gson.toJson(list), new TypeToken<ArrayList<SUserImageVO>>() {}.getType());
    }
}
