/*
 * Shows a floating strip of up to five saved furniture items over the 3D view, built from separate
 * image overlays added to the window manager. The singleton's public methods post numbered
 * messages to a main-looper Handler, which loads, clears, lays out, drags, highlights and relabels
 * the overlays on the UI thread. show must run first: it sets the activity, window manager, frame
 * overlays and the origin that drag coordinates are measured from. WealthItem forwards touches to
 * the GL view for placement and opens ItemMenu on a double tap. ItemMenu's use, delete and
 * purchase buttons act on the selected item and reset the GL view's static placement fields.
 */
package app.crop;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalbevik.acs.R;
import com.jalbevik.acs.common.component.AcsImageView;
import com.jalbevik.acs.d3.D3Activity;
import com.jalbevik.acs.d3.view.AcsD3OpenglView;

import app.acs.webview.AcsD3WebView;
import app.collision.OrientedBox;
import app.dialog.TogglePanel.PanelTouchListener;
import app.dialog.TogglePanel;
import app.error.AcsException;
import app.error.ErrorCode;
import app.floorplan.OpeningType;
import app.furniture.FurnitureItem;
import app.furniture.FurnitureObjectFactory;
import app.error.ErrorReporter;
import app.overlay.FurnitureButton;
import app.overlay2.FloatingToggleButton;
import app.util.BitmapUtil;
import app.util.DeviceInfo;
import app.util.GeometryHelper;

import java.util.ArrayList;
import java.util.List;

// 财富柜悬浮层

@SuppressLint({"RtlHardcoded", "ClickableViewAccessibility", "InflateParams"})
public class WealthBox {

    // Unscaled base dimensions; initSizes rewrites these static fields in place with device-scaled
    // values, so they hold scaled sizes from then on.
    private static int labelSize = 18;

    // Derived in initSizes from the scaled values and used as the size of each item's image and
    // label overlays.
    private static int innerWidth          = 0;
    private static int innerHeight         = 0;
    private static int fullInnerHeight     = 0;
    // Subtracted from the raw screen x in moveX to position the strip relative to the finger.
    private static int anchorOffset        = 130;
    private static int edgeMargin          = 45;
    private static int panelWidth          = 390;
    private static int gapWidth            = 30;
    private static int itemSize            = 150;
    private static int padding             = 20;
    private static int inset               = 8;
    private static int shadowOffset        = 4;
    private static int topOffset           = 16;
    private static int itemStep            = 82;

    // Eager singleton; every caller shares the same item list, overlays and handler.
    private static WealthBox instance      = new WealthBox();
    private FurnitureButton  floatWindow   = null;
    private D3Activity       activity      = null;
    private AcsD3OpenglView  glView        = null;
    private WindowManager    windowManager = null;
    private boolean          active        = false;

    // Screen origin captured in show and subtracted from raw drag coordinates; bottomInset
    // additionally shifts only the floating button's y.
    protected int originX                  = 0;
    protected int originY                  = 0;
    protected int bottomInset              = 0;
    // Anchor of the strip's right edge; the frame overlays and items are placed to the left of it
    // by layoutAll, moveX and moveY.
    private   int posX                     = 0;
    private   int posY                     = 0;

    // Holds at most five entries; isFull guards both loadItems and addItem.
    private List <WealthItem> items = new ArrayList <>();

    private OverlayView buttonLeft   = null;

    private OverlayView buttonMiddle = null;

    private OverlayView buttonRight  = null;

    // Set once initSizes has scaled the static dimensions, so a later show cannot scale them a
    // second time and compound the factor.
    private boolean ready = false;

    // Runs every overlay change on the main looper no matter which thread posts. Codes 0 and 5
    // break out of the switch to call layoutAll; every other code returns directly. A runtime
    // exception, for example from layoutAll before show has created the frame views, is caught and
    // reported.
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler (Looper.getMainLooper ( )) {
        @Override
        public void handleMessage (Message msg) {
            try {
                switch (msg.what) {
                    case 0:                                  // 加载物品
                        loadItems ( );
                        break;
                    case 10:                                 // 拖动X
                        moveX ((int) msg.obj);
                        return;
                    case 11:                                 // 拖动Y
                        moveY ((int) msg.obj);
                        return;
                    case 1:                                  // 关闭财富柜
                        hideAll ( );
                        return;
                    case 8:                                  // 删除所有
                        hideAll ( );
                        items.clear ( );
                        return;
                    case 5:                                  // 显示财富柜
                        floatWindow.openFurniture ( );
                        detachItems ( );
                        break;
                    case 7:                                  // 按下其中一个
                        pressOnly ((WealthItem) msg.obj);
                        return;
                    case 9:                                  // 更新标签
                        applyLabel ((LabelUpdate) msg.obj);
                        return;
                    default:
                        return;
                }
                layoutAll ( );
            } catch (Exception error) {
                ErrorReporter.getInstance ( ).report (error);
            }
            return;
        }
    };

    // Private so getInstance is the only way to reach the shared instance.
    private WealthBox ( ) {
    }

    // Detaches the frame and item overlays with removeView but keeps their bitmaps and the item
    // list, so a later layoutAll can attach them again.
    private void hideAll ( ) {
        active = false;
        if (null != floatWindow) {
            floatWindow.closeFurniture ( );
        }
        if (null != buttonLeft) {
            buttonLeft.detachView ( );
        }
        if (null != buttonMiddle) {
            buttonMiddle.detachView ( );
        }
        if (null != buttonRight) {
            buttonRight.detachView ( );
        }
        for (WealthItem item : items) {
            item.detachView ( );
        }
    }

    // 取消全部悬浮绑定
    private void detachItems ( ) {
        // attachView returns early for an overlay that is already attached, so items are detached
        // here first so that a following layoutAll places each one at its new slot.
        for (WealthItem item : items) {
            item.detachView ( );
        }
    }

    // 拖动X轴
    private void sendDragX (int posX) {
        Message message = new Message ( );
        message.what    = 10;
        message.obj     = posX;
        handler.sendMessage (message);
    }

    // 拖动Y轴
    private void sendDragY (int posY) {
        Message message = new Message ( );
        message.what    = 11;
        message.obj     = posY;
        handler.sendMessage (message);
    }

    // Gives the pressed look to the item equal to selected and clears it on all others;
    // setPressDown ignores items whose label has not been loaded or set.
    private void pressOnly (WealthItem selected) {
        for (WealthItem item : items) {
            item.setPressDown (item.equals (selected));
        }
    }

    // Runs only while the list is empty, so repeated load messages do not add duplicates. It walks
    // the factory's list for false, skipping null entries and bay windows, and stops as soon as
    // five items are held.
    private void loadItems ( ) {
        if (0 < items.size ( )) {
            return;
        }
        List <FurnitureItem> source = FurnitureObjectFactory.getInstance ( ).getByVisibility (false);
        for (FurnitureItem furniture : source) {
            if (isFull ( )) {
                return;
            }
            if (null == furniture || OpeningType.WINDOW_BAY == furniture.getItemType ( )) {
                continue;
            }
            Bitmap       copied   = BitmapUtil.getInstance ( ).copy (furniture.getBitmap ( ));
            WealthItem   item     = new WealthItem (furniture.getName ( ), furniture.getProductId ( ), copied, furniture.getDescription ( ));
            item.loadLabel ( );
            items.add (item);
        }
    }

    /* ===================== 基础设置 ===================== */

    private void initSizes (D3Activity host) {
        // Each value is scaled once; with a scale of 1, innerWidth is 150 - 2*20 = 110 and
        // innerHeight is 82 - 2*8 = 66.
        edgeMargin    = DeviceInfo.getInstance ( ).scaleDimen (edgeMargin);
        panelWidth    = DeviceInfo.getInstance ( ).scaleDimen (panelWidth);
        gapWidth      = DeviceInfo.getInstance ( ).scaleDimen (gapWidth);
        itemSize      = DeviceInfo.getInstance ( ).scaleDimen (itemSize);
        padding       = DeviceInfo.getInstance ( ).scaleDimen (padding);
        inset         = DeviceInfo.getInstance ( ).scaleDimen (inset);
        itemStep      = DeviceInfo.getInstance ( ).scaleDimen (itemStep);
        labelSize     = DeviceInfo.getInstance ( ).scaleDimen (labelSize);
        innerWidth    = itemSize - padding * 2;
        innerHeight   = itemStep - inset * 2;
        fullInnerHeight = itemStep - inset * 2;
        anchorOffset  = DeviceInfo.getInstance ( ).scaleDimen (anchorOffset);
        topOffset     = DeviceInfo.getInstance ( ).scaleDimen (topOffset);
        shadowOffset  = DeviceInfo.getInstance ( ).scaleDimen (shadowOffset);
        ready         = true;
    }

    // Attaches the three frame overlays and then the items, all to the left of posX. With unscaled
    // values the frame spans posX-465 to posX; the last list item (i = 0) sits at posX - 37 - 82 =
    // posX-119, the next at posX-201, so the newest item is nearest the anchor. It also marks the
    // strip active.
    private void layoutAll ( ) {
        int baseX = posX;
        int baseY = posY;
        active    = true;
        buttonLeft.attachView (baseX - edgeMargin, baseY);
        buttonMiddle.attachView (baseX - (panelWidth + edgeMargin), baseY);
        buttonRight.attachView (baseX - (panelWidth + gapWidth + edgeMargin), baseY);
        final int count = items.size ( );
        for (int i = 0; i < count; i++) {
            WealthItem item = items.get (count - i - 1);
            item.attachView (baseX - (edgeMargin - inset) - itemStep * (i + 1), baseY + topOffset);
        }
    }

    // 拖动X
    private void moveX (int posX) {
        // The parameter shadows the field: the raw screen x minus anchorOffset becomes the new
        // anchor, and every overlay is moved with the same offsets layoutAll uses. Overlays that
        // are not attached ignore updateX.
        posX       = posX - anchorOffset;
        this.posX  = posX;
        buttonLeft.updateX (posX - edgeMargin);
        buttonMiddle.updateX (this.posX - (panelWidth + edgeMargin));
        buttonRight.updateX (this.posX - (panelWidth + gapWidth + edgeMargin));
        final int count = items.size ( );
        for (int i = 0; i < count; i++) {
            WealthItem item = items.get (count - i - 1);
            item.updateX (this.posX - (edgeMargin - inset) - itemStep * (i + 1));
        }
    }

    // 拖动Y
    private void moveY (int posY) {
        // Uses the same formula as show (screen y minus originY minus itemSize), so dragging back
        // to the starting y returns the strip to its starting height.
        posY       = posY - originY - itemSize;
        this.posY  = posY;
        buttonLeft.updateY (posY);
        buttonMiddle.updateY (this.posY);
        buttonRight.updateY (this.posY);
        final int count = items.size ( );
        for (int i = 0; i < count; i++) {
            WealthItem item = items.get (count - i - 1);
            item.updateY (this.posY + topOffset);
        }
    }

    // Looks the item up by name when the message is handled, so a label update for an item that
    // was removed in the meantime is dropped.
    private void applyLabel (LabelUpdate update) {
        if (null == update) {
            return;
        }
        WealthItem item = findItem (update.getName ( ));
        if (null == item) {
            return;
        }
        item.setLabelText (update.getText ( ));
    }

    public static WealthBox getInstance ( ) {
        return instance;
    }

    // Returns the first item whose name matches exactly, or null for a null name or no match.
    public WealthItem findItem (String name) {
        if (null == name) {
            return null;
        }
        for (WealthItem item : items) {
            if (name.equals (item.getName ( ))) {
                return item;
            }
        }
        return null;
    }

    // Five items is the capacity; loadItems stops and addItem throws at this size.
    public boolean isFull ( ) {
        return items.size ( ) >= 5;
    }

    public boolean isActive ( ) {
        return active;
    }

    // Moves the floating button immediately on the calling thread, while the strip follows later
    // through message 10 using the raw screen x.
    public void dragX (int screenX) {
        if (null == floatWindow) {
            return;
        }
        floatWindow.moveToX (screenX - originX);
        sendDragX (screenX);
    }

    // The floating button's y also subtracts bottomInset; the strip follows through message 11
    // using the raw screen y.
    public void dragY (int screenY) {
        if (null == floatWindow) {
            return;
        }
        floatWindow.moveToY (screenY - originY - bottomInset);
        sendDragY (screenY);
    }

    // Message 8 hides every overlay and then empties the list; the item bitmaps are not recycled
    // on this path.
    public void clearItems ( ) {
        Message message = new Message ( );
        message.what    = 8;
        handler.sendMessage (message);
    }

    // Packs name and text into a LabelUpdate because a Message carries only one object.
    public void updateLabel (String name, String text) {
        LabelUpdate update = new LabelUpdate (name, text);
        Message     message = new Message ( );
        message.what        = 9;
        message.obj         = update;
        handler.sendMessage (message);
    }

    // Message 1 only hides the overlays; items stay in the list for the next refresh.
    public void requestDetach ( ) {
        Message message = new Message ( );
        message.what    = 1;
        handler.sendMessage (message);
    }

    // Message 5 opens the floating button, detaches the items and lays everything out again.
    public void requestRefresh ( ) {
        Message message = new Message ( );
        message.what    = 5;
        handler.sendMessage (message);
    }

    // Message 0 fills an empty list from the factory and then lays the strip out.
    public void requestLoad ( ) {
        Message message = new Message ( );
        message.what    = 0;
        handler.sendMessage (message);
    }

    // Runs on the calling thread, not through the handler. The first item with a matching name is
    // removed, detached and its bitmap recycled; the remaining items are then detached and laid
    // out again so they close the gap. layoutAll also sets the strip active.
    public boolean removeItem (String name) {
        if (null == name) {
            return false;
        }
        boolean   removed  = false;
        WealthItem selected = null;
        for (WealthItem item : items) {
            if (name.equals (item.getName ( ))) {
                selected = item;
                break;
            }
        }
        if (null != selected) {
            items.remove (selected);
            selected.detachView ( );
            if (null != selected.getBmp ( )) {
                selected.getBmp ( ).recycle ( );
            }
            removed = true;
        }
        if (removed) {
            detachItems ( );
            layoutAll ( );
        }
        return removed;
    }

    // Same no-op rule as pressOnly: only items whose label was loaded or set change their icon.
    public void unpressAll ( ) {
        for (WealthItem item : items) {
            item.setPressDown (false);
        }
    }

    // The WealthItem constructor needs the activity set by show for its gesture detector. The item
    // is appended at the end, so layoutAll places it nearest the anchor.
    public void addItem (String name, long productId, Bitmap bmp, String text) throws AcsException {
        if (isFull ( )) {
            throw new AcsException (ErrorCode.ERROR_ACS_WEALTHBOX_IS_FULL);
        }
        WealthItem item = new WealthItem (name, productId, bmp, text);
        items.add (item);
        requestRefresh ( );
    }

    /* ================= 显示操作 ===================== */

    public void show (D3Activity host, int startX, int initialX, int startY, int initialY) {
        // initSizes is called before the null check but does not use the host. Each call creates
        // new frame overlays and a new floating button and resets the origin; nothing is attached
        // to the window until a later message 0 or 5 runs layoutAll.
        this.activity = host;
        if (!ready) {
            initSizes (this.activity);
        }
        if (null == this.activity) {
            return;
        }
        this.glView = this.activity.findViewById (R.id.DetailGlView);
        this.windowManager = this.activity.getWindowManager ( );
        this.buttonLeft    = new OverlayView (R.drawable.wealthbox, edgeMargin, itemSize);
        this.buttonMiddle  = new OverlayView (R.drawable.panel_center, panelWidth, itemSize);
        this.buttonRight   = new OverlayView (R.drawable.panel_right, gapWidth, itemSize);
        originX            = initialX;
        originY            = initialY;
        bottomInset        = FloatingToggleButton.defaultHeight;
        this.floatWindow   = new FurnitureButton (this.activity, startX - originX, startY - originY - bottomInset);
        this.floatWindow.show ( );
        posX = (startX - originX) + DeviceInfo.getInstance ( ).scaleDimen (20);
        posY = (startY - originY) - itemSize;
    }

    // Only does anything after show. Unlike hideAll it removes the views immediately and recycles
    // their bitmaps, and it empties the list; hideView skips overlays that are not attached at
    // that moment.
    public void release ( ) {
        if (null == floatWindow) {
            return;
        }
        floatWindow.removeImmediately ( );
        floatWindow = null;
        buttonLeft.hideView ( );
        buttonMiddle.hideView ( );
        buttonRight.hideView ( );
        for (WealthItem item : items) {
            item.hideView ( );
        }
        items.clear ( );
        active = false;
    }

    /* ======================== 标签同步消息 ===================== */

    class LabelUpdate {
        /**
         * Message payload carried from updateLabel to applyLabel on the main looper.
         */
        private String name;
        private String text;

        public LabelUpdate (String name, String text) {
            this.name = name;
            this.text = text;
        }

        public String getName ( ) {
            return name;
        }

        public String getText ( ) {
            return text;
        }
    }

    /* ======================== 业务操作（使用/购买/删除） ===================== */

    public static class ItemMenu {
        /**
         * Singleton that remembers the item, panel and GL view of the menu opened last; the
         * dismissed flag tells the dismiss listener whether use or purchase already handled the
         * item.
         */
        private static ItemMenu   sharedInstance = new ItemMenu ( );
        private AcsD3OpenglView   glView         = null;
        private TogglePanel       menu           = null;
        private WealthItem        selectedItem   = null;
        private ImageButton       useButton      = null;
        private Button            useLabel       = null;
        private ImageButton       deleteButton   = null;
        private Button            deleteLabel    = null;
        private ImageButton       purchaseButton = null;
        private Button            purchaseLabel  = null;
        private boolean           dismissed      = false;

        private ItemMenu ( ) {
        }

        public static ItemMenu getInstance ( ) {
            return sharedInstance;
        }

        /**
         * A null item leaves the previous state untouched; a null panel stores the item but shows
         * nothing. dismissed is reset after show so an earlier menu's choice does not carry over.
         * Each button and its text share one listener, so touching either acts the same.
         */
        public void show (AcsD3OpenglView host, TogglePanel panel, WealthItem item) {
            if (null == item) {
                return;
            }
            selectedItem = item;
            menu = panel;
            glView = host;
            if (null == menu) {
                return;
            }
            menu.setOnDismissListener (new MenuDismissListener ( ));
            menu.show ( );
            dismissed = false;
            View  view = menu.getView ( );
            if (null == view) {
                return;
            }
            useButton      = view.findViewById (R.id.id_wealth_menu_view_left_button);
            useLabel       = view.findViewById (R.id.id_wealth_menu_view_left_text);
            UseTouchListener touch = new UseTouchListener (menu, useButton, useLabel);
            useButton.setOnTouchListener (touch);
            useLabel.setOnTouchListener (touch);

            deleteButton   = view.findViewById (R.id.id_wealth_menu_view_middle_button);
            deleteLabel   = view.findViewById (R.id.id_wealth_menu_view_middle_text);
            DeleteTouchListener deleteTouch = new DeleteTouchListener (menu, deleteButton, deleteLabel);
            deleteButton.setOnTouchListener (deleteTouch);
            deleteLabel.setOnTouchListener (deleteTouch);

            purchaseButton = view.findViewById (R.id.id_wealth_menu_view_right_button);
            purchaseLabel = view.findViewById (R.id.id_wealth_menu_view_right_text);
            PurchaseTouchListener purchaseTouch = new PurchaseTouchListener (menu, purchaseButton, purchaseLabel);
            purchaseButton.setOnTouchListener (purchaseTouch);
            purchaseLabel.setOnTouchListener (purchaseTouch);
        }

        /**
         * Opens the product detail page for the selected item's product id and clears the GL
         * view's placement state.
         */
        public class PurchaseTouchListener extends PanelTouchListener {
            public PurchaseTouchListener (TogglePanel menu, ImageButton button, Button label) {
                super (menu, button, label);
            }

            /**
             * The base listener sees every event, but the action runs only on ACTION_UP. Setting
             * dismissed first keeps the dismiss listener from clearing the GL selection. Returning
             * true consumes the whole gesture.
             */
            @Override
            public boolean onTouch (View view, MotionEvent event) {
                try {
                    super.onTouch (view, event);
                    if (MotionEvent.ACTION_UP != event.getAction ( )) {
                        return true;
                    }
                    if (null == panel) {
                        return true;
                    }
                    D3Activity host = (D3Activity) panel.getHost ( );
                    if (null == host) {
                        return true;
                    }
                    if (null == selectedItem) {
                        return true;
                    }
                    dismissed = true;
                    AcsD3WebView.getInstance ( ).openProductDetail (selectedItem.getProductId ( ));
                    AcsD3OpenglView.placementActive = false;
                    AcsD3OpenglView.pendingObject   = null;
                    AcsD3OpenglView.selectedItem   = null;
                } catch (Exception error) {
                    ErrorReporter.getInstance ( ).report (error);
                }
                return true;
            }
        }

        /**
         * Deletes the selected item from the strip and destroys the furniture object with the same
         * name.
         */
        public class DeleteTouchListener extends PanelTouchListener {
            public DeleteTouchListener (TogglePanel menu, ImageButton button, Button label) {
                super (menu, button, label);
            }

            /**
             * dismissed is not set here, so when the panel closes the dismiss listener also clears
             * the GL view's selection and requests a render.
             */
            @Override
            public boolean onTouch (View view, MotionEvent event) {
                try {
                    super.onTouch (view, event);
                    if (MotionEvent.ACTION_UP != event.getAction ( )) {
                        return true;
                    }
                    if (null == selectedItem) {
                        return true;
                    }
                    WealthBox.getInstance ( ).removeItem (selectedItem.getName ( ));
                    FurnitureItem source = FurnitureObjectFactory.getInstance ( ).findByName (selectedItem.getName ( ));
                    if (null != source) {
                        source.destroy ( );
                    }
                    AcsD3OpenglView.placementActive = false;
                    AcsD3OpenglView.pendingObject   = null;
                    AcsD3OpenglView.selectedItem   = null;
                } catch (Exception error) {
                    ErrorReporter.getInstance ( ).report (error);
                }
                return true;
            }
        }

        /**
         * Starts placement of the selected item in the 3D view.
         */
        public class UseTouchListener extends PanelTouchListener {
            public UseTouchListener (TogglePanel menu, ImageButton button, Button label) {
                super (menu, button, label);
            }

            /**
             * Acts only on ACTION_UP; setting dismissed keeps the placement that select starts
             * from being cleared when the panel closes.
             */
            @Override
            public boolean onTouch (View view, MotionEvent event) {
                try {
                    super.onTouch (view, event);
                    if (MotionEvent.ACTION_UP != event.getAction ( )) {
                        return true;
                    }
                    if (null == selectedItem) {
                        return true;
                    }
                    dismissed = true;
                    selectedItem.select ( );
                } catch (Exception error) {
                    ErrorReporter.getInstance ( ).report (error);
                }
                return true;
            }
        }

        /**
         * Closing the menu without choosing use or purchase clears the GL view's selection and
         * redraws it.
         */
        public class MenuDismissListener implements DialogInterface.OnDismissListener {
            @Override
            public void onDismiss (DialogInterface dialog) {
                try {
                    if (dismissed) {
                        return;
                    }
                    if (null == glView) {
                        return;
                    }
                    glView.clearSelection ( );
                    glView.requestRender ( );
                } catch (Exception error) {
                    ErrorReporter.getInstance ( ).report (error);
                }
            }
        }
    }

    // 财富柜中的单个物品
    public class WealthItem extends OverlayView {
        /**
         * label is never null after construction; enabled stays false until loadLabel or
         * setLabelText runs, and until then setPressDown has no effect.
         */
        private String               name         = null;
        private long                 productId    = -1;
        private String               label        = null;
        private OverlayView          icon         = null;
        private boolean              pressed      = false;
        private OverlayView          labelView    = null;
        private GestureDetector      gestures     = null;
        private boolean              enabled      = false;

        /**
         * The item image is innerHeight by fullInnerHeight (66 by 66 unscaled) and fits without
         * cropping. The icon behind it is itemStep by innerWidth (82 by 110 unscaled). The first
         * label bitmap uses gray as its first color argument; loadLabel and setLabelText redraw it
         * with black.
         */
        public WealthItem (String name, long productId, Bitmap bmp, String label) {
            super (bmp, innerHeight, fullInnerHeight, ImageView.ScaleType.CENTER_INSIDE);
            gestures       = new GestureDetector (activity, new ItemGestureListener ( ));
            this.name = name;
            this.productId = productId;
            this.icon      = new OverlayView (R.drawable.wealth_item_half, itemStep, innerWidth);
            this.label     = label;
            if (null == this.label) {
                this.label = "";
            }
            Bitmap labelBitmap = GeometryHelper.getInstance ( ).createTextBitmap (this.label, Color.GRAY, 22, Color.WHITE);
            this.labelView      = new OverlayView (labelBitmap, innerHeight, labelSize);
            this.enabled       = false;
        }

        // 选择放置
        private void select ( ) {
            // Posts the highlight through message 7, then makes the furniture object with this
            // name visible and hands its box to the GL view through static fields so the next
            // touches place it. A missing object or box stops here after the highlight.
            try {
                Message preview = new Message ( );
                preview.what    = 7;
                preview.obj     = this;
                handler.sendMessage (preview);
                FurnitureItem source = FurnitureObjectFactory.getInstance ( ).findByName (name);
                if (null == source) {
                    return;
                }
                OrientedBox item = source.item;
                if (null == item) {
                    return;
                }
                item.setVisible (true);
                AcsD3OpenglView.objectSelected  = true;
                AcsD3OpenglView.placementActive = true;
                AcsD3OpenglView.pendingObject   = null;
                AcsD3OpenglView.selectedItem   = item;
            } catch (Exception error) {
                ErrorReporter.getInstance ( ).report (error);
            }
        }

        // 打开菜单
        private void openMenu ( ) {
            // Highlights this item through the handler and shows the menu right away.
            try {
                Message preview = new Message ( );
                preview.what    = 7;
                preview.obj     = this;
                handler.sendMessage (preview);
                showMenu ( );
            } catch (Exception error) {
                ErrorReporter.getInstance ( ).report (error);
            }
        }

        /**
         * Event coordinates are relative to this view, so the rectangle spans 0..width by
         * 0..height.
         */
        private boolean containsTouch (MotionEvent event) {
            int       x    = (int) event.getX ( );
            int       y    = (int) event.getY ( );
            int       w    = getWidth ( );
            int       h    = getHeight ( );
            Rect      rect = new Rect (0, 0, w, h);
            if (rect.contains (x, y)) {
                return true;
            }
            return false;
        }

        // 显示菜单
        private void showMenu ( ) {
            // A new panel is inflated each time and handed to the shared ItemMenu along with the
            // outer GL view.
            LayoutInflater inflater = LayoutInflater.from (activity);
            View   contentView = inflater.inflate (R.layout.cloth_wealth_btn_view, null);
            TogglePanel    menu = new TogglePanel (activity, contentView, true);
            ItemMenu.getInstance ( ).show (glView, menu, this);
        }

        /* ========== 覆写 ========== */

        @Override
        public void hideView ( ) {
            // Removes the icon and label with the image and recycles all three bitmaps.
            icon.hideView ( );
            labelView.hideView ( );
            super.hideView ( );
        }

        /**
         * Keeps all three bitmaps so the item can be attached again.
         */
        @Override
        public void detachView ( ) {
            icon.detachView ( );
            labelView.detachView ( );
            super.detachView ( );
        }

        /**
         * Icon at the base point, image inset by inset on both axes, label under the image. With
         * unscaled values the label starts 8 + 66 + 4 = 78 pixels below the base.
         */
        @Override
        public void attachView (int baseX, int baseY) {
            icon.attachView (baseX, baseY);
            labelView.attachView (baseX + inset, baseY + inset + fullInnerHeight + shadowOffset);
            super.attachView (baseX + inset, baseY + inset);
        }

        /**
         * Uses the same offsets as attachView so the three parts stay aligned while dragging.
         */
        @Override
        public void updateX (int baseX) {
            icon.updateX (baseX);
            labelView.updateX (baseX + inset);
            super.updateX (baseX + inset);
        }

        @Override
        public void updateY (int baseY) {
            icon.updateY (baseY);
            labelView.updateY (baseY + inset + fullInnerHeight + shadowOffset);
            super.updateY (baseY + inset);
        }

        public String getName ( ) {
            return name;
        }

        public long getProductId ( ) {
            return productId;
        }

        /**
         * Redraws the label bitmap with black and enables press highlighting; the old label bitmap
         * is recycled by setBmp.
         */
        public void loadLabel ( ) {
            if (null == label) {
                return;
            }
            if (null == labelView) {
                return;
            }
            Bitmap bmp = GeometryHelper.getInstance ( ).createTextBitmap (label, Color.BLACK, 22, Color.WHITE);
            labelView.setBmp (bmp);
            enabled = true;
        }

        /**
         * A null text becomes an empty label rather than skipping the update.
         */
        public void setLabelText (String text) {
            if (null == text) {
                text = "";
            }
            if (null == labelView) {
                return;
            }
            Bitmap bmp = GeometryHelper.getInstance ( ).createTextBitmap (text, Color.BLACK, 22, Color.WHITE);
            labelView.setBmp (bmp);
            enabled = true;
        }

        /**
         * Every event reaches the gesture detector first. Inside the item's bounds the event is
         * consumed there; once the finger leaves them, moves and the final up go to the GL view
         * with x shifted by the content layout's left margin, so a drag out of the strip carries
         * on into the 3D scene. Other actions outside are consumed without a render.
         */
        @Override
        public boolean onTouchEvent (MotionEvent event) {
            gestures.onTouchEvent (event);
            if (containsTouch (event)) {
                return true;
            }
            int action = event.getAction ( ) & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_UP:
                    AcsD3OpenglView.placementActive      = true;
                    RelativeLayout.LayoutParams params   = (RelativeLayout.LayoutParams) D3Activity.contentLayout.getLayoutParams ( );
                    float pointX = event.getRawX ( ) - params.leftMargin;
                    float pointY = event.getRawY ( );
                    glView.endTouch (pointX, pointY);
                    glView.clearSelection ( );
                    break;
                case MotionEvent.ACTION_MOVE:
                    RelativeLayout.LayoutParams moveParams = (RelativeLayout.LayoutParams) D3Activity.contentLayout.getLayoutParams ( );
                    float moveX = event.getRawX ( ) - moveParams.leftMargin;
                    float moveY = event.getRawY ( );
                    glView.onTouchMove (moveX, moveY);
                    break;
                default:
                    return true;
            }
            glView.requestRender ( );
            return true;
        }

        public void setEnable (boolean enable) {
            this.enabled = enable;
        }

        public void setName (String name) {
            this.name = name;
        }

        /**
         * Switches the icon between the full and half drawables.
         */
        public void setPressDown (boolean pressDown) {
            if (!enabled) {
                return;
            }
            this.pressed = pressDown;
            icon.setImageResource (pressDown ? R.drawable.wealth_item : R.drawable.wealth_item_half);
        }

        public void setProductId (long productId) {
            this.productId = productId;
        }

        /* ======== 手势监听 ======= */

        private class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {
            /**
             * onDown selects the item, so every touch that starts on it begins placement; a double
             * tap also opens the menu. The other callbacks consume the event and do nothing else.
             */
            @Override
            public boolean onDown (MotionEvent event) {
                select ( );
                return true;
            }

            @Override
            public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return true;
            }

            @Override
            public void onLongPress (MotionEvent event) {
            }

            @Override
            public boolean onScroll (MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
                return true;
            }

            @Override
            public void onShowPress (MotionEvent event) {
                super.onShowPress (event);
            }

            @Override
            public boolean onSingleTapUp (MotionEvent event) {
                return true;
            }

            /**
             * Reported here as well, although openMenu catches its own exceptions.
             */
            @Override
            public boolean onDoubleTap (MotionEvent e) {
                try {
                    openMenu ( );
                } catch (Exception error) {
                    ErrorReporter.getInstance ( ).report (error);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed (MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTapEvent (MotionEvent e) {
                return true;
            }
        }
    }

    // 悬浮视图
    class OverlayView extends AcsImageView {
        /**
         * anchorX and anchorY are the overlay's width and height passed to createOverlayParams.
         * attached keeps addView and removeView from running twice, and layoutParams exists only
         * while attached.
         */
        private Bitmap                bitmap       = null;
        private WindowManager.LayoutParams layoutParams = null;
        private boolean               attached     = false;
        private int                   anchorX      = 0;
        private int                   anchorY      = 0;

        // @param resId 资源ID，@param width 宽度，@param height 高度

        public OverlayView (int resId, int width, int height) {
            // Drawable-backed overlay; it holds no bitmap, so recycling it does nothing.
            super (activity);
            setImageResource (resId);
            setScaleType (ImageView.ScaleType.FIT_XY);
            anchorX = width;
            anchorY = height;
        }

        // @param bmp 位图，@param width 宽度，@param height 高度

        public OverlayView (Bitmap bmp, int width, int height) {
            // With a null bitmap the image and scale type are left unset until setBmp supplies
            // one.
            super (activity);
            bitmap = bmp;
            anchorX = width;
            anchorY = height;
            if (null == bitmap) {
                return;
            }
            setImageBitmap (bitmap);
            setScaleType (ImageView.ScaleType.FIT_XY);
        }

        // @param bmp 位图，@param width 宽度，@param height 高度，@param scale 缩放方式

        public OverlayView (Bitmap bmp, int width, int height, ScaleType scale) {
            // Same as the bitmap constructor but with the scale type chosen by the caller.
            super (activity);
            bitmap = bmp;
            anchorX = width;
            anchorY = height;
            if (null == bitmap) {
                return;
            }
            setImageBitmap (bitmap);
            setScaleType (scale);
        }

        /**
         * Removes the view synchronously and recycles its bitmap, so the overlay cannot show that
         * image again.
         */
        public void hideView ( ) {
            try {
                if (null == windowManager) {
                    return;
                }
                if (!attached) {
                    return;
                }
                attached = false;
                windowManager.removeViewImmediate (this);
                layoutParams = null;
                recycleBitmap ( );
            } catch (Exception error) {
                ErrorReporter.getInstance ( ).report (error);
            }
        }

        /**
         * Clears the field after recycling so a second call or a later setBmp does not recycle the
         * same bitmap twice.
         */
        public void recycleBitmap ( ) {
            if (null != bitmap) {
                bitmap.recycle ( );
                bitmap = null;
            }
        }

        /**
         * Asynchronous removal that keeps the bitmap so attachView can show the same overlay
         * again.
         */
        public void detachView ( ) {
            try {
                if (null == windowManager) {
                    return;
                }
                if (!attached) {
                    return;
                }
                attached = false;
                windowManager.removeView (this);
                layoutParams = null;
            } catch (Exception error) {
                ErrorReporter.getInstance ( ).report (error);
            }
        }

        /**
         * attached is set before addView; if addView throws, the error is reported and the flag
         * stays true.
         */
        public void attachView (int baseX, int baseY) {
            try {
                if (null == windowManager) {
                    return;
                }
                if (attached) {
                    return;
                }
                attached     = true;
                layoutParams = DeviceInfo.getInstance ( ).createOverlayParams (baseX, baseY, anchorX, anchorY);
                windowManager.addView (this, layoutParams);
            } catch (Exception error) {
                ErrorReporter.getInstance ( ).report (error);
            }
        }

        /**
         * Changes only the x of the stored params and reapplies them; a detached overlay ignores
         * the call.
         */
        public void updateX (int baseX) {
            try {
                if (null == windowManager) {
                    return;
                }
                if (!attached) {
                    return;
                }
                if (null == layoutParams) {
                    return;
                }
                layoutParams.x = baseX;
                windowManager.updateViewLayout (this, layoutParams);
            } catch (Exception error) {
                ErrorReporter.getInstance ( ).report (error);
            }
        }

        /**
         * Same as updateX for the y coordinate.
         */
        public void updateY (int baseY) {
            try {
                if (null == windowManager) {
                    return;
                }
                if (!attached) {
                    return;
                }
                if (null == layoutParams) {
                    return;
                }
                layoutParams.y = baseY;
                windowManager.updateViewLayout (this, layoutParams);
            } catch (Exception error) {
                ErrorReporter.getInstance ( ).report (error);
            }
        }

        public Bitmap getBmp ( ) {
            return bitmap;
        }

        /**
         * The previous bitmap is recycled before the new one is stored, so callers must not use it
         * after this call.
         */
        public void setBmp (Bitmap bmp) {
            recycleBitmap ( );
            bitmap = bmp;
            if (null == bitmap) {
                return;
            }
            setImageBitmap (bitmap);
        }
    }
}
