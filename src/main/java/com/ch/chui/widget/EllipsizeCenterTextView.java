/*
 * Draws multi-line text by hand once the layout reaches the maximum line count, spreading each
 * full line across the view width and ending the last allowed line with an ellipsis. onDraw walks
 * the TextView's own Layout line by line and moves a baseline, drawY, that drawJustifiedLine also
 * reads. Lines that do not end in a newline go to drawJustifiedLine, which shares the leftover
 * width evenly between characters. Text with fewer lines than the maximum, and any exception
 * during the custom pass, falls back to the standard TextView drawing.
 */
package com.ch.chui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class EllipsizeCenterTextView extends TextView {

    /**
     * Width that justified lines are stretched to, refreshed from the measured width on every
     * draw.
     */
    private int viewWidth;
    /**
     * Baseline of the line being drawn, shared by onDraw and drawJustifiedLine.
     */
    private int drawY;
    /**
     * When true, the last four characters are cut off before the layout lines are read and
     * reattached after the ellipsis.
     */
    private boolean keepTail = false;

    public EllipsizeCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            TextPaint paint = getPaint();
            paint.setColor(getCurrentTextColor());
            paint.drawableState = getDrawableState();
            viewWidth = getMeasuredWidth();
            String text = getText().toString();
            // The first baseline sits one text size below the top, and each later line adds
            // lineSpacing.
            drawY = 0;
            drawY += getTextSize();

            Layout layout = getLayout();
            // maxChars counts how many full-width glyphs fit across the view, e.g. a 300px view
            // with 30px glyphs gives 10.
            float glyphWidth = StaticLayout.getDesiredWidth("国", getPaint());
            int maxChars = (int) (this.getWidth() / glyphWidth);
            String lastString = "";
            if (keepTail) {
                // Needs at least four characters; shorter text throws here, and the catch draws
                // the plain TextView instead.
                lastString = text.substring(text.length() - 4, text.length());
                text = text.substring(0, text.length() - 4);
            }
            if (layout != null) {
                Paint.FontMetrics fm = paint.getFontMetrics();
                int fontHeight = (int) Math.ceil(fm.descent - fm.ascent);
                // Line step from font height, the layout's multiplier and its extra spacing, e.g.
                // height 40, multiplier 1.2 and add 4 give (int)(48 + 4) = 52.
                int lineSpacing = (int) (fontHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());

                if (layout.getLineCount() < getMaxLines()) {
                    super.onDraw(canvas);
                } else {
                    for (int i = 0; i < layout.getLineCount(); i++) {

                        int start = layout.getLineStart(i);
                        // Clamped because text may be four characters shorter than the layout's
                        // text when keepTail is set.
                        if (start > text.length()) {
                            start = text.length();
                        }

                        int end = layout.getLineEnd(i);
                        if (end > text.length()) {
                            end = text.length();
                        }
                        float lineWidth = StaticLayout.getDesiredWidth(text, start, end, getPaint());

                        String lineString = text.substring(start, end);
                        // The last allowed line gets the ellipsis. With keepTail and maxChars 10,
                        // at most 4 characters stay, then "…" and the 4 held-back ones.
                        if (layout.getLineCount() >= getMaxLines() && i == getMaxLines() - 1) {
                            if (keepTail) {
                                if (lineString.length() > (maxChars - 6)) {
                                    lineString = lineString.substring(0, maxChars - 6);
                                }
                                lineString = lineString.trim();
                                lineString += "…";
                                lineString = lineString + lastString;
                            } else {
                                // Without keepTail, a line of maxChars or more loses its last
                                // character, e.g. 10 characters with maxChars 10 become 9 plus the
                                // ellipsis.
                                if (lineString.length() > maxChars - 1) {
                                    lineString = lineString.substring(0, lineString.length() - 1);
                                }
                                lineString += "…";
                            }
                        }

                        // Lines past the maximum are not drawn, though drawY still advances for
                        // them.
                        if (i < getMaxLines()) {
                            // A final line shorter than maxChars is drawn plainly from the left
                            // edge instead of being stretched.
                            if (i == getMaxLines() - 1 && lineString.length() < maxChars) {
                                canvas.drawText(lineString, 0, drawY, paint);
                                drawY += lineSpacing;
                                continue;

                            } else {
                                // A line ending in a newline closes a paragraph and stays
                                // unjustified.
                                if (endsWithoutNewline(lineString)) {
                                    drawJustifiedLine(canvas, start, lineString, lineWidth);
                                } else {
                                    canvas.drawText(lineString, 0, drawY, paint);
                                }
                            }
                        }
                        drawY += lineSpacing;
                    }
                }
            }
        } catch (Exception exception) {
            super.onDraw(canvas);
        }
    }

    /**
     * Draws a line one character at a time, placing an equal gap after each so the line fills
     * viewWidth; two leading ASCII spaces, or two full-width spaces, are drawn first as one
     * unstretched indent.
     */
    private void drawJustifiedLine(Canvas canvas, int start, String lineString, float lineWidth) {
        float currentX = 0;
        if (hasLeadingIndent(start, lineString)) {
            canvas.drawText("  ", 0, drawY, getPaint());
            currentX += StaticLayout.getDesiredWidth("  ", getPaint());
            lineString = lineString.substring(2);
        }

        int lineEnd = lineString.length() - 1;
        int iStart = 0;
        if (lineString.length() > 2) {
            if (lineString.charAt(0) == '　' && lineString.charAt(1) == '　') {

                String spChar = lineString.substring(0, 2);
                float spWidth = StaticLayout.getDesiredWidth(spChar, getPaint());
                canvas.drawText(spChar, currentX, drawY, getPaint());
                currentX += spWidth;

                iStart = 2;
            }
        }

        // Gap per character boundary, e.g. viewWidth 300, lineWidth 282 and 10 characters give
        // (300 - 282) / 9 = 2 pixels.
        float space = (viewWidth - lineWidth) / lineEnd;
        for (int j = iStart; j < lineString.length(); j++) {
            char c = lineString.charAt(j);
            String cString = String.valueOf(c);
            float width = StaticLayout.getDesiredWidth(cString, getPaint());
            canvas.drawText(cString, currentX, drawY, getPaint());
            currentX += width + space;
        }
    }

    private boolean hasLeadingIndent(int start, String lineString) {
        return lineString.length() > 3 && lineString.charAt(0) == ' ' && lineString.charAt(1) == ' ';
    }

    /**
     * False for null, empty or newline-terminated lines, true otherwise.
     */
    private boolean endsWithoutNewline(String lineStr) {
        return (lineStr == null || lineStr.length() == 0 || lineStr.charAt(lineStr.length() - 1) == '\n') ? false : true;
    }

}
