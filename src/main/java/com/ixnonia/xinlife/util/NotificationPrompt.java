/*
 * Activity that shows the offline_item_activities layout in a window that blurs whatever lies
 * behind it, then sets a width on the window's layout attributes from the default display.
 */
package com.ixnonia.xinlife.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.ixnonia.bingo.R;

public class NotificationPrompt extends Activity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_item_activities);
        // Passing FLAG_BLUR_BEHIND as both value and mask turns on that one bit and leaves the
        // other window flags as they were.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,   
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND); 
        Display mDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams mLayoutParams = getWindow().getAttributes();
        // Sets width to 80% of the default display width, and the cast drops any fraction.
        mLayoutParams.width = (int) (mDisplay.getWidth() * 0.8);
    }
}
