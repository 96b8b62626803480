/*
 * Shows one floating menu button; clicking it inflates the menu panel, opens it just below the
 * button and hands it to PanelManager. The panel's dismiss listener turns the button back off, so
 * the button stays on while the panel is open. Errors from the click and the dismiss are reported
 * to ErrorReporter.
 */
package app.overlay4;

import com.jalbevik.acs.R;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.jalbevik.acs.d2.D2Activity;

import app.dialog.TogglePanel;
import app.floorplan.DrawConstants;
import app.overlay2.FloatingToggleButton;
import app.panel.PanelManager;
import app.error.ErrorReporter;

public class MenuManager {
    private static MenuManager instance = new MenuManager();
    public static MenuManager getInstance() { return instance; }
    private MenuManager() { }
    private MenuPopup menu = null;
    public void show(D2Activity activity, int x0, int dx, int y1, int dy) {
        offsetX = dx;
        offsetY = dy;
        // hide only removes the old popup and does not touch the offsets, so setting them before
        // it changes nothing.
        hide();
        menu = new MenuPopup(activity, x0 + offsetX, y1 + offsetY);
        menu.show();
    }
    protected int offsetX = 0;
    protected int offsetY = 0;
    public void hide() {
        if (menu != null) {
            menu.removeImmediately();
            menu = null;
        }
    }
    public class MenuPopup extends FloatingToggleButton {
        public MenuPopup(D2Activity activity, int x0, int y1) {
            super(activity, x0, y1, R.drawable.menu_enabled, R.drawable.menu_disabled, "菜单", DrawConstants.BLACK_OPAQUE);
        }
        @Override
        public void onClick(View v) {
            try {
                super.onClick(v);
                LayoutInflater inflater = LayoutInflater.from(activity);
                View view = inflater.inflate(R.layout.menu_panel, null);
                TogglePanel window = new TogglePanel(activity, view, true);
                window.setOnDismissListener(new MenuDismissListener(this));
                // The panel is anchored at the button's horizontal centre and 10 pixels under its
                // bottom edge: posX=100, myWidth=60, posY=40, myHeight=50 gives (130, 100).
                window.showBelow(posX + myWidth / 2, posY + myHeight + 10);
                PanelManager.getInstance().bind(window);
            }
            catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
        }
        private class MenuDismissListener implements DialogInterface.OnDismissListener {
            private MenuPopup owner;
            public MenuDismissListener(MenuPopup owner) {
                this.owner = owner;
            }
            public void onDismiss(DialogInterface dialog) {
                try {
                    if (owner == null) {
                        return;
                    }
                    // Turning off here rather than in onClick keeps the button on for as long as
                    // the panel stays open.
                    owner.turnOff();
                }
                catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
            }
        }
    }
}
