/*
 * Ties swipe state to RecyclerView adapter items and does all the work in bindView. The first bind
 * of a view attaches a SwipeMemory and an OnLayoutListener and tags a ValueBox under the layout
 * id. Later binds only move those objects to the new position. initialize and updateConvertView
 * are left empty.
 */
package com.bridario.directwifi.swipe.implments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bridario.directwifi.swipe.SwipeLayout;

public class SwipeItemRecyclerMangerImpl extends SwipeItemMangerImpl {

    /**
     * Hold the current adapter.
     */
    protected RecyclerView.Adapter mAdapter;

    public SwipeItemRecyclerMangerImpl(RecyclerView.Adapter adapter) {
        super(adapter);
        mAdapter = adapter;
    }

    @Override
    public void bindView(View target, int position) {
        int resId = getSwipeLayoutId(position);
        OnLayoutListener onLayoutListener = new OnLayoutListener(position);
        SwipeLayout swl = (SwipeLayout) target.findViewById(resId);
        if (swl == null)
            throw new IllegalStateException("can not find SwipeLayout in target view");

        // A null tag marks a view bound for the first time. Testing it keeps listeners from being
        // added again each time a recycled view is rebound, say from position 2 to 9.
        if (swl.getTag(resId) == null) {
            SwipeMemory swipeMemory = new SwipeMemory(position);
            swl.addSwipeListener(swipeMemory);
            swl.addOnLayoutListener(onLayoutListener);
            swl.setTag(resId, new ValueBox(position, swipeMemory, onLayoutListener));
            mShownLayouts.add(swl);
        } else {
            ValueBox valueBox = (ValueBox) swl.getTag(resId);
            valueBox.swipeMemory.setPosition(position);
            valueBox.onLayoutListener.setPosition(position);
            valueBox.position = position;
        }
    }

    @Override
    public void initialize(View target, int position) { }

    @Override
    public void updateConvertView(View view, int position) { }


}
