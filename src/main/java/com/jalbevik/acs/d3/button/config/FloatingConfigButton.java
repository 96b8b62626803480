/*
 * Base class for an image view that is added straight to the window as an overlay and nudges a
 * selected furniture item. A tap sets the step to 0.04 and vibrates, and subclasses then move the
 * target once. A long press raises the step to about 0.1 and sets dragging, so the Timer's 40 ms
 * ticks move the target again until the finger lifts. The move helpers pick a rule by the item's
 * class: free, floor, ceiling or wall. addToWindow starts the timer and both removal methods
 * cancel it.
 */
package com.jalbevik.acs.d3.button.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.jalbevik.acs.R;
import com.jalbevik.acs.common.component.AcsImageView;
import com.jalbevik.acs.common.vo.load.AcsVector2f;
import com.jalbevik.acs.d3.D3Activity;
import com.jalbevik.acs.d3.view.AcsD3OpenglView;

import java.util.Timer;
import java.util.TimerTask;

import app.camera.CameraManager;
import app.collision.BoundingVolume;
import app.collision.OrientedBox;
import app.crop.LampRegistry;
import app.crop.PlacementManager;
import app.floorplan.PlacementType;
import app.floorplan.Point3D;
import app.furniture.AbstractFurnitureNode;
import app.furniture.FloorObject;
import app.furniture.FurnitureItem;
import app.furniture.FurnitureObjectFactory;
import app.furniture.RoofObject2;
import app.furniture.WallFurniture;
import app.error.ErrorReporter;
import app.selsalio.RefreshScheduler;
import app.util.DeviceInfo;

@SuppressLint({ "NewApi", "ClickableViewAccessibility", "RtlHardcoded" })
public class FloatingConfigButton extends AcsImageView implements
		View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
	protected D3Activity activity = null;
	protected AcsD3OpenglView glView = null;
	protected FurnitureItem target = null;
	// Set by a long press and cleared on ACTION_UP; RepeatTask acts only while it is true.
	protected boolean dragging = false;
	// A cancelled Timer cannot take new tasks, so removal nulls it and addToWindow builds a new
	// one.
	protected Timer timer = null;
	protected WindowManager.LayoutParams layoutParams = null;

	protected int normalImageRes = 0;
	protected int pressedImageRes = 0;
	protected int disabledImageRes = 0;

	protected int width = DeviceInfo.getInstance().scaleDimen(90);
	protected int height = DeviceInfo.getInstance().scaleDimen(90);
	private boolean enabled = true;

	// At 0.1 per tick and one tick every 40 ms, a held button moves an item that uses moveStep
	// directly by about 2.5 units per second.
	protected float moveStep = 0.04f;

	protected class RepeatTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's own thread, not the UI thread, so onTick and everything it calls
			// run there too.
			try {
				if (!enabled) {
					return;
				}
				if (!dragging) {
					return;
				}
				vibrate();

				onTick();
			} catch (Exception ex) {
				ErrorReporter.getInstance().report(ex);
			}
		}
	}

	protected void onTick() {

	}

	// Offsets come from CameraManager for the current step; the side offset is requested with the
	// step negated.
	protected AcsVector2f getTranslateX() {
		return CameraManager.getInstance().getSideOffset(-moveStep);
	}

	protected AcsVector2f getTranslateY() {
		return CameraManager.getInstance().getForwardOffset(moveStep);
	}

	public FloatingConfigButton(Context context, int normal, int pressed,
			int disabled) {
		super(context);
		this.setImageResource(normal);
		this.setOnClickListener(this);
		this.setOnLongClickListener(this);

		this.normalImageRes = normal;
		this.pressedImageRes = pressed;
		this.disabledImageRes = disabled;

		// The context must be the D3Activity that holds the GL view, or the cast fails.
		this.activity = (D3Activity) context;
		this.glView = (AcsD3OpenglView) activity.findViewById(R.id.DetailGlView);
	}

	public void addToWindow(WindowManager wm, int x, int y, FurnitureItem target) {
		if (wm == null)
			return;
		try {
			this.target = target;
			if (timer == null) {
				timer = new Timer();
				// The task starts at once and repeats every 40 ms, but ticks do nothing until a
				// long press sets dragging.
				timer.schedule(new RepeatTask(), 0, 40);
			}
			// window参数
			layoutParams = DeviceInfo.getInstance().createOverlayParams(x, y,
					width, height);
			wm.addView(this, layoutParams);
		} catch (Exception ex) {
			ErrorReporter.getInstance().report(ex);
		}
	}

	// The arguments are used as the new position, not added to the current one.
	protected void moveFreeItem(FurnitureItem target, float x, float z) {
		if (target == null) {
			return;
		}

		AbstractFurnitureNode node = (AbstractFurnitureNode) target;
		node.setPosition(x, 0, z);
		node.saveProperty();
	}

	protected void moveFloorItem(FurnitureItem target, float x, float z) {
		if (target == null) {
			return;
		}

		FloorObject floorItem = (FloorObject) target;
		// The move is applied first and checked after. On a collision, the negated offset puts the
		// item back and nothing else runs.
		floorItem.moveXZ(x, z);
		if (floorItem.collides()) {
			floorItem.moveXZ(-x, -z);
			return;
		}

		// After a kept move the item is re-parented. It goes to the group box when one exists and
		// is not already its child. Otherwise, if the item does not fit a surface, it goes to
		// findFloorTarget's box, which may be null.
		OrientedBox groupOrientedbox = floorItem.getGroupObject();
		Point3D pos = new Point3D(floorItem.item.getCenter());
		if (groupOrientedbox != null
				&& !floorItem.hasChild(groupOrientedbox)) {
			pos.setOwner(groupOrientedbox);
			target.moveTo(pos);
		} else if (!floorItem.isFitSurface()) {
			pos.setOwner(findFloorTarget(floorItem));
			target.moveTo(pos);
		}
		floorItem.refreshAll();
	}

	// Box that the floor object this item is attached to is itself attached to
	private OrientedBox findFloorTarget(FloorObject item) {
		// Returns null when any link in the chain is missing or when the attached item is not
		// placed ON_FLOOR.
		if (item == null) {
			return null;
		}

		BoundingVolume attachedBox = item.getAttachedItem();
		if (attachedBox == null) {
			return null;
		}
		FurnitureItem attachedBoxFurniture = FurnitureObjectFactory
				.getInstance().findByName(attachedBox.getName());
		if (attachedBoxFurniture == null) {
			return null;
		}
		if (PlacementType.ON_FLOOR != attachedBoxFurniture.getFixType()) {
			return null;
		}
		FloorObject attachedBoxFloorObject = (FloorObject) attachedBoxFurniture;
		OrientedBox attachedBoxOwnerOrientedBox = attachedBoxFloorObject
				.getAttachedItem();
		return attachedBoxOwnerOrientedBox;
	}

	protected void moveCeilingItem(FurnitureItem target, float x, float z) {
		if (target == null) {
			return;
		}

		RoofObject2 roof = (RoofObject2) target;
		// The shift is tentative: one outcome of canPlace undoes it with the negated offset, and
		// the other saves it and refreshes LampRegistry for this object.
		roof.shiftXZ(x, z);
		if (PlacementManager.getInstance().canPlace(roof.item)) {
			roof.shiftXZ(-x, -z);
		} else {
			roof.saveProperty();
			LampRegistry.getInstance().refreshFor(roof);
		}
	}

	protected void moveWallItem(FurnitureItem target, float x, float z) {
		if (target == null) {
			return;
		}

		WallFurniture furniture = (WallFurniture) target;

		// Uses the same try-then-undo rule, judged by isBlockedByWalls. A kept move refreshes the
		// item and its lights and schedules a refresh.
		furniture.moveBy(x, z);
		if (furniture.isBlockedByWalls()) {
			furniture.moveBy(-x, -z);
		} else {
			furniture.refreshAll();

			LampRegistry.getInstance().refreshFor(furniture);

			RefreshScheduler.getInstance().schedule(target);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			if (!enabled) {
				return;
			}
			moveStep = 0.04f;
			vibrate();
		} catch (Exception ex) {
			ErrorReporter.getInstance().report(ex);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		dragging = true;
		moveStep = 0.099999994f;
		return true;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// While disabled, events are consumed without reaching super.onTouchEvent, so no click
			// or long press is recognised.
			if (!enabled) {
				return true;
			}
			// The superclass call is what detects clicks and long clicks for the listeners set in
			// the constructor.
			super.onTouchEvent(event);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				this.setImageDrawable(activity.getDrawable(pressedImageRes));
			}
				break;
			case MotionEvent.ACTION_UP: {
				this.setImageDrawable(activity.getDrawable(normalImageRes));
				// 停止拖动
				dragging = false;
			}
				break;
			}
		} catch (Exception ex) {
			ErrorReporter.getInstance().report(ex);
		}
		return true;
	}

	private void vibrate() {
		DeviceInfo.getInstance().vibrate(activity);
	}

	// The timer is cancelled before the null check, so ticks stop even without a window manager.
	// Removal exceptions reach the caller.
	public void removeFromWindow(WindowManager wm) {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (wm == null)
			return;

		wm.removeViewImmediate(this);
	}

	public void removeViewSafely(WindowManager wm) {
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (wm == null)
				return;
			wm.removeView(this);
			layoutParams = null;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	// Disabling also makes RepeatTask, onClick and onTouchEvent ignore the button.
	public void setEnable(boolean enableFlag) {
		this.enabled = enableFlag;
		this.setImageResource(enableFlag ? this.normalImageRes
				: this.disabledImageRes);
	}
}
