/*
 * Controls the bottom menu of the 3D screen: four items, each bound to a button view, a pair of
 * icons and a page address. Touching an inactive item loads its page in the shared web view. On
 * touch-down, selection resets every item and activates the touched one, so at most one item stays
 * active. menuVisible records whether that selection was allowed, and it decides whether touches
 * reach the activity's gesture detector and whether selectItem closes the left panel. init must
 * run first; before that the bar size getters return 0 and items is empty.
 */
package app.overlay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalbevik.acs.R;
import com.jalbevik.acs.d3.D3Activity;

import java.util.HashMap;
import java.util.Map;

import app.acs.webview.AcsD3WebView;
import app.account.LoginManager;
import app.floorplan.DrawConstants;
import app.floorplan.OwnerType;
import app.util.DeviceInfo;
import app.error.ErrorReporter;

/**
 * 底部菜单项的控制器
 */
@SuppressLint({"HandlerLeak", "UseSparseArrays", "NewApi", "ClickableViewAccessibility"})
public class MenuController 
{
    private static MenuController instance = new MenuController();
    private D3Activity activity = null;

    private boolean menuVisible = true;
    // Keyed by each item's button view id; init clears and refills it, so a second init replaces
    // all items.
    private Map<Integer, MenuItem2> items = new HashMap<>();
    private CatalogMenuItem catalogItem = null;
    private DesignMenuItem designItem = null;
    private HelpMenuItem helpItem = null;
    private UserMenuItem userItem = null;

    private int itemWidth = 70;
    private int itemHeight = 80;

    // Built with the no-argument constructor, so it is bound to the looper of the thread that
    // first loads this class; postRefresh uses it to run refreshItems there later.
    private Handler handler = new Handler()	
    {
        @Override
        public void handleMessage(Message msg) 
        {
        	try{
            	if( msg.what == 1 ){
            		refreshItems();
            	}
        	}catch(Exception e){
				ErrorReporter.getInstance().report(e);
			}
        }	
    };	

    private MenuController()
    {
    	itemWidth = DeviceInfo.getInstance().scaleDimen(itemWidth);
    	itemHeight = DeviceInfo.getInstance().scaleDimen(itemHeight);
    }
    
    public static MenuController getInstance()
    {
        return instance;
    }
    
    // Reports the bar's current measured height, which is also 0 before the bar has been laid out.
    public int getBarHeight()
    {
    	if( activity == null ){ return 0; }
    	
    	LinearLayout bar = (LinearLayout)activity.findViewById(R.id.bottom_menu_bar);
    	if( bar == null ){ return 0; }

		return bar.getHeight();
    }

	public int getBarWidth()
	{
		if( activity == null ){ return 0; }

		LinearLayout bar = (LinearLayout)activity.findViewById(R.id.bottom_menu_bar);
		if( bar == null ){ return 0; }

		return bar.getWidth();
	}

    public void init(D3Activity activity)
    {
    	this.activity = activity;
    	
    	items.clear();

        designItem = new DesignMenuItem(activity);
        items.put(designItem.getId(),designItem);

        catalogItem = new CatalogMenuItem(activity);
        items.put(catalogItem.getId(),catalogItem);

        helpItem = new HelpMenuItem(activity);
        items.put( helpItem.getId(),helpItem);

		userItem = new UserMenuItem(activity);
		items.put(userItem.getId(),userItem);
    }
    
    // Queues message 1 rather than calling refreshItems directly, so callers on other threads hand
    // the work to the handler's thread.
    public void postRefresh()
    {
        Message message = new Message(); 
        message.what = 1;
        handler.sendMessage(message);
    }

    // Selection runs first so menuVisible is current when deciding whether to close the left
    // panel.
    public void selectItem(MenuItem2 item)
    {
    	if( item == null ){ return; }

        onItemSelected(item);
        
        if( menuVisible )
        {
        	activity.closeLeftPanel();
        }
    }

    public void selectDesign()
    {
        selectItem(designItem);
    }

    public void selectCatalog()
    {
        selectItem(catalogItem);
    }

    public void selectUser()
    {
        selectItem(userItem);
    }
    
    private boolean hasActiveItem()
    {
    	for( MenuItem2 item : items.values() )
    	{
    		if( item.isActive() ){ return true; }
    	}
    	return false;
    }

    // Returns false only when item is in the map and inactive while some other item is active;
    // reselecting the active item, or selecting with nothing active, returns true.
    private boolean isItemAllowed(MenuItem2 item)
    {
    	boolean hasActive = hasActiveItem();
    	
    	for( MenuItem2 m : items.values() )
    	{
    		if( m.equals(item) && !m.isActive() && hasActive )
    		{
    			return false;
    		}
    	}
    	return true;
    }

    private void onItemSelected(MenuItem2 item)
    {
    	if( item == null ){ return; }

        // Computed before refreshItems clears every active flag, because the check needs the
        // previous state.
        menuVisible = isItemAllowed(item);
        
        refreshItems();
        
        // Activated after all items are cleared, so only this item can be active afterwards.
        item.activate();
    }

    // Closes the web page, then returns every item to its normal icon and color and clears its
    // active flag.
    public void refreshItems()
    {
        AcsD3WebView.getInstance().closePage();

    	for( MenuItem2 item : items.values() )
    	{
    		item.deactivate();
    	}
    }

    // Wraps one menu button: swaps its top icon and text color between normal and active states
    // and handles its own touches.
    public class MenuItem2 implements View.OnTouchListener
    {
    	protected int id;
    	protected Button button = null;
    	protected Drawable normalIcon = null;
    	protected Drawable activeIcon = null;
    	protected Activity activity = null;
    	protected boolean active = false;

    	protected String url = null;

    	/**
    	 * id is the button's view id and also its key in items. A null activity stops the
    	 * constructor early with button left null, which turns activate and deactivate into
    	 * no-ops.
    	 */
    	public MenuItem2(Activity activity, int resId, int iconNormalResId, int iconActiveResId)
    	{
    		try{
				id = resId;
				this.activity = activity;

				if (this.activity == null) {
					return;
				}

				button = (Button) activity.findViewById(resId);

				normalIcon = activity.getDrawable(iconNormalResId);
				if (normalIcon != null) {
					// Icons are drawn at 70% of their minimum size, e.g. 100 by 100 becomes 70 by
					// 70.
					normalIcon.setBounds(0, 0, (int)(0.7f * normalIcon.getMinimumWidth()), (int)(0.7f * normalIcon.getMinimumHeight()));
					button.setCompoundDrawables(null, normalIcon, null, null);
				}

				activeIcon = activity.getDrawable(iconActiveResId);
				if (activeIcon != null) {
					activeIcon.setBounds(0, 0, (int)(0.7f * activeIcon.getMinimumWidth()), (int)(0.7f * activeIcon.getMinimumHeight()));
				}
				
				button.setOnTouchListener(this);
    		}catch(Exception e){
				ErrorReporter.getInstance().report(e);
			}
    	}
    	
    	public int getId()
    	{
    		return id;
    	}

    	public boolean isActive()
    	{
    		return active;
    	}

    	/**
    	 * Checked on touch-down before an inactive item opens; the base always allows it, and
    	 * UserMenuItem overrides it to choose its page first.
    	 */
    	public boolean canOpen()
    	{
    		return true;
    	}
    	
    	public void activate()
    	{
    		if( button == null ){ return; }
    		
    		active = true;
    		
    		button.setCompoundDrawables(null, activeIcon, null, null);
    		button.setTextColor(DrawConstants.GOLD);
    	}
    	
    	public void deactivate()
    	{
    		if( button == null ){ return; }

    		active = false;
    		
    		button.setCompoundDrawables(null, normalIcon, null, null);
    		button.setTextColor(DrawConstants.WHITE_OPAQUE);
    	}

        private void dispatchSelect(MotionEvent ev)
        {
        	if( ev == null ){ return; }
        	// Only touch-down selects, so one press selects once despite the move and up events
        	// that follow.
        	if( ev.getAction() != MotionEvent.ACTION_DOWN ){ return; }
        	
			onItemSelected(this);
        }

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			try{
				D3Activity d3Activity = (D3Activity)activity;
				// Until the item is active, each event sets and loads its page, and a touch-down
				// is swallowed when canOpen refuses. Once a touch-down activates it, the following
				// events skip this block.
				if( !active )
				{
					if( (event.getAction() == MotionEvent.ACTION_DOWN) && !canOpen() ){ return true; }

					AcsD3WebView.getInstance().setPageUrlAndLoad(url);
				}

       			dispatchSelect(event);
				
				// When menuVisible is set, the event goes on to the activity's gesture detector
				// and its result is returned; otherwise, and after a reported error, the event is
				// consumed.
				if( menuVisible )
				{
					return d3Activity.getGestureDetector().onTouchEvent(event);
				}
			}catch(Exception e){
				ErrorReporter.getInstance().report(e);
			}
			return true;
		}
    }

    // Each subclass binds its button id, its normal and active icons, and its page address.
    public class DesignMenuItem extends MenuItem2
    {
    	public DesignMenuItem(D3Activity activity)
    	{
    		super(activity,R.id.menu2_item_design,R.drawable.footer_icon_design,R.drawable.footer_icon_design_active);
            url = "https://m.shop.example/p/html/design/sale_design_list.html";
     	}
    }

    public class CatalogMenuItem extends MenuItem2
    {
    	public CatalogMenuItem(D3Activity activity)
    	{
    		super(activity,R.id.menu2_item_catalog, R.drawable.footer_icon_search,R.drawable.footer_icon_search_active);

            url = "https://m.shop.example/p/html/product/sale_product_catalog.html";
     	}
    }

    public class HelpMenuItem extends MenuItem2
    {
    	public HelpMenuItem(D3Activity activity)
    	{
    		super(activity,R.id.menu2_item_help, R.drawable.footer_icon_help,R.drawable.footer_icon_help_active);
            url = "https://m.shop.example/p/html/common/help/help_model_operation.html";
     	}
    }

    public class UserMenuItem extends MenuItem2
    {
    	public UserMenuItem(D3Activity activity)
    	{
    		super(activity,R.id.menu2_item_user,R.drawable.footer_icon_user,R.drawable.footer_icon_user_active);
            url = "https://m.shop.example/p/html/my/common/user_login.html";
 		}

    	/**
    	 * Picks the page from the logged-in user type each time the item is about to open.
    	 * Personal and company users get their own pages, and any other type gets the page set in
    	 * the constructor. Opening is always allowed.
    	 */
    	@Override
    	public boolean canOpen()
    	{
            OwnerType type = LoginManager.getInstance().getUserType();
            if (type== OwnerType.PERSONAL) {
                    url = "https://m.shop.example/p/html/my/personal/buyer/buyer_design_list.html";
            } else if (type== OwnerType.COMPANY) {
					url = "https://m.shop.example/p/html/my/company/product/seller/product_seller_store.html";
            } else {
					url = "https://m.shop.example/p/html/my/common/user_login.html";
            }
            return true;
    	}
    }
}
