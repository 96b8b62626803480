/*
 * Turns raw touch events into four callbacks: down, up, one-finger drag and two-finger scale. It
 * tracks how many pointers are down and stays in multi-touch mode until every finger has lifted.
 * It also remembers the last drag position and the starting pinch span, and resets them on every
 * pointer release or cancel.
 */
package app.touch;

import android.view.MotionEvent;
import android.view.View;

// Simple aggregation of reusable code to handle touch events, best to independently apply it to different needs with this.
public abstract class TouchGestureListener implements View.OnTouchListener {
    /**
     * Raised on each down event and lowered on each up event, and never allowed below zero.
     */
    private int activePointers = 0;
    /**
     * Turns on at two pointers and stays on until the count drops back to zero. After a pinch, the
     * one finger still down therefore cannot drag until it is lifted as well.
     */
    private boolean multiTouch = false;
    /**
     * A value of 0 means no reference point has been recorded yet.
     */
    private float lastX = 0;
    private float lastY = 0;
    /**
     * Set at the first two-finger move and kept fixed for the rest of the gesture, so each onScale
     * call measures against where the pinch began.
     */
    private float initialSpan = 0;
    private float currentSpan = 0;

    private void onPointerDown() {
        this.activePointers++;
        if (this.activePointers>=2) {
            this.multiTouch = true;
        }
    }

    private boolean isMultiTouch() {
        return this.multiTouch;
    }

    private void onPointerUp() {
        this.activePointers--;
        if (this.activePointers<=0) {
            this.multiTouch = false;
            this.activePointers = 0;
        }
    }

    private float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    public abstract void onTouchDown(MotionEvent e);

    public abstract void onTouchUp(MotionEvent e);

    public abstract void onDrag(MotionEvent e, float dx, float dy);

    public abstract void onScale(MotionEvent e, float preSpan, float curSpan);

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        int count = e.getPointerCount();
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.onPointerDown();
                this.onTouchDown(e);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.onPointerDown();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                this.onPointerUp();
                this.lastX = 0;
                this.lastY = 0;
                this.initialSpan = 0;
                break;
            case MotionEvent.ACTION_UP:
                this.onPointerUp();
                this.onTouchUp(e);
                this.lastX = 0;
                this.lastY = 0;
                this.initialSpan = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                this.activePointers = 0;
                this.multiTouch = false;
                this.lastX = 0;
                this.lastY = 0;
                this.initialSpan = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // The first move only records the position. Later moves report the change since
                // the last reported point. For example, with the reference at (100,100), a move to
                // (106,108) is exactly 10 away and is ignored; a move to (112,116) is 20 away, so
                // it calls onDrag with dx 12 and dy 16 and becomes the new reference.
                if (count == 1 && !this.isMultiTouch()) {
                    if (this.lastX != 0) {
                        float distance = this.distance(e.getX(), e.getY(), this.lastX, this.lastY);
                        // Small movements keep the previous reference point
                        if (distance <= 10) {
                            return true;
                        }
                        this.onDrag(e, e.getX() - this.lastX, e.getY() - this.lastY);
                    }
                    this.lastX = e.getX();
                    this.lastY = e.getY();
                } else if (count == 2 && this.isMultiTouch()) {
                    this.currentSpan = this.distance(e.getX(0), e.getY(0), e.getX(1), e.getY(1));
                    if (this.initialSpan == 0) {
                        this.initialSpan = this.currentSpan;
                    } else {
                        float distance = Math.abs(this.currentSpan - this.initialSpan);
                        if (distance > 10) {
                            this.onScale(e, this.initialSpan, this.currentSpan);
                        }
                    }
                }
                break;
        }
        // Returns true for every event, including the ones it ignores, so the view keeps receiving
        // the rest of the gesture.
        return true;
    }
}
