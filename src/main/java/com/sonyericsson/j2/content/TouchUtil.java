/*
 * Tests whether a point falls in an area centred inside a larger frame.
 */
package com.sonyericsson.j2.content;

import android.graphics.Rect;

public class TouchUtil {

    public static boolean isWithinArea(int maxWidth, int maxHeight, int areaWidth, int areaHeight, int x, int y) {
        // Margins use integer division: maxWidth 128 and areaWidth 100 give 14, so x passes from
        // 14 to 113, because Rect.contains excludes the right and bottom edges.
        int marginLeftRight = (maxWidth - areaWidth)/2;
        int marginTopBottom = (maxHeight - areaHeight)/2;
        
        Rect rect = new Rect(marginLeftRight, marginTopBottom, maxWidth - marginLeftRight, maxHeight - marginTopBottom);
        return rect.contains(x, y);
    }
}
