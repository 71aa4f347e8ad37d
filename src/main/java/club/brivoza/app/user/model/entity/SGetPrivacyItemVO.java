/*
 * Holds one privacy switch from the server, with the alerts shown when turning it on or off. It
 * also translates the coordinate privacy code to and from its Chinese display label. stringToCoord
 * and getCoordStr are inverses over the same four pairs, and both return null for null or unlisted
 * input.
 */
package club.brivoza.app.user.model.entity;

public class SGetPrivacyItemVO {

    /*
    "avChatPrivacy": "NO",
      "chatPrivacy": "FEMALE",
      "coordinatePrivacy": "NO",
      "detail": "隐藏你的观看详情和最近查看视频","id": 1,
      "labelMatchDegree": 1,"name": "隐藏看视频痕迹",
      "on": true,
      "offAlert": {
        "alertCancel": "继续开启",
        "alertConfrim": "取消",
        "alertMessage": "隐藏后将无法查看谁看过你的视频，了解关于你的任何信息~",
        "alertTitle": "确认关闭“隐藏你的查看视频痕迹”"
      },
      "onAlert": {
        "alertCancel": "继续开启",
        "alertConfrim": "取消",
        "alertMessage": "开启后，将无法查看谁看过你的视频，了解关于你的任何信息~",
        "alertTitle": "确认开启\"隐藏你的观看详情\"？"
      },
      "type": "hideWatch"
    }
    */

    public String coordinatePrivacy;
    public String avChatPrivacy;
    public String chatPrivacy;
    /**
     * Alert texts shown before switching the item off; onAlert is the counterpart for switching it
     * on.
     */
    public SPrivacyItemAlertVO offAlert;
    public SPrivacyItemAlertVO onAlert;
    public boolean on;
    public int id;
    public String name;
    public String detail;
    public String type;
    public int labelMatchDegree;


    /**
     * Example: "仅显示城市" becomes "city_only". Any other label, including null, yields null, so
     * callers must handle a null code.
     */
    public static String stringToCoord(String str) {
        String type = null;
        if (str != null) {
            switch (str) {
                case "显示距离和城市":
                    type = "dis_city";
                    break;
                case "仅显示距离":
                    type = "dis_only";
                    break;
                case "仅显示城市":
                    type = "city_only";
                    break;
                case "保密":
                    type = "secret";
                    break;
            }
        }
        return type;
    }

    /**
     * Reads this instance's coordinatePrivacy, so "secret" gives "保密". Unknown codes give null
     * rather than a default label.
     */
    public String getCoordStr() {
        String str = null;
        if (coordinatePrivacy != null) {
            switch (coordinatePrivacy) {
                case "dis_city":
                    str = "显示距离和城市";
                    break;
                case "dis_only":
                    str = "仅显示距离";
                    break;
                case "city_only":
                    str = "仅显示城市";
                    break;
                case "secret":
                    str = "保密";
                    break;
            }
        }

        return str;
    }
}
