/*
 * Shows or hides a section button, looked up by the resource name "section_button" in the root
 * view passed to the constructor. The private play method does not call a player directly: it puts
 * the video list, start position and video id into a START command and posts it on the default
 * EventBus, so any PlayerEvent subscriber handles playback.
 */
package bf.cloud.android.components.mediaplayer.section;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import bf.cloud.android.components.player.PlayerCommand;
import bf.cloud.android.events.PlayerEvent;
import bf.cloud.android.models.beans.Video;
import bf.cloud.android.utils.ResUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SectionControl {

	public static interface OnSectionChangeListener{
		public void sectionChanged();
	}
	private final String TAG=SectionControl.class.getSimpleName();
	private Context mContext;
	private Button mSectionButton;
	private OnSectionChangeListener mOnSectionChangeListener;
	public SectionControl(Context context, View rootView) {
		mContext=context;
		mSectionButton=rootView.findViewById(ResUtil.getId(context, "section_button"));
	}

	/**
	 * Show the control on screen.
     */
    public void show() {
    	// VISIBLE here pairs with GONE in hide, which also frees the button's layout space.
    	mSectionButton.setVisibility(View.VISIBLE);
    }
    /**
     * Remove the controller from the screen.
     */
    public void hide() {
       	// The button comes from the root view given to the constructor.
       	mSectionButton.setVisibility(View.GONE);
    }
    
    /**
     * Posting keeps this class free of any player reference.
     */
    private void play(List<Video>videoList,long currentPosition,String videoId){
  	   PlayerCommand playerCommand = new PlayerCommand(videoList,currentPosition,videoId);
  	   playerCommand.setCommand(PlayerCommand.START);
  	   PlayerEvent playerEvent = new PlayerEvent(playerCommand);
  	   EventBus.getDefault().post(playerEvent);
     }
}
