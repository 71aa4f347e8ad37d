package club.brivoza.app.sticker.model;

/**
 * 贴纸、滤镜、画笔颜色的一项.
 * 贴纸: id 为图片资源; 滤镜: 名称和是否选中; 颜色: id 为色块图片, colorId 为颜色资源.
 */
public class Addon {

    private int id;

    private String name;

    private boolean check;

    private int colorId;

    private boolean colorCheck;

    public Addon(int id) {
        this.id = id;
    }

    public Addon(int id, String name, boolean check) {
        this.id = id;
        this.name = name;
        this.check = check;
    }

    public Addon(int id, int colorId, boolean colorCheck) {
        this.id = id;
        this.colorId = colorId;
        this.colorCheck = colorCheck;
    }

    public int getId() {
        return id;
    }

    public int getColorId() {
        return colorId;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return check;
    }

    public boolean isColorCheck() {
        return colorCheck;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setColorCheck(boolean colorCheck) {
        this.colorCheck = colorCheck;
    }
}
