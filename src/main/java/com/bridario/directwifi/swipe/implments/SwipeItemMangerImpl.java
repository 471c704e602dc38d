package com.bridario.directwifi.swipe.implments;

import android.view.View;
import android.widget.BaseAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.bridario.directwifi.swipe.SwipeLayout;
import com.bridario.directwifi.swipe.interfaces.SwipeAdapterInterface;
import com.bridario.directwifi.swipe.interfaces.SwipeItemMangerInterface;
import com.bridario.directwifi.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Open state shared by the BaseAdapter and RecyclerView swipe managers. The adapter must implement
 * SwipeAdapterInterface so the SwipeLayout of each row can be found.
 * <p>
 * Open items are remembered by position, because row views are reused: each bound SwipeLayout
 * carries a SwipeMemory, which records its position as open or closed when the layout opens or
 * closes, and an OnLayoutListener, which puts the layout back in the remembered state for the
 * position it shows now. Work on the layouts themselves is limited to those attached to the
 * window; a layout waiting for reuse is fixed up by its OnLayoutListener when it is laid out again.
 */
public abstract class SwipeItemMangerImpl implements SwipeItemMangerInterface {

    public static final int INVALID_POSITION = -1;

    private Attributes.Mode mode = Attributes.Mode.Single;

    /**
     * The open position in Single mode.
     */
    private int mOpenPosition = INVALID_POSITION;

    /**
     * The open positions in Multiple mode.
     */
    private final Set<Integer> mOpenPositions = new TreeSet<>();

    /**
     * Every SwipeLayout that has been set up with listeners, on screen or waiting for reuse.
     */
    protected Set<SwipeLayout> mShownLayouts = new HashSet<>();

    protected SwipeAdapterInterface swipeAdapterInterface;

    protected SwipeItemMangerImpl(BaseAdapter adapter) {
        this((Object) adapter);
    }

    protected SwipeItemMangerImpl(RecyclerView.Adapter<?> adapter) {
        this((Object) adapter);
    }

    private SwipeItemMangerImpl(Object adapter) {
        if (adapter == null)
            throw new IllegalArgumentException("Adapter can not be null");
        if (!(adapter instanceof SwipeAdapterInterface))
            throw new IllegalArgumentException("adapter should implement the SwipeAdapterInterface");
        this.swipeAdapterInterface = (SwipeAdapterInterface) adapter;
    }

    /**
     * Sets up the SwipeLayout of a newly created row view.
     */
    public abstract void initialize(View target, int position);

    /**
     * Points the listeners of a reused row view at its new position.
     */
    public abstract void updateConvertView(View target, int position);

    /**
     * Sets up or updates the SwipeLayout of a bound row view.
     */
    public abstract void bindView(View target, int position);

    public int getSwipeLayoutId(int position) {
        return swipeAdapterInterface.getSwipeLayoutResourceId(position);
    }

    @Override
    public void openItem(int position) {
        if (mode == Attributes.Mode.Multiple)
            mOpenPositions.add(position);
        else
            mOpenPosition = position;
        for (SwipeLayout layout : attachedLayouts()) {
            if (positionOf(layout) == position)
                layout.open();
            else if (mode == Attributes.Mode.Single)
                layout.close();
        }
    }

    @Override
    public void closeItem(int position) {
        if (mode == Attributes.Mode.Multiple)
            mOpenPositions.remove(position);
        else if (mOpenPosition == position)
            mOpenPosition = INVALID_POSITION;
        for (SwipeLayout layout : attachedLayouts()) {
            if (positionOf(layout) == position)
                layout.close();
        }
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout s : attachedLayouts()) {
            if (s != layout)
                s.close();
        }
    }

    @Override
    public void closeAllItems() {
        mOpenPositions.clear();
        mOpenPosition = INVALID_POSITION;
        for (SwipeLayout layout : attachedLayouts()) {
            layout.close();
        }
    }

    @Override
    public List<Integer> getOpenItems() {
        if (mode == Attributes.Mode.Multiple)
            return new ArrayList<>(mOpenPositions);
        List<Integer> openItems = new ArrayList<>();
        if (mOpenPosition != INVALID_POSITION)
            openItems.add(mOpenPosition);
        return openItems;
    }

    /**
     * @return the fully open layouts on screen.
     */
    @Override
    public List<SwipeLayout> getOpenLayouts() {
        List<SwipeLayout> openLayouts = new ArrayList<>();
        for (SwipeLayout layout : attachedLayouts()) {
            if (layout.getOpenStatus() == SwipeLayout.Status.Open)
                openLayouts.add(layout);
        }
        return openLayouts;
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        mShownLayouts.remove(layout);
    }

    @Override
    public boolean isOpen(int position) {
        if (mode == Attributes.Mode.Multiple)
            return mOpenPositions.contains(position);
        return mOpenPosition == position;
    }

    @Override
    public Attributes.Mode getMode() {
        return mode;
    }

    /**
     * Changing the mode forgets the open items and closes the rows on screen.
     */
    @Override
    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
        closeAllItems();
    }

    /**
     * A copy, since closing or opening a layout calls back into this manager.
     */
    private List<SwipeLayout> attachedLayouts() {
        List<SwipeLayout> layouts = new ArrayList<>();
        for (SwipeLayout layout : mShownLayouts) {
            if (layout.isAttachedToWindow())
                layouts.add(layout);
        }
        return layouts;
    }

    /**
     * The position a layout shows now, from the ValueBox that the subclasses store under the
     * layout's own resource id.
     */
    private static int positionOf(SwipeLayout layout) {
        Object tag = layout.getId() == View.NO_ID ? null : layout.getTag(layout.getId());
        return tag instanceof ValueBox ? ((ValueBox) tag).position : INVALID_POSITION;
    }

    /**
     * Re-applies the remembered state whenever the layout is laid out, which is how a reused row
     * view stops showing the state of the position it showed before.
     */
    public class OnLayoutListener implements SwipeLayout.OnLayoutListener {

        private int position;

        public OnLayoutListener(int position) {
            this.position = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onLayout(SwipeLayout v) {
            // Leave a row that is being dragged or is sliding alone; its SwipeMemory records
            // where it ends up.
            if (v.getOpenStatus() == SwipeLayout.Status.Middle)
                return;
            if (isOpen(position))
                v.open(false);
            else
                v.close(false);
        }
    }

    /**
     * Records the position of its layout as open or closed as the layout opens and closes.
     */
    public class SwipeMemory implements SwipeLayout.SwipeListener {

        private int position;

        public SwipeMemory(int position) {
            this.position = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onStartOpen(SwipeLayout layout) {
            if (mode == Attributes.Mode.Single)
                closeAllExcept(layout);
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            if (mode == Attributes.Mode.Multiple) {
                mOpenPositions.add(position);
            } else {
                closeAllExcept(layout);
                mOpenPosition = position;
            }
        }

        @Override
        public void onClose(SwipeLayout layout) {
            if (mode == Attributes.Mode.Multiple)
                mOpenPositions.remove(position);
            else if (mOpenPosition == position)
                mOpenPosition = INVALID_POSITION;
        }
    }

    /**
     * What the subclasses store in a SwipeLayout's tag: the position it shows and its listeners.
     */
    public static class ValueBox {
        public OnLayoutListener onLayoutListener;
        public SwipeMemory swipeMemory;
        public int position;

        public ValueBox(int position, SwipeMemory swipeMemory, OnLayoutListener onLayoutListener) {
            this.position = position;
            this.swipeMemory = swipeMemory;
            this.onLayoutListener = onLayoutListener;
        }
    }
}
