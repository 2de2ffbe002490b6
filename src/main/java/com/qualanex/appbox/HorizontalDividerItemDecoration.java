/*
 * Draws a divider drawable across the width of a RecyclerView, inside its left and right padding,
 * just below each attached child except the last one on screen.
 */
package com.qualanex.appbox;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public HorizontalDividerItemDecoration(Drawable divider) {
        // mutate gives this decoration its own drawable state, so setBounds here does not change
        // other drawables loaded from the same resource.
        this.divider = divider.mutate();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Stops at childCount - 1, so nothing is drawn under the last attached child. This is the
        // last visible row, not necessarily the last item of the adapter.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // For example, a child bottom of 100, a bottom margin of 4 and an intrinsic height of
            // 2 give a divider from 104 to 106.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
