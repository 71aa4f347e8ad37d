/*
 * Holds a list of picture URLs, a current index into that list, and decoded bitmaps keyed by
 * index. Map reads and writes lock on the map itself.
 */
package club.brivoza.app.nim.imagecache;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BitmapCache{
    /**
     * 当前图片下标
     */
    int currentIndex;

    /**
     * 图片地址列表
     */
    List<String> pictureUrls;

    /**
     * 图片文件列表
     */
    Map<Integer, Bitmap> bitmaps;

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public List<String> getPictureUrls() {
        return pictureUrls;
    }

    public void setPictureUrls(List<String> pictures) {
        this.pictureUrls = pictures;
    }

    /**
     * The map is created on the first put. Before any put, getBitmap returns null and
     * getBitmapCount returns 0.
     */
    public void putBitmap(Bitmap bitmap, int index){
        if (bitmaps != null){
            synchronized (bitmaps){
                bitmaps.put(index, bitmap);
            }
        }
        else{
            bitmaps = new HashMap<>();
            synchronized (bitmaps){
                bitmaps.put(index, bitmap);
            }
        }
    }

    public Bitmap getBitmap(int index){
        Bitmap bitmap = null;
        if (bitmaps != null){
            synchronized (bitmaps){
                bitmap = bitmaps.get(index);
            }
        }
        return bitmap;
    }

    /**
     * Caps the count at 9: 12 URLs give 9, 5 give 5, and a null list gives 0.
     */
    public int getPictureCount(){
        int count = 0;
        if (pictureUrls != null){
            count = pictureUrls.size() > 9 ? 9 : pictureUrls.size();
        }
        return count;
    }

    public int getBitmapCount(){
        int count = 0;
        if (bitmaps != null){
            count = bitmaps.size();
        }
        return count;
    }
}
