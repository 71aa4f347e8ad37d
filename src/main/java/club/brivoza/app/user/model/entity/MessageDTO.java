/*
 * Plain data holder for one message, with its push title and text, time strings and a redirect
 * target.
 */
package club.brivoza.app.user.model.entity;

public class MessageDTO {

    public String id;
    public int userId;
    public String type;
    public String content;
    public String time;
    public String iconUrl;
    public String pushContent;
    public String pushTitle;
    public String timeStr;
    public String redWord;
    public MessageRedirect redirect;
}
