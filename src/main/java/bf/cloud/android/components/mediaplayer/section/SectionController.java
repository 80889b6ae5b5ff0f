/*
 * A Controller view group that catches every touch inside it, keeps the attached MediaController
 * shown while a touch goes on, and passes the event to its first child. It slides in and out
 * horizontally by its own width. setMediaController must be called before any touch arrives, since
 * onTouchEvent uses that reference without a null check.
 */
package bf.cloud.android.components.mediaplayer.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import bf.cloud.android.components.mediaplayer.Controller;
import bf.cloud.android.components.mediaplayer.MediaController;
import bf.cloud.android.modules.log.BFYLog;

public class SectionController extends Controller {
	
	private final String TAG=SectionController.class.getSimpleName();
	private MediaController mMediaController;
	
	public SectionController(Context context) {
		super(context);
		initSectionController();
	}
	public SectionController(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSectionController();
	}

	public SectionController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void initSectionController(){
		BFYLog.d(TAG, "initSectionController");
	}
	
	/**
	 * Returning true for every event keeps children from getting touches directly, so onTouchEvent
	 * must forward them by hand.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		BFYLog.d(TAG, "onInterceptTouchEvent");
		return true;//return true for get event by onTouchEvent
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		BFYLog.d(TAG, "onTouchEvent");
		// ACTION_UP calls show() with its default, while down, move or cancel calls show(3600000),
		// so the controller stays up as long as the finger rests on the screen.
		if(event.getAction()==MotionEvent.ACTION_UP){
			BFYLog.d(TAG, "onInterceptTouchEvent,ACTION_UP");
			mMediaController.show();
		}else{
			mMediaController.show(3600000);
		}
		int count=getChildCount();
		// Only the first child receives the forwarded event; any later children never get it.
		if(count>0)
			getChildAt(0).onTouchEvent(event);
		return true; //return true to consume all touch events
	}
		
	
	@Override
	protected Animation getShowAnimation(){
		// For a width of 300 px the view moves along X from -300 to +300, while Y stays at 0.
		return new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
	}
	
	@Override
	protected Animation getHideAnimation(){
		// This reverses the show animation: for a width of 300 px, X goes from +300 to -300.
		return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
	}

	@Override
	public boolean isShowing() {
		// Only visibility counts here, so INVISIBLE and GONE both return false, even while an
		// animation is running.
		if(getVisibility()==View.VISIBLE)
			return true;
		return false;
	}
	
	public void addMInfoView(View infoView){
		BFYLog.d(TAG, "addMInfoView,start,(view == null)="+(infoView==null));
		if(infoView!=null)
			BFYLog.d(TAG, "addMInfoView,(null == view.getParent())="+(null == infoView.getParent()));
		if(infoView!=null){
            ViewGroup vp = (ViewGroup) infoView.getParent();
            // addView throws if the view still has a parent, so the old parent is emptied first.
            // removeAllViewsInLayout removes every child of that parent, not just this view, and
            // does not request a layout.
            if(vp!=null){
            	vp.removeAllViewsInLayout();
            }
            addView(infoView);
            BFYLog.d(TAG, "addMInfoView,success");
		}
		BFYLog.d(TAG, "addMInfoView,end");
	}
	
	public void setMediaController(MediaController mMediaController) {
		this.mMediaController = mMediaController;
	}
	
}
