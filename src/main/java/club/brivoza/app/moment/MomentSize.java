/*
 * Holds one shared width and height pair. getInstance creates it lazily under synchronization;
 * setSize writes both values and the getters return 0 until then.
 */
package club.brivoza.app.moment;

public class MomentSize {

    static MomentSize instance;

    public static synchronized MomentSize getInstance() {
        if (instance == null)
            instance = new MomentSize();
        return instance;
    }

    int width, height;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
