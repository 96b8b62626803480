/*
 * Keeps one search overlay for the 3D view: show places a floating search button and builds a
 * search panel at a scroll-dependent position, and hide tears both down. Clicking the button
 * switches between activate, which fills the type list, queries matching objects and adds the
 * panel's three windows, and deactivate, which detaches them and clears the selection. The panel
 * gathers furniture, wall, floor, roof and ceiling objects that match a primary and an optional
 * secondary term into a row of icons. A press highlights one icon and selects its box, and a
 * double tap asks the GL view to select it. The search text is kept in the field as "primary +
 * secondary" and parsed back by SearchTerms, so the field text is the state that carries from one
 * query to the next.
 */
package app.overlay;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.ceiling.CeilingTemplate;
import app.ceiling.MainFloorContainer;
import app.ceiling.ModelObject;
import app.ceiling.RoofGroup;
import app.ceiling.ShadowFloor;
import app.ceiling.Wall;
import app.collision.OrientedBox;
import app.crop.AttachableRegistry;
import app.crop.PictureItem;
import app.crop.WallFinder;
import app.crop.WealthBox;
import app.dialog.ImmersiveDialogBuilder;
import app.error.ErrorReporter;
import app.floorplan.DrawConstants;
import app.floorplan.OpeningType;
import app.furniture.FurnitureItem;
import app.furniture.FurnitureObjectFactory;
import app.overlay2.FloatingToggleButton;
import app.overlay2.MainOverlayActivity;
import app.overlay2.PressImageView;
import app.util.DeviceInfo;
import app.util.StringUtils2;

import com.jalbevik.acs.common.component.AcsImageView;
import com.jalbevik.acs.d3.D3Activity;
import com.jalbevik.acs.R;
import com.jalbevik.acs.d3.view.AcsD3OpenglView;

import java.util.ArrayList;
import java.util.List;

/**
 * Eager singleton whose state lives in instance fields. show must run first, because activate,
 * onScroll and setSelectedObject use the activity or panel it sets.
 */
public class OverlayManager {
	private static OverlayManager instance = new OverlayManager();
	private D3Activity activity = null;
	private SearchButton searchButton = null;
	private SearchPanel panel = null;
	/**
	 * True between activate and deactivate or hide; removeObject and onPause do nothing while it
	 * is false.
	 */
	private boolean active = false;
	private int offsetX = 0;
	private int offsetY = 0;
	/**
	 * Copied from FloatingToggleButton.defaultHeight in show, so the button sits one button height
	 * above the panel's reference y.
	 */
	private int panelHeight = 0;

	private OverlayManager() {
	}

	// returns the position of str in list, or 0 when absent
	private int findItemIndex(List<String> list, String str) {
		// A null key, as left when SearchTerms parses a lone "+" or null text, falls back to index
		// 0, the default entry that loadTypeList puts first.
		if (str == null)
			return 0;
		String item;
		int count = list.size();
		for (int i = 0; i < count; i++) {
			item = list.get(i);
			if (str.equals(item)) {
				return i;
			}
		}
		return 0;
	}

	public static OverlayManager getInstance() {
		return instance;
	}

	/**
	 * Converts a screen y into the panel's coordinates; for example y = 900 with offsetY = 100
	 * gives 800.
	 */
	private int toLocalY(int y) {
		int newY;
		newY = y - offsetY;
		return newY;
	}

	/**
	 * The parameters interleave position and offset: the button's x adds offsetX but the panel's x
	 * does not, and both y values subtract offsetY. Example: x = 50, offsetX = 20, y = 900,
	 * offsetY = 100 and defaultHeight = 80 put the button at (70, 720) and give the panel a local
	 * y of 800. The panel is only built here; its views reach the window later, through activate.
	 */
	public void show(D3Activity activity, int x, int offsetX, int y, int offsetY) {
		this.activity = activity;
		// Reset before the null check, so a show with no activity still leaves the overlay
		// inactive.
		active = false;
		if (this.activity == null)
			return;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		panelHeight = FloatingToggleButton.defaultHeight;
		searchButton = new SearchButton(this.activity, offsetX + x, y - offsetY - panelHeight);
		searchButton.addToWindow();
		panel = new SearchPanel(this.activity, x, toLocalY(y));
	}

	public void hide() {
		active = false;
		if (searchButton != null) {
			// removeImmediately and removeFromWindow give up the views for good, so a later show
			// has to build new ones.
			searchButton.removeImmediately();
			searchButton = null;
		}
		if (panel != null) {
			panel.removeFromWindow();
			panel = null;
		}
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Both windows follow the scroll with the same offsets that show uses; show creates the button
	 * and the panel together and hide clears them together, so the check on the button also covers
	 * the panel.
	 */
	public void onScroll(int y) {
		if (searchButton == null)
			return;
		searchButton.moveToY(y - offsetY - panelHeight);
		panel.updateY(toLocalY(y));
	}

	/**
	 * Loading the type list also reruns the current query, so the icon row is filled before the
	 * windows are added.
	 */
	public void activate() {
		active = true;
		if (panel == null)
			return;
		panel.loadTypeList();
		panel.addToWindow();
	}

	/**
	 * Detaches the panel's views rather than removing them for good, so activate can add the same
	 * views again. Clearing the selection also unpresses the other systems and triggers a redraw.
	 */
	public void deactivate() {
		active = false;
		if (panel != null)
			panel.detachViews();
		setSelectedObject(null);
	}

	/**
	 * Drops the icon whose box is this exact object, so a deleted object leaves the results row;
	 * ignored while inactive.
	 */
	public void removeObject(OrientedBox obb) {
		if (!active)
			return;
		if (panel == null)
			return;
		panel.removeEntry(obb);
	}

	public void clearPressed() {
		if (panel == null)
			return;
		panel.clearPressDown();
	}

	/**
	 * While active, rebuilds the group names and reruns the search held in the field.
	 */
	public void onPause() {
		if (!active)
			return;
		if (panel == null)
			return;
		panel.loadTypeList();
	}

	/**
	 * Clears every selection holder first: the GL view's static selected and pending items, walls,
	 * attachables and WealthBox presses. It then calls FloatingButtonManager.onResume. A non-null
	 * box is made visible before it is stored as the selected item, and then a redraw is
	 * requested. activity must already have been set by show.
	 */
	public void setSelectedObject(OrientedBox obb) {
		AcsD3OpenglView.selectedItem = null;
		AcsD3OpenglView.pendingObject = null;
		WallFinder.getInstance().deselectAll();
		AttachableRegistry.getInstance().deselectAll();
		WealthBox.getInstance().unpressAll();
		FloatingButtonManager.getInstance().onResume();
		if (obb != null) {
			obb.setVisible(true);
			AcsD3OpenglView.selectedItem = obb;
		}
		activity.requestGlRender();
	}

	/**
	 * The superclass click runs first; the manager's active flag then decides whether this click
	 * opens or closes the panel. Exceptions are reported instead of propagating to the view.
	 */
	public class SearchButton extends FloatingToggleButton {
		public SearchButton(D3Activity activity, int x, int y) {
			super(activity, x, y, R.drawable.dialog_search_icon, R.drawable.dialog_search_icon_on, "搜索", DrawConstants.WHITE_OPAQUE);
		}

		@Override
		public void onClick(View v) {
			try {
				super.onClick(v);
				if (OverlayManager.getInstance().isActive()) {
					OverlayManager.getInstance().deactivate();
				} else {
					OverlayManager.getInstance().activate();
				}
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}
	}

	/**
	 * Owns three overlay windows placed from baseX and baseY: the search field with the icon at
	 * its right end on one row, and the horizontally scrolling icon strip just below it. attached
	 * guards addToWindow, removeFromWindow and detachViews, so repeated calls do not add or remove
	 * the views twice.
	 */
	class SearchPanel {
		private MainOverlayActivity host = null;
		private HorizontalScrollView scrollView = null;
		private LinearLayout entryContainer = null;
		private EditText searchField = null;
		/**
		 * Choices for the dialog's spinner. loadTypeList rebuilds it, always starting with the
		 * same literal the search field starts with, so the initial field text maps to index 0.
		 */
		private List<String> typeNames = new ArrayList<String>();
		/**
		 * These params are kept after addToWindow so updateY can move each window; all three are
		 * null until the first add.
		 */
		private WindowManager.LayoutParams layoutTop = null;
		private WindowManager.LayoutParams layoutMiddle = null;
		private WindowManager.LayoutParams layoutBottom = null;
		private int fieldWidth = 0;
		private int baseX = 0;
		private int baseY = 0;
		/**
		 * Panel geometry: baseY sits scrollHeight + buttonSize, that is 250, above the reference
		 * y.
		 */
		private final int scrollHeight = 170;
		private final int scrollWidth = 600;
		private final int buttonSize = 80;
		private final int iconSize = 70;
		private final int iconGap = 9;
		@SuppressWarnings("unused")
		private final int panelOffset = scrollHeight - 5 + buttonSize / 2 - 10;
		private AcsImageView icon = null;
		private boolean attached = false;

		/**
		 * baseX is x + 132 (the fixed width of 140, less 8). Views are only created here and are
		 * added to the window later, by addToWindow. The field is not focusable, so a tap on it
		 * opens the search dialog through the shared listener, the same as a tap on the icon,
		 * instead of editing text.
		 */
		public SearchPanel(MainOverlayActivity host, int x, int y) {
			this.host = host;
			int width = 140;
			this.baseX = x + width - 8;
			this.baseY = y - scrollHeight - buttonSize;
			scrollView = new HorizontalScrollView(host);
			scrollView.setBackgroundColor(DrawConstants.LIGHT_GRAY);
			scrollView.setPadding(5, 0, 5, 0);// left top right bottom
			entryContainer = new LinearLayout(host);
			entryContainer.setLayoutParams(new LinearLayout.LayoutParams(scrollWidth, scrollHeight));
			scrollView.addView(entryContainer);
			searchField = new EditText(host);
			// This starting text equals the first entry that loadTypeList adds, so the first
			// dialog preselects that entry.
			searchField.setText("所有");
			fieldWidth = scrollWidth + 15;
			searchField.setWidth(fieldWidth);
			searchField.setFocusable(false);
			searchField.setTextSize(14);
			ClickListener listener = new ClickListener();
			searchField.setOnClickListener(listener);
			searchField.setGravity(Gravity.CENTER_HORIZONTAL);
			searchField.setPadding(0, 10, 0, -5);
			Bitmap iconBmp = BitmapFactory.decodeResource(host.getResources(), R.drawable.dialog_search_icon_bak2);
			icon = new AcsImageView(host);
			icon.setImageBitmap(iconBmp);
			icon.setOnClickListener(listener);
		}

		/**
		 * Always stores the new baseY, even while detached, so the next addToWindow places the
		 * views at the current scroll position; only attached views are moved. The offsets match
		 * addToWindow: the field and icon go at baseY, and the strip at baseY + 71.
		 */
		public void updateY(int y) {
			try {
					ViewManager manager = host.getWindowManager();
					if (manager == null)
						return;
					WindowManager.LayoutParams params;
					baseY = y - scrollHeight - buttonSize;
					if(!attached) return;
					params = layoutMiddle;
					if (params != null) {
						params.y = baseY;
						manager.updateViewLayout(icon, params);
					}
					params = layoutBottom;
					if (params != null) {
						params.y = baseY;
						manager.updateViewLayout(searchField, params);
					}
					params = layoutTop;
					if (params != null) {
						params.y = baseY + buttonSize - iconGap;
						manager.updateViewLayout(scrollView, params);
					}
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}

		/**
		 * Example with baseX = 300 and baseY = 750: the field goes at (292, 750) with size 615 by
		 * 80. The icon goes at (292 + 615 - 70 = 837, 750) with size 70 by 70, so it ends flush
		 * with the field. The strip goes at (300, 821) with size 600 by 170, overlapping the field
		 * row by iconGap.
		 */
		public void addToWindow() {
			if (host == null) {
				return;
			}
			ViewManager manager = host.getWindowManager();
			if (manager == null)
				return;
			if (attached)
				return;
			// Set before the adds, so a second call returns early.
			attached = true;
			int curX = baseX - 8;
			int curY = baseY;
			layoutBottom = DeviceInfo.getInstance().createOverlayParams(curX, curY, fieldWidth, buttonSize);
			manager.addView(searchField, layoutBottom);
			curX = curX + fieldWidth - iconSize;
			layoutMiddle = DeviceInfo.getInstance().createOverlayParams(curX, curY, iconSize, iconSize);
			manager.addView(icon, layoutMiddle);
			curX = baseX;
			curY = baseY + buttonSize - iconGap;
			layoutTop = DeviceInfo.getInstance().createOverlayParams(curX, curY, scrollWidth, scrollHeight);
			manager.addView(scrollView, layoutTop);

		}

		/**
		 * Uses removeViewImmediate and nulls each view, so this panel cannot be shown again; hide
		 * drops the panel right after.
		 */
		public void removeFromWindow() {
			if (host == null) {
				return;
			}
			WindowManager manager = host.getWindowManager();
			if (manager == null)
				return;
			if (!attached)
				return;
			attached = false;
			if (scrollView != null) {
				manager.removeViewImmediate(scrollView);
				scrollView = null;
			}
			if (searchField != null) {
				manager.removeViewImmediate(searchField);
				searchField = null;
			}
			if (icon != null) {
				manager.removeViewImmediate(icon);
				icon = null;
			}
		}

		/**
		 * Removes the views from the window but keeps them and their params, so addToWindow can
		 * add the same instances again after deactivate.
		 */
		public void detachViews() {
			if (host == null) {
				return;
			}
			ViewManager manager = host.getWindowManager();
			if (manager == null)
				return;
			if (!attached)
				return;
			attached = false;
			manager.removeView(scrollView);
			manager.removeView(searchField);
			manager.removeView(icon);
		}

		/**
		 * One instance serves both the field and the icon.
		 */
		class ClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				openSearchDialog();
			}
		}

		/**
		 * The casts hold because showEntries only ever adds PressImageView children.
		 */
		public void clearPressDown() {
			PressImageView child;
			int count = entryContainer.getChildCount();
			for (int i = 0; i < count; i++) {
				child = (PressImageView) entryContainer.getChildAt(i);
				child.setPressDown(false);
			}
		}

		/**
		 * Replaces the whole row. An entry that fails is reported and skipped, so the rest still
		 * appear. Every icon shares one listener instance.
		 */
		public void showEntries(List<ObjectEntry> objects) {
			PressImageView child;
			ObjectClickListener listener = new ObjectClickListener();
			entryContainer.removeAllViews();
			for (int i = 0; i < objects.size(); i++) {
				try {
					ObjectEntry entry = objects.get(i);
					child = new PressImageView(host, entry.getObb(), entry.getBitmap(), entry.getName());
					child.setListener(listener);
					entryContainer.addView(child);
				} catch (Exception e) {
					ErrorReporter.getInstance().report(e);
				}
			}
		}

		/**
		 * Highlights only the pressed icon, matched by reference, and then selects its box through
		 * the manager, which clears the other selections.
		 */
		public void onEntryPressed(PressImageView finger) {
			if (finger == null) {
				return;
			}
			int count = entryContainer.getChildCount();
			PressImageView child;
			for (int i = 0; i < count; i++) {
				child = (PressImageView) entryContainer.getChildAt(i);
				if (child == finger) {
					child.setPressDown(true);
				} else {
					child.setPressDown(false);
				}
			}
			OverlayManager.getInstance().setSelectedObject(finger.getObb());
		}

		/**
		 * Matches by reference and removes only the first match.
		 */
		public void removeEntry(OrientedBox obb) {
			if (obb == null) {
				return;
			}
			int count = entryContainer.getChildCount();
			for (int i = 0; i < count; i++) {
				if (obb == ((PressImageView) entryContainer.getChildAt(i)).getObb()) {
					entryContainer.removeViewAt(i);
					return;
				}
			}
		}

		/**
		 * Seeds the dialog from the field's current text: the spinner preselects the index of the
		 * primary term, and the input gets the secondary term, which may be null. On confirm, the
		 * field text is rebuilt in the same "primary + secondary" form that SearchTerms parses; a
		 * blank secondary leaves just the primary. Example: group G and input oak give the field
		 * text "G + oak", which parses back to G and oak, so reopening the dialog shows the same
		 * choice.
		 */
		private void openSearchDialog() {
			SearchTerms st = new SearchTerms(searchField.getText().toString());
			String primaryKey = st.getPrimary();
			String secondaryKey = st.getSecondary();
			View view = LayoutInflater.from(host).inflate(R.layout.search_dialog, null);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(host, android.R.layout.simple_spinner_item, typeNames.toArray(new String[0])) {
				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View view = super.getDropDownView(position, convertView, parent);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.height = 100;
					view.setLayoutParams(params);
					TextView text = (TextView) view.findViewById(android.R.id.text1);
					text.setGravity(Gravity.CENTER_VERTICAL);
					text.setPadding(20, 0, 0, 0);
					return view;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					view.setPadding(0, -10, 0, 5);
					return view;
				}
			};
			final Spinner spinner = (Spinner) view.findViewById(R.id.search_dialog_p_spinner);
			spinner.setAdapter(adapter);
			int selectedIndex = findItemIndex(typeNames, primaryKey);
			spinner.setSelection(selectedIndex);
			final EditText searchInput = (EditText) view.findViewById(R.id.search_dialog_s_input);
			searchInput.setText(secondaryKey);
			ImmersiveDialogBuilder builder = new ImmersiveDialogBuilder(host,view);
			builder.setTitle("搜索").setIcon(android.R.drawable.ic_dialog_info).setView(view).setPositiveButton("搜索", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String prime = (String)spinner.getSelectedItem();
					String secondary = searchInput.getText().toString();
					String total;
					if (!StringUtils2.getInstance().isBlank(secondary)) {
						total = prime + " + " + secondary;
					} else {
						total = prime;
					}
					searchField.setText(total);
					queryEntries(prime, secondary);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			builder.showDialog();
		}

		/**
		 * Builds the results in a fixed order, which is also the icon order: furniture first with
		 * bay windows skipped, then walls that have a model, then floor, roof and ceiling nodes
		 * that have settings. Each entry pairs the object's box with an icon bitmap and a name; a
		 * wall is passed as its own box. A null primary or secondary is passed unchanged to every
		 * finder.
		 */
		public void queryEntries(String primary, String secondary) {
			List<ObjectEntry> entries = new ArrayList<ObjectEntry>();
			List<FurnitureItem> furnitures = FurnitureObjectFactory.getInstance().findObjects(primary, secondary);
			FurnitureItem furniture;
			int count = furnitures.size();
			for (int i = 0; i < count; i++) {
				furniture = furnitures.get(i);
				if (furniture.getItemType() == OpeningType.WINDOW_BAY)
					continue;
				entries.add(new ObjectEntry(furniture.item,furniture.getBitmap(), furniture.getDescription()));
			}
			List<Wall> walls = WallFinder.getInstance().getWallsByFilter(primary, secondary);
			Wall wall;
			PictureItem item;
			count = walls.size();
			for (int i = 0; i < count; i++) {
				wall = walls.get(i);
				item = wall.getModel();
				if (item == null) {
					continue;
				}
				entries.add(new ObjectEntry(wall,item.getBitmap(), item.getName()));
			}
			MainFloorContainer container = MainFloorContainer.getInstance();
			List<ModelObject> nodes = container.filterNodes(primary, secondary);
			ModelObject node;
			OrientedBox obb;
			count = nodes.size();
			for (int i = 0; i < count; i++) {
				node = nodes.get(i);
				item = node.getSettings();
				if (item == null) {
					continue;
				}
				obb = node.getMesh();
				entries.add(new ObjectEntry(obb, item.getBitmap(), item.getName()));
			}
			RoofGroup group = RoofGroup.getInstance();
			nodes = group.filterNodes(primary, secondary);
			count = nodes.size();
			for (int i = 0; i < count; i++) {
				node = nodes.get(i);
				item = node.getSettings();
				if (item == null) {
					continue;
				}
				obb = node.getMesh();
				entries.add(new ObjectEntry(obb, item.getBitmap(), item.getName()));
			}
			CeilingTemplate template = CeilingTemplate.getInstance();
			nodes = template.filterNodes(primary, secondary);
			count = nodes.size();
			for (int i = 0; i < count; i++) {
				node = nodes.get(i);
				item = node.getSettings();
				if (item == null) {
					continue;
				}
				obb = node.getMesh();
				entries.add(new ObjectEntry(obb, item.getBitmap(), item.getName()));
			}
			showEntries(entries);
		}

		/**
		 * Rebuilds typeNames from the default entry plus each floor node's non-null group name, in
		 * node order and without removing duplicates; every node is cast to ShadowFloor. It then
		 * reruns the search held in the field, so callers also get a fresh icon row.
		 */
		public void loadTypeList() {
			typeNames.clear();
			typeNames.add("所有");
			MainFloorContainer container = MainFloorContainer.getInstance();
			List<ModelObject> nodes = container.getNodes();
			ModelObject node;
			ShadowFloor floor;
			String groupName;
			int count = nodes.size();
			for (int i = 0; i < count; i++) {
				node = nodes.get(i);
				floor = (ShadowFloor) node;
				groupName = floor.getGroupName();
				if (groupName == null) {
					continue;
				}
				typeNames.add(groupName);
			}
			SearchTerms st = new SearchTerms(searchField.getText().toString());
			String primary = st.getPrimary();
			String secondary = st.getSecondary();
			queryEntries(primary, secondary);
		}
	}

	/**
	 * Plain holder that pairs the box to select with the icon bitmap and the label shown for it.
	 */
	class ObjectEntry {
		private OrientedBox obb;
		private Bitmap bitmap;
		private String name;

		public ObjectEntry(OrientedBox obb, Bitmap bitmap, String name) {
			this.obb = obb;
			this.bitmap = bitmap;
			this.name = name;
		}

		public OrientedBox getObb() {
			return obb;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public String getName() {
			return name;
		}
	}

	// splits "first + second"; getPrimary() returns the first part, getSecondary() the second
	class SearchTerms {
		private String primary = null;
		private String secondary = null;

		/**
		 * Splits on every "+" and trims each part; any third part is ignored. Examples: "G + oak"
		 * gives G and oak, "G" gives G and null, and "+" splits into no parts, so both stay null.
		 * Null input also leaves both null.
		 */
		public SearchTerms(String str) {
			if (str == null) {
				return;
			}
			String[] keys = str.split("\\+");
			if (keys.length == 1) {
				primary = keys[0].trim();
			} else if (keys.length > 1) {
				primary = keys[0].trim();
				secondary = keys[1].trim();
			}
		}

		public String getSecondary() {
			return secondary;
		}

		public String getPrimary() {
			return primary;
		}

	}

	/**
	 * Every icon in the row shares this listener. A press goes through the panel to highlight the
	 * icon and select its box. A double tap asks the GL view to select the box directly, and does
	 * nothing when there is no GL view.
	 */
	class ObjectClickListener implements PressImageView.PressListener {
		@Override
		public void onPress(PressImageView finger) {
			if (finger == null) {
				return;
			}
			if (panel != null) {
				panel.onEntryPressed(finger);
			}
		}

		@Override
		public void onDoubleTap(PressImageView finger) {
			if (finger == null)
				return;
			AcsD3OpenglView view = activity.getGlView();
			if (view == null) {
				return;
			}
			view.selectItem(finger.getObb());
		}

	}
}
