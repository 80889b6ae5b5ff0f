package bf.cloud.android.components.mediaplayer.util;

import android.media.MediaPlayer;

/**
 * The media player's extra error codes.
 */
public enum MediaErrors {
	ERROR_UNKNOWN(MediaPlayer.MEDIA_ERROR_UNKNOWN),
	ERROR_IO(MediaPlayer.MEDIA_ERROR_IO),
	ERROR_CANNOT_CONNECT(-1003),
	ERROR_MALFORMED(MediaPlayer.MEDIA_ERROR_MALFORMED),
	ERROR_UNSUPPORTED(MediaPlayer.MEDIA_ERROR_UNSUPPORTED),
	ERROR_TIMED_OUT(MediaPlayer.MEDIA_ERROR_TIMED_OUT);

	private final int mCode;

	private MediaErrors(int code) {
		mCode = code;
	}

	/**
	 * A code that is none of the above gives ERROR_UNKNOWN.
	 */
	public static MediaErrors mediaError(int impl_err) {
		// The first entry with a matching code wins, so no two entries may share a code.
		for (MediaErrors error : values()) {
			if (error.mCode == impl_err) {
				return error;
			}
		}
		return ERROR_UNKNOWN;
	}
}
