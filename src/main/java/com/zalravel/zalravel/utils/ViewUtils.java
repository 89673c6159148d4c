/*
 * Tells whether one view's bounds lie fully inside another's, comparing the layout positions each
 * reports relative to its own parent, so the result is only meaningful for views sharing a parent.
 */
package com.zalravel.zalravel.utils;

import android.view.View;

public class ViewUtils {

    /**
     * Utility to know if a view is over another
     * @return if viewToBeInspected is over viewToBeOver
     */
    public static boolean isViewOverAnother(View viewToBeInspected, View viewToBeOver) {
        return viewToBeInspected.getTop() >= viewToBeOver.getTop()
                && viewToBeInspected.getLeft() >= viewToBeOver.getLeft()
                && viewToBeInspected.getRight() <= viewToBeOver.getRight()
                && viewToBeInspected.getBottom() <= viewToBeOver.getBottom();
    }
}
