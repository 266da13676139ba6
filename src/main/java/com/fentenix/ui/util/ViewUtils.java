/*
 * Static helpers that hide the soft keyboard for the focused view and convert dip values to
 * pixels.
 */
package com.fentenix.ui.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;

public final class ViewUtils {
    
    /**
     * context must be an Activity or the cast throws. The call does nothing when there is no
     * focused view or no window token.
     */
    public static void hideSoftKeyboard(Context context){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = ((Activity)context).getCurrentFocus();
        if(focusedView != null){
            IBinder windowToken = focusedView.getWindowToken();
            if(imm != null && windowToken != null){
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        }
        
    }
    
    public static int dipToPx(float dip,Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		DebugLogger.log(dip + " scale:" + scale);
		// Adding 0.5 before the int cast rounds positive values: 10 dip at density 1.55 is 15.5,
		// giving 16, and 3 dip at 1.5 is 4.5, giving 5.
		return (int) (dip * scale + 0.5f); // 四舍五入，加0.5是为了更精确的四舍五入
	}
}
