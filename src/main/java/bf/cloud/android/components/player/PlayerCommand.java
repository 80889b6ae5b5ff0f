/*
 * Holds a mutable player instruction: a command code from the START to ALLCOMPLETE constants, a
 * video list, a history position and a subtitle. The no-argument constructor leaves videos null,
 * history 0, the command at START (0) and the subtitle as "".
 */
package bf.cloud.android.components.player;

import bf.cloud.android.models.beans.Video;

import java.util.List;

public class PlayerCommand {
	private List<Video> mVideos = null;
	private List<String> mQstp = null;
	private long mHistory = 0;
	private int mCommand = 0;
	private String mSubTitle = "";
	/**
	 * Command codes stored in mCommand; isComplete and isAllComplete compare against COMPLETE (4)
	 * and ALLCOMPLETE (5).
	 */
	public static final int START = 0, PAUSE = 1, RESET = 2, STOP = 3, COMPLETE = 4, ALLCOMPLETE = 5;

	public PlayerCommand(List<Video> video, long history, String subTitle) {
		this.mVideos = video;
		this.mHistory = history;
		this.mSubTitle = subTitle;
	}

	public PlayerCommand() {
	}

	public void setCommand(int cmd) {
		this.mCommand = cmd;
	}

	public void setSubTitle(String subTitle) {
		this.mSubTitle = subTitle;
	}

	public List<Video> getVideos() {
		return mVideos;
	}

	public String getSubTitle() {
		return mSubTitle;
	}

	public int getCommand() {
		return mCommand;
	}

	public boolean isComplete() {
		if (mCommand == COMPLETE) {
			return true;
		}
		return false;
	}

	public boolean isAllComplete() {
		if (mCommand == ALLCOMPLETE) {
			return true;
		}
		return false;
	}

	public long getHistory() {
		return mHistory;
	}

	/**
	 * Takes an int that is widened to long, so this setter cannot store positions beyond int
	 * range, although the constructor accepts a long.
	 */
	public void setHistory(int pos) {
		mHistory = pos;
	}
}
