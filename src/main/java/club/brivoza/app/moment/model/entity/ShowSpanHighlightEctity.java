/*
 * Pairs styled display text with the clickable highlight ranges inside it. The constructor stores
 * both references as given, so later edits to either are seen through this object.
 */
package club.brivoza.app.moment.model.entity;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;

public class ShowSpanHighlightEctity {
    public SpannableStringBuilder spShowText;
    public ArrayList<TextHighlightClickEntity> clickEntities;

    public ShowSpanHighlightEctity(SpannableStringBuilder spShowText,
                                     ArrayList<TextHighlightClickEntity> clickEntities) {
            this.spShowText = spShowText;
            this.clickEntities = clickEntities;
    }
}
