/*
 * Counts fingers down through begin and end calls; once a second finger lands, multi-touch stays
 * on until the count falls to zero, even if one finger lifts first.
 */
package app.geometry;

/**
 * 2D 视图的触摸手势状态：记录按下的手指数，第二根手指按下后进入多指手势，直到所有手指抬起
 * （与 app.touch.TouchGestureListener 的规则相同）。
 */
public class GestureState {

	private int activePointers = 0;
	private boolean multiTouch = false;

	public void begin() {
		this.activePointers++;
		if (this.activePointers >= 2) {
			this.multiTouch = true;
		}
	}

	public void end() {
		this.activePointers--;
		// Resetting to zero lets an extra end call leave the count at zero rather than negative.
		if (this.activePointers <= 0) {
			this.multiTouch = false;
			this.activePointers = 0;
		}
	}

	public boolean isActive() {
		return this.multiTouch;
	}

	public float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}
}
