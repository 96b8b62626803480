package app.overlay4;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import app.error.ErrorReporter;
import app.floorplan.DrawConstants;
import app.geometry.UndoHistory;
import app.overlay2.FloatingToggleButton;
import app.util.DeviceInfo;

import com.jalbevik.acs.R;
import com.jalbevik.acs.d2.D2Activity;

/*
 * Undo/redo buttons.
 */
public class BottomButtons {
	// Singleton instance.
	private static BottomButtons instance = new BottomButtons();
	
	private D2Activity activity = null;
	private UndoButton undoButton = null;
	private RedoButton redoButton = null;
	
	/*
	 * Class constructor.
	 */
	private BottomButtons() {
		super();
	}
	
	/*
	 * Get singleton instance.
	 */
	public static BottomButtons getInstance() {
		return instance;
	}
	
	/*
	 * Display the buttons on the activity. 
	 */
	public void show(D2Activity activity, int imageOffset, int rightMargin, int screenHeight, int leftMargin) {
		// A null activity creates nothing and leaves any earlier buttons as they were.
		if (activity == null) {
			return;
		}
		hide();
		this.activity = activity;
		
		// Constants.
		int offsetX = DeviceInfo.getInstance().scaleDimen(10),
			offsetY = screenHeight - leftMargin;
		// Place buttons along bottom edge.
		this.undoButton = new UndoButton(activity, offsetX, offsetY);
		this.undoButton.show();
		// offsetX cancels out, so the redo button's x equals rightMargin. y = screenHeight -
		// leftMargin, e.g. 1920 - 150 = 1770.
		this.redoButton = new RedoButton(activity, rightMargin + offsetX - offsetX, offsetY);
		this.redoButton.show();
	}
	
	/*
	 * Hide buttons from the activity.
	 */
	public void hide() {
		// Reset redo button.
		if (this.redoButton != null) {
			// Fields are nulled, so a second hide() and any later setUndoActive() or
			// setRedoActive() calls do nothing.
			this.redoButton.removeImmediately();
			this.redoButton = null;
		}
		// Reset undo button.
		if (this.undoButton != null) {
			this.undoButton.removeImmediately();
			this.undoButton = null;
		}
	}
	
	/*
	 * Sets the redo state.
	 */
	public void setRedoActive(boolean isActive) {
		// Does nothing before show() and after hide().
		if (this.redoButton == null) {
			return;
		}
		if (isActive == true) {
			this.redoButton.setActiveStyle();
		} else {
			this.redoButton.setInactiveStyle();
		}
	}
	
	/*
	 * Sets the undo state.
	 */
	public void setUndoActive(boolean isActive) {
		if (this.undoButton == null) {
			return;
		}
		if (isActive == true) {
			this.undoButton.setActiveStyle();
		} else {
			this.undoButton.setInactiveStyle();
		}
	}
	
	////////////////////////////////////////////////////
	///// Inner class: used to undo user actions ///////
	////////////////////////////////////////////////////
    public class UndoButton extends FloatingToggleButton {
    	/**
    	 * A third drawable used only by setActiveStyle(), in addition to the off and on drawables
    	 * given to the parent.
    	 */
    	private Drawable activeIcon = null;
    	
		/*
		 * Instantiate a layout item object.
		 */
		public UndoButton(D2Activity activity, int x, int y) {
			// Pass through call to compound image parent.
			super(activity, x, y, R.drawable.ic_repeal_off, R.drawable.ic_repeal_on, "撤销", DrawConstants.MID_GRAY);
			
			// Cache remaining button drawable references.
			this.activeIcon = activity.getDrawable(R.drawable.ic_repeal_active);
			// Scale the drawable bounds.
			if (this.activeIcon != null) {
				// setCompoundDrawables draws with the drawable's own bounds, so they are set here
				// to 90% of its minimum size, e.g. 100 by 80 becomes 90 by 72.
				this.activeIcon.setBounds(0, 0, (int)(this.activeIcon.getMinimumWidth()*0.9F), (int)(this.activeIcon.getMinimumHeight()*0.9F));
			}
		}
		
		/*
		 * Display button in inactive style.
		 */
		public void setInactiveStyle() {
			// Set default drawable.
			setCompoundDrawables(null, this.offDrawable, null, null);
			// Set default text color.
    		setTextColor(this.textColorClosed);
		}
		
		/*
		 * Display button in active style.
		 */
		public void setActiveStyle() {
			// Set active drawable.
			setCompoundDrawables(null, this.activeIcon, null, null);
			// Set active text color.
			setTextColor(DrawConstants.BLACK_OPAQUE);
		}
		
		/*
		 * Handle item clicks. Performs an undo.
		 */
		@Override
		public void onClick(View view) {
			try {
				// Capture click; used for visual toggle.
				super.onClick(view);
				
				// Perform user undo.
				UndoHistory.getInstance().undo();
				
				// Refresh the view.
				if (BottomButtons.this.activity == null) {
					return;
				}
				BottomButtons.this.activity.redrawWithoutGuides();
				
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}

		/*
		 * Override touch event logic.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// With nothing to undo, the touch is consumed without reaching the superclass, so
			// neither a click nor an undo happens.
			try {
				// Skip the button functionality if nothing can be undone.
				if (UndoHistory.getInstance().canUndo() == false) {
					return true;
				}
				// Invoke the onTouchEvent() for the button superclass.
				super.onTouchEvent(event);
				
				// Current action.
				int actionCode = event.getAction()&MotionEvent.ACTION_MASK;
				
				// Check the current state.
				if (actionCode == MotionEvent.ACTION_DOWN) { 				// Activate button.
		    		// Set on-touch drawable.
		    		setCompoundDrawables(null, this.onDrawable, null, null);
		    		// Set on-touch text color.
		    		setTextColor(super.textColorOpen);
					
				} else if (actionCode == MotionEvent.ACTION_UP) { 		// Clear button.
		    		// Set off-touch drawable.
		    		setCompoundDrawables(null, this.offDrawable, null, null);
		    		// Set off-touch text color.
		    		setTextColor(super.textColorClosed);
		    		
				} else {
					// Only DOWN and UP change the style. Other actions, such as moves, have
					// already gone to super and keep the current style.
					return true;
				}
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
			// Touches are always reported as consumed, including after a caught exception.
			return true;
		}
	}
    
	////////////////////////////////////////////////////
	///// Inner class: used to redo user actions ///////
	////////////////////////////////////////////////////
    public class RedoButton extends FloatingToggleButton {
    	private Drawable activeIcon = null;
    	
		/*
		 * Instantiate a layout item object.
		 */
		public RedoButton(D2Activity activity, int x, int y) {
			// Pass through call to compound image parent.
			super(activity, x, y, R.drawable.ic_redo_off, R.drawable.ic_redo_on, "重做", DrawConstants.MID_GRAY);
			
			// Cache remaining button drawable references.
			this.activeIcon = activity.getDrawable(R.drawable.ic_redo_active);
			// Scale the drawable bounds.
			if (this.activeIcon != null) {
				// Bounds are set to 90% of the minimum size because setCompoundDrawables uses them
				// as given.
				this.activeIcon.setBounds(0, 0, (int)(this.activeIcon.getMinimumWidth()*0.9F), (int)(this.activeIcon.getMinimumHeight()*0.9F));
			}
		}
		
		/*
		 * Display button in inactive style.
		 */
		public void setInactiveStyle() {
			// Set default drawable.
			setCompoundDrawables(null, this.offDrawable, null, null);
			// Set default text color.
    		setTextColor(this.textColorClosed);
		}
		
		/*
		 * Display button in active style.
		 */
		public void setActiveStyle() {
			// Set active drawable.
			setCompoundDrawables(null, this.activeIcon, null, null);
			// Set active text color.
			setTextColor(DrawConstants.BLACK_OPAQUE);
		}
		
		/*
		 * Handle item clicks. Performs a redo.
		 */
		@Override
		public void onClick(View view) {
			try {
				// Capture click; used for visual toggle.
				super.onClick(view);
				
				// Perform user redo.
				UndoHistory.getInstance().redo();
				
				// Refresh the view.
				if (BottomButtons.this.activity == null) {
					return;
				}
				BottomButtons.this.activity.redrawWithoutGuides();
				
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}

		/*
		 * Override touch event logic.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			try {
				// Skip the button functionality if nothing can be redone.
				if (UndoHistory.getInstance().canRedo() == false) {
					// With nothing to redo, the touch is consumed without reaching the superclass,
					// so no redo happens.
					return true;
				}
				// Invoke the onTouchEvent() for the button superclass.
				super.onTouchEvent(event);
				
				// Current action.
				int actionCode = event.getAction()&MotionEvent.ACTION_MASK;
				
				// Check the current state.
				if (actionCode == MotionEvent.ACTION_DOWN) { 				// Activate button.
		    		// Set on-touch drawable.
		    		setCompoundDrawables(null, this.onDrawable, null, null);
		    		// Set on-touch text color.
		    		setTextColor(super.textColorOpen);
					
				} else if (actionCode == MotionEvent.ACTION_UP) { 		// Clear button.
		    		// Set off-touch drawable.
		    		setCompoundDrawables(null, this.offDrawable, null, null);
		    		// Set off-touch text color.
		    		setTextColor(super.textColorClosed);
		    		
				} else {
					return true;
				}
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
			return true;
		}
	}
}
