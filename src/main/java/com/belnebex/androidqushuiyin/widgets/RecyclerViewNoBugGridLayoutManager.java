/*
 * A GridLayoutManager whose layout pass catches IndexOutOfBoundsException and prints it. Any other
 * exception still propagates, and after a caught one the rest of that layout pass does not run.
 */
package com.belnebex.androidqushuiyin.widgets;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

//数据变化时 RecyclerView 偶发 IndexOutOfBoundsException，布局时吞掉它
public class RecyclerViewNoBugGridLayoutManager extends GridLayoutManager {

    public RecyclerViewNoBugGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
