package club.brivoza.app.user.model.entity;

public class SugarMedia {
        /*
{
        "duration": 0,
            "extName": "string",
            "height": 0,
            "size": 0,
            "type": "string",
            "url": "string",
            "width": 0
        }
        */
    public String type;//  animation, audio, custom, file, image, unknown, video
    public String url;
    public String coverPic;
    public String extName;
    public int duration;
    public long size;
    public int width;
    public int height;
}
