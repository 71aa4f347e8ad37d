/*
 * Plain-string counterpart of ShowSpanHighlightEctity: display text and the clickable ranges in
 * it, stored exactly as passed to the constructor.
 */
package club.brivoza.app.moment.model.entity;

import java.util.ArrayList;

public class ShowTextAndHighlightEctity {

    public String showText;
    public ArrayList<TextHighlightClickEntity> clickEntities;

    public ShowTextAndHighlightEctity(String showText,
                                   ArrayList<TextHighlightClickEntity> clickEntities) {
        this.showText = showText;
        this.clickEntities = clickEntities;
    }
}
