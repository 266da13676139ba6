/*
 * Shows a popup beside an anchor view, below it or above it, whichever side has more screen room.
 * It also picks a slide animation from where the anchor sits across the screen. The constructor
 * inflates the content and records the screen size once. showAnchored measures the content against
 * that size, works out the y offset from the anchor's on-screen rectangle, and then shows the
 * window.
 */
package com.fentenix.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.fastpay.resource.ResourceHelper;

/**
 * 依附于锚点视图弹出的 PopUp
 */
public class AnchorPopupWindow extends PopupWindow {

	private Context context;
	
	/**
	 * True when the last showAnchored call placed the popup above its anchor.
	 */
	private boolean aboveAnchor;
	
	/**
	 * Screen size is read once in the constructor and reused by every showAnchored call.
	 */
	private int screenWidth;
	
	private int screenHeight;

	/**
	 * Reused buffer for getLocationOnScreen, so showing the popup does not allocate a new array.
	 */
	private final int[] location = new int[2];
	private final Rect anchorRect = new Rect();

	private boolean attached;
	
	private int yOffset;

	public AnchorPopupWindow(Context ctx, int resId) {
		super(ctx);

		this.context = ctx;

		attached = true;

		setFocusable(true);
		setTouchable(true);
		// With the background drawable set below, a touch outside the window dismisses it.
		setOutsideTouchable(true);
		
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		
		setContentView(LayoutInflater.from(this.context).inflate(resId, null));
		
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void showAnchored(View anchor, int xOffset) {
		View contentView;
		final int[] location = this.location;

		if ((contentView = this.getContentView()) == null) {
			throw new IllegalStateException("You need to set the content view using the setContentView method");
		}

		anchor.getLocationOnScreen(location);
			
		this.anchorRect.set(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		
		DebugLogger.log("mRect:"+this.anchorRect.left+"-"+this.anchorRect.top+"-"+this.anchorRect.right+"-"+this.anchorRect.bottom);

		ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(lp);

		// The content is measured at full screen width, and at most the screen height, so its
		// height is known before the y position is chosen.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(this.screenWidth,
				View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(this.screenHeight,
				View.MeasureSpec.AT_MOST);

		contentView.measure(widthSpec, heightSpec);
		int contentHeight = contentView.getMeasuredHeight();
		
		// Picks the side with more room. With anchor top 1500 and bottom 1600 on a screen 1920
		// high, 1500 > 320, so the popup opens above.
		this.aboveAnchor = this.anchorRect.top > this.screenHeight - this.anchorRect.bottom;
		
		// Above, the popup's top sits contentHeight over the anchor's top, for example 1500 - 400
		// = 1100. Below, the popup starts at the anchor's bottom.
		this.yOffset = this.aboveAnchor ? this.anchorRect.top - contentHeight : this.anchorRect.bottom;

		if(this.aboveAnchor){
			this.setAnimationStyle(getResourceId(this.context,4, this.screenWidth, this.anchorRect.centerX()));
		}else{
			this.setAnimationStyle(getResourceId(this.context,5, this.screenWidth, this.anchorRect.centerX()));
		}

		int gravity;
		// When the anchor's left edge is past the screen centre, RIGHT gravity makes xOffset count
		// from the right edge of the screen.
		if(this.screenWidth/2 < this.anchorRect.left){
			gravity = Gravity.TOP | Gravity.RIGHT;
		}else {
			gravity = Gravity.TOP | Gravity.LEFT;
		}

		this.showAtLocation(anchor, gravity, xOffset, this.yOffset);
		
		
	}
	
	/**
	 * Type 4 is used when opening above and type 5 when opening below. An anchor centre in the
	 * left quarter of the width picks a left style, one in the right quarter picks a right style,
	 * and anything else picks a centre style. On a screen 1080 wide, a centre of 200 gives left
	 * and 900 gives right.
	 */
	private int getResourceId(Context ctx,int type, int width, int centerx) {
		String resourceId = null;
		
		if (centerx <= width / 4) {
			if (type == 4) {
				resourceId = "Animation_PopUp_Left";
			}else if(type == 5){
				resourceId = "Animation_PopDown_Left";
			}
		} else if ((centerx >= 3 * width / 4)) {
			if (type == 4) {
				resourceId = "Animation_PopUp_Right";
			}else if(type == 5){
				resourceId = "Animation_PopDown_Right";
			}
		} else {
			if (type == 4) {
				resourceId = "Animation_PopUp_Center";
			}else if(type == 5){
				resourceId = "Animation_PopDown_Center";
			}
		}
		return ResourceHelper.getStyleId(ctx, resourceId);
	}

}
