package app.panel;

import app.dialog.TogglePanel;

/**
 * Shows the 2D menu panel (menu_panel, overlay4 MenuManager). The layout names no items, so nothing
 * is bound.
 */
public class PanelManager {

	private static PanelManager instance = new PanelManager();

	private PanelManager() {
	}

	public static PanelManager getInstance() {
		return instance;
	}

	public void bind(TogglePanel panel) {
		// moveTo has usually shown it already
		if (panel == null || panel.isShowing()) {
			return;
		}
		panel.show();
	}
}
