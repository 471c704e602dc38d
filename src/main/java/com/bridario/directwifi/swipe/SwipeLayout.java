package com.bridario.directwifi.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A list row whose top view (the last child) slides to the left to uncover the bottom view (the
 * first child), e.g. edit and delete buttons. The bottom view is kept against the right edge and
 * the row is open when the top view has moved left by the bottom view's full width.
 * <p>
 * While the row is closed the bottom view is made invisible, so taps on the top view never reach
 * the hidden buttons under it.
 */
public class SwipeLayout extends FrameLayout {

    public enum Status {
        Middle, Open, Close
    }

    /**
     * Told when the row starts to open (it leaves the closed state), is fully open, or is fully
     * closed again.
     */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    /**
     * Called at the end of every layout pass, after the views are in place.
     */
    public interface OnLayoutListener {
        void onLayout(SwipeLayout v);
    }

    private final ViewDragHelper mDragHelper;
    private final List<SwipeListener> mSwipeListeners = new ArrayList<>();
    private final List<OnLayoutListener> mOnLayoutListeners = new ArrayList<>();
    private Status mStatus = Status.Close;
    /**
     * How far the top view is moved from where the layout pass puts it: from minus the bottom
     * view's width (open) to 0 (closed).
     */
    private int mOffset;
    /**
     * Left edge of the top view as the layout pass places it, i.e. when closed.
     */
    private int mRestLeft;
    private float mDownX, mDownY;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void addSwipeListener(SwipeListener listener) {
        mSwipeListeners.add(listener);
    }

    public void addOnLayoutListener(OnLayoutListener listener) {
        mOnLayoutListeners.add(listener);
    }

    public Status getOpenStatus() {
        return mStatus;
    }

    /**
     * Slide open.
     */
    public void open() {
        open(true);
    }

    public void open(boolean smooth) {
        moveTo(-getBottomWidth(), smooth, Status.Open);
    }

    /**
     * Slide closed.
     */
    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        moveTo(0, smooth, Status.Close);
    }

    private View getSurfaceView() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    private int getBottomWidth() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    private void moveTo(int offset, boolean smooth, Status status) {
        View surface = getSurfaceView();
        if (surface == null)
            return;
        // A slide is only animated while the row is on screen; otherwise computeScroll would never
        // run and the slide would never finish.
        if (smooth && getWidth() > 0 && isAttachedToWindow()) {
            if (mDragHelper.smoothSlideViewTo(surface, mRestLeft + offset, surface.getTop())) {
                postInvalidateOnAnimation();
            } else {
                setStatus(status);
            }
        } else {
            mDragHelper.abort();
            applyOffset(offset);
            // Set explicitly: before the first layout the bottom width is 0, so the offset alone
            // cannot tell open from closed; onLayout applies the real width later.
            setStatus(status);
            invalidate();
        }
    }

    /**
     * Moves the top view to the given offset from its rest position.
     */
    private void applyOffset(int offset) {
        View surface = getSurfaceView();
        mOffset = offset;
        if (surface != null)
            surface.offsetLeftAndRight(mRestLeft + offset - surface.getLeft());
    }

    private Status statusForOffset() {
        if (mOffset == 0)
            return Status.Close;
        return mOffset <= -getBottomWidth() ? Status.Open : Status.Middle;
    }

    private void setStatus(Status status) {
        if (status == mStatus)
            return;
        Status old = mStatus;
        mStatus = status;
        updateBottomVisibility();
        for (SwipeListener listener : new ArrayList<>(mSwipeListeners)) {
            if (old == Status.Close)
                listener.onStartOpen(this);
            if (status == Status.Open)
                listener.onOpen(this);
            else if (status == Status.Close)
                listener.onClose(this);
        }
    }

    private void updateBottomVisibility() {
        View bottom = getBottomView();
        if (bottom != null)
            bottom.setVisibility(mStatus == Status.Close ? INVISIBLE : VISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        View bottomView = getBottomView();
        if (surface != null) {
            // Keep the bottom view against the right edge, where the top view uncovers it.
            LayoutParams lp = (LayoutParams) bottomView.getLayoutParams();
            bottomView.offsetLeftAndRight(getWidth() - getPaddingRight() - lp.rightMargin - bottomView.getRight());
            // super.onLayout put the top view back at rest; restore its offset for the current state.
            mRestLeft = surface.getLeft();
            int width = getBottomWidth();
            if (mStatus == Status.Open)
                applyOffset(-width);
            else if (mStatus == Status.Close)
                applyOffset(0);
            else
                applyOffset(Math.max(-width, Math.min(mOffset, 0)));
            updateBottomVisibility();
        }
        for (OnLayoutListener listener : new ArrayList<>(mOnLayoutListeners)) {
            listener.onLayout(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A slide cannot be animated off screen: finish it now (abort only reports the end
        // position, so move the view there), and shut a row left half dragged.
        mDragHelper.abort();
        if (mStatus == Status.Middle)
            close(false);
        else
            applyOffset(mOffset);
        super.onDetachedFromWindow();
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true))
            postInvalidateOnAnimation();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getSurfaceView() == null)
            return super.onInterceptTouchEvent(ev);
        if (isVerticalMove(ev))
            return false;
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getSurfaceView() == null)
            return super.onTouchEvent(ev);
        if (!isVerticalMove(ev))
            mDragHelper.processTouchEvent(ev);
        return true;
    }

    /**
     * True for a move that is more vertical than horizontal before a drag has started; such moves
     * are left to the scrolling list instead of starting a swipe.
     */
    private boolean isVerticalMove(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && mDragHelper.getViewDragState() != ViewDragHelper.STATE_DRAGGING
                && Math.abs(ev.getY() - mDownY) > Math.abs(ev.getX() - mDownX);
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getSurfaceView() && getBottomWidth() > 0;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getBottomWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(mRestLeft - getBottomWidth(), Math.min(left, mRestLeft));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_DRAGGING && getParent() != null)
                getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // left rather than dx: on abort ViewDragHelper reports the end of a slide without
            // moving the view.
            mOffset = left - mRestLeft;
            setStatus(statusForOffset());
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Past half the bottom view's width opens, otherwise the row closes.
            if (-mOffset * 2 > getBottomWidth())
                open(true);
            else
                close(true);
        }
    }
}
