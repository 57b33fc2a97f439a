// Stand-in for the AndroidSwipeLayout library, which can't be had here: a FrameLayout row whose
// first child is the bottom (action) view, kept at the right edge, and whose last child is the
// surface view. Dragging the surface to the left reveals the bottom view; on release the row
// settles open or closed.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * This stub only swipes from the right edge and has no swipe listeners or show modes. The library
 * supports all four drag edges, SwipeListener callbacks and LayDown/PullOut modes.
 */
public class SwipeLayout extends FrameLayout {
    private final int touchSlop;
    private boolean swipeEnabled = true;
    private boolean dragging;
    private float downX;
    private float downY;
    private float startOffset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The last child, which lies on top and slides away. */
    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
        if (!swipeEnabled) close();
    }

    /** Slides the surface back over the bottom view at once. */
    public void close() {
        View surface = getSurfaceView();
        if (surface != null) {
            surface.animate().cancel();
            surface.setTranslationX(0);
        }
        dragging = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            int targetLeft = right - left - getPaddingRight() - bottomView.getMeasuredWidth();
            bottomView.offsetLeftAndRight(targetLeft - bottomView.getLeft());
        }
    }

    private boolean canSwipe() {
        return swipeEnabled && getBottomView() != null && getBottomView().getWidth() > 0;
    }

    private float offset() {
        return -getSurfaceView().getTranslationX();
    }

    private void start(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        startOffset = offset();
        dragging = false;
    }

    private boolean checkDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            dragging = true;
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe()) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) start(ev);
        else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) return checkDrag(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                start(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (checkDrag(ev)) {
                    float max = getBottomView().getWidth();
                    float o = Math.max(0, Math.min(max, startOffset + downX - ev.getX()));
                    getSurfaceView().setTranslationX(-o);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    float target = offset() > getBottomView().getWidth() / 2f ? getBottomView().getWidth() : 0;
                    getSurfaceView().animate().translationX(-target).setDuration(150).start();
                }
                dragging = false;
                break;
        }
        return true;
    }
}
