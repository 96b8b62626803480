/*
 * Keeps one floating toggle button that switches the 3D view between landscape and portrait. show
 * builds a new button at the given position plus offset and displays it, and hide removes it at
 * once and drops the reference. The button starts toggled on when the view helper already reports
 * landscape. Each click passes the resulting toggle state to that helper.
 */
package app.overlay;

import android.view.View;

import com.jalbevik.acs.R;
import com.jalbevik.acs.d3.D3Activity;

import app.floorplan.DrawConstants;
import app.overlay2.FloatingToggleButton;
import app.error.ErrorReporter;
import app.screen.ViewLifecycleHelper;

/**
 * 横屏按钮的控制器
 */
public class LandscapeController 
{
    private static LandscapeController instance = new LandscapeController();

    private LandscapeButton landscapeButton = null;

    protected int offsetX = 0;
    protected int offsetY = 0;
    
    public static LandscapeController getInstance()
    {
        return instance;
    }

    private LandscapeController(){ }
    
    public void show(D3Activity activity,int positionX,int offsetX,int positionY,int offsetY)
    {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        
        landscapeButton = new LandscapeButton(activity,positionX + this.offsetX,positionY + this.offsetY);
        landscapeButton.show();
    }

    public void hide()
    {
        if( landscapeButton != null )
        {
            landscapeButton.removeImmediately();
            landscapeButton = null;
        }
    }

    public class LandscapeButton extends FloatingToggleButton
    {
    	private D3Activity d3Activity = null;
    	
        public LandscapeButton(D3Activity activity,int positionX,int positionY)
        {
            super(activity,positionX,positionY,R.drawable.panorama_landscape_selector, R.drawable.panorama_portal_selector, "横屏", DrawConstants.WHITE_OPAQUE);

            switchEnabled = true;

            this.d3Activity = activity;

            // Matches the starting toggle state to the current orientation, so the first click
            // moves it to the other state.
            if(ViewLifecycleHelper.getInstance().isLandscape() ){
            	turnOn();
            }
        }
    
        @Override
        public void onClick(View v)
        {
        	try{
            	super.onClick(v);

        		// toggledOn is read after super.onClick, so whatever state the base click handling
        		// leaves is what gets applied.
        		ViewLifecycleHelper.getInstance().setLandscape(d3Activity,toggledOn);
        	}catch(Exception e){
				ErrorReporter.getInstance().report(e);
			}
        }
    }
}
