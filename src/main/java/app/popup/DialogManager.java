package app.popup;

import app.dialog.TogglePanel;

/**
 * Shows the 3D menu panel (MenuManager). The panel's layout names no items, so nothing is bound.
 */
public class DialogManager {

	private static DialogManager instance = new DialogManager();

	private DialogManager() {
	}

	public static DialogManager getInstance() {
		return instance;
	}

	public void show(TogglePanel panel) {
		// moveTo has usually shown it already
		if (panel == null || panel.isShowing()) {
			return;
		}
		panel.show();
	}
}
