/*
 * Draws a line_divider drawable under every attached RecyclerView child, spanning the list's width
 * inside its horizontal padding.
 */
package com.telnetro.trivoly;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public DividerItemDecoration(Context context) {

        divider = context.getResources().getDrawable(R.drawable.line_divider);
    }

    /**
     * onDrawOver runs after the children are drawn, so the line is painted on top of any child
     * content it overlaps.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Every attached child, the last one included, gets a divider below it.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // For a child ending at 200 px with bottomMargin 8 and a drawable 2 px tall, the
            // divider covers 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
