package club.brivoza.app.club.model.entity;

import java.io.Serializable;

public class RecImageEntity implements Serializable{

    public String img;

    public String thumImg;

    public RecImageEntity(String img, String thumImg) {
        this.img = img;
        this.thumImg = thumImg;
    }
}
