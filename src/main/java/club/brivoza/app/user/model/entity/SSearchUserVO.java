package club.brivoza.app.user.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 搜索到的用户：资料摘要、备注、标签和学校。
 */
public class SSearchUserVO implements Serializable {

    public String sugarId;
    public String campus;
    public String senior;
    public String junior;
    public String primary;

    private long id;
    private String icon;
    private String age;
    private String nickName;
    private String distance;
    private String certMode;
    private String gender;
    private String memo;
    private String career;
    private ArrayList<String> labels;

    public long getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getAge() {
        return age;
    }

    public String getNickName() {
        return nickName;
    }

    public String getDistance() {
        return distance;
    }

    public String getCertMode() {
        return certMode;
    }

    public boolean isFemale() {
        return "female".equalsIgnoreCase(gender);
    }

    public String getMemo() {
        return memo;
    }

    public String getCareer() {
        return career;
    }

    public ArrayList<String> getLabels() {
        return labels;
    }

    /**
     * 含有关键字的标签。
     */
    public ArrayList<String> getHighlabels(String keyword) {
        ArrayList<String> result = new ArrayList<>();
        if (labels == null) {
            return result;
        }
        for (String label : labels) {
            if (label != null && keyword != null && label.contains(keyword)) {
                result.add(label);
            }
        }
        return result;
    }
}
