/*
 * Ties swipe state to BaseAdapter rows. initialize gives a newly created row's SwipeLayout a
 * SwipeMemory and an OnLayoutListener, and tags them with the position in a ValueBox under the
 * layout id. updateConvertView then moves that ValueBox to a new position when the row is reused,
 * so initialize must already have run on the view.
 */
package com.bridario.directwifi.swipe.implments;

import android.view.View;
import android.widget.BaseAdapter;

import com.bridario.directwifi.swipe.SwipeLayout;

public class SwipeItemAdapterMangerImpl extends SwipeItemMangerImpl {

    /**
     * Hold the current adapter.
     */
    protected BaseAdapter mAdapter;

    public SwipeItemAdapterMangerImpl(BaseAdapter adapter) {
        super(adapter);
        this.mAdapter = adapter;
    }

    @Override
    public void bindView(View view, int position) {

    }

    @Override
    public void initialize(View target, int position) {
        int resId = getSwipeLayoutId(position);
        OnLayoutListener onLayoutListener = new OnLayoutListener(position);
        // The id must name the SwipeLayout inside the row, not the row root; otherwise the lookup
        // is null and this throws.
        SwipeLayout swl = (SwipeLayout) target.findViewById(resId);
        if (swl == null)
            throw new IllegalStateException("can not find SwipeLayout in target view");

        SwipeMemory swipeMemory = new SwipeMemory(position);
        swl.addSwipeListener(swipeMemory);
        swl.addOnLayoutListener(onLayoutListener);
        swl.setTag(resId, new ValueBox(position, swipeMemory, onLayoutListener));
        mShownLayouts.add(swl);
    }

    @Override
    public void updateConvertView(View target, int position) {
        int resId = getSwipeLayoutId(position);
        SwipeLayout swl = (SwipeLayout) target.findViewById(resId);
        if (swl == null)
            throw new IllegalStateException("can not find SwipeLayout in target view");
        // For example, a row created at position 3 and reused for 7 has its ValueBox, SwipeMemory
        // and listener all set to 7, and no listeners are added again.
        ValueBox valueBox = (ValueBox) swl.getTag(resId);
        valueBox.swipeMemory.setPosition(position);
        valueBox.onLayoutListener.setPosition(position);
        valueBox.position = position;
    }
}
