/*
 * A clickable text span, from start to end, and the user id it refers to.
 */
package club.brivoza.app.moment.model.entity;

public class TextHighlightClickEntity implements Comparable<TextHighlightClickEntity>{
    public int start;
    public int end;

    public boolean isAlias;

    public int userId;

    public TextHighlightClickEntity(int start, int end, int userId) {
        this.start = start;
        this.end = end;
        this.userId = userId;
    }

    /**
     * Sorts ascending by start, so highlights come out in text order.
     */
    @Override
    public int compareTo(TextHighlightClickEntity o) {
        return this.start - o.start;
    }
}
