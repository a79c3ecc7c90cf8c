/*
 * Adds the same pixel offset on all four sides of every RecyclerView item, so neighbouring items
 * end up twice that distance apart.
 */
package com.belnebex.androidqushuiyin.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

//每个条目四周留出 dp 间距
public class MyPaddingDecoration extends RecyclerView.ItemDecoration {
    private final int padding;

    public MyPaddingDecoration(Context context, int paddingDp) {
        // Converts dp to px with rounding: 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px.
        padding = (int) (paddingDp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(padding, padding, padding, padding);
    }
}
