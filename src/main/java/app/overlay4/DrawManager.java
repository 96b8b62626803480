/*
 * Keeps at most one floating brush toggle button on screen and turns touches on it into brush
 * strokes on the activity's OpenGL view. show always calls hide first, so the old window is
 * removed before a new one is placed. getBounds and isDrawing answer for whichever window is
 * current, and report null and false when none is. While a finger is down on the button, each move
 * selects at the raw screen point, and the release hands the last point to the view and clears the
 * selection highlight.
 */
package app.overlay4;

import com.jalbevik.acs.R;
import android.view.MotionEvent;

import app.geometry.FlatRoomLayout;
import app.geometry.SelectionHighlight;
import app.floorplan.Bounds;
import app.floorplan.DrawConstants;
import app.overlay2.FloatingToggleButton;

import com.jalbevik.acs.d2.D2Activity;
import com.jalbevik.acs.d2.opengl.view.AcsD2OpenglView;

public class DrawManager {
    private static DrawManager instance = new DrawManager();
    public static DrawManager getInstance() { return instance; }
    private DrawManager() { }
    private DrawWindow drawWindow = null;
    /**
     * The button's x is x0 minus dx and its y is y1 plus dy; for x0=300, dx=50, y1=100, dy=30 it
     * lands at (250, 130).
     */
    public void show(D2Activity activity, int x0, int dx, int y1, int dy) {
        hide();
        offsetX = dx;
        offsetY = dy;
        drawWindow = new DrawWindow(activity, x0 - offsetX, y1 + offsetY);
        drawWindow.show();
    }
    protected int offsetX = 0;
    protected int offsetY = 0;
    public void hide() {
        if (drawWindow != null) {
            drawWindow.removeImmediately();
            drawWindow = null;
        }
    }
    /**
     * Position and size are read from the live window on each call; null means no window is shown.
     */
    public Bounds getBounds() {
        if (drawWindow == null) {
            return null;
        }
        float cx = drawWindow.getPosX();
        float cy = drawWindow.getPosY();
        float cw = drawWindow.getMyWidth();
        float ch = drawWindow.getMyHeight();
        return new Bounds(cx, cy, cw, ch);
    }
    /**
     * This is true only while the button is on. onTouchEvent turns it on at ACTION_DOWN and off at
     * ACTION_UP or ACTION_CANCEL, so in practice it means a brush drag is in progress.
     */
    public boolean isDrawing() {
        if (drawWindow == null) {
            return false;
        }
        return drawWindow.isOn();
    }
    public class DrawWindow extends FloatingToggleButton {
        private AcsD2OpenglView glView = null;
        public DrawWindow(D2Activity activity, int x0, int y1) {
            super(activity, x0, y1, R.drawable.brush_disabled, R.drawable.brush_enabled, "画笔", DrawConstants.BLACK_OPAQUE);
            this.switchEnabled = true;
            if (activity == null) {
                return;
            }
            glView = activity.getGlView();
        }
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Masking drops the pointer index bits, so second-finger events come out as pointer
            // actions that no case here handles.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    turnOn();
                    SelectionHighlight.getInstance().setSelected(true);
                    FlatRoomLayout.getInstance().setPendingNode(null);
                    FlatRoomLayout.getInstance().setHoverPoint(null);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    float px = event.getRawX();
                    float py = event.getRawY();
                    glView.selectAtPoint(px, py);
                    glView.requestRender();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    float px = event.getRawX();
                    float py = event.getRawY();
                    // The release point goes to handleTouchAt before the button turns off, so the
                    // view acts on the final finger position while isDrawing still reports true.
                    glView.handleTouchAt(px, py);
                    glView.requestRender();
                    turnOff();
                    SelectionHighlight.getInstance().setSelected(false);
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    turnOff();
                    SelectionHighlight.getInstance().setSelected(false);
                    break;
                }
            }
            // Returning true for every action keeps this view receiving the rest of the gesture
            // after ACTION_DOWN.
            return true;
        }
    }
}
