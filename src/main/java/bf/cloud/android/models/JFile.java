package bf.cloud.android.models;

import java.io.File;

/**
 * A file that storage hands out, with whether it was found.
 */
public class JFile {

	private final boolean mExists;
	private final File mFile;

	/**
	 * exists is kept as given, not checked against the file.
	 */
	public JFile(boolean exists, File file) {
		mExists = exists;
		mFile = file;
	}

	public boolean exists() {
		return mExists;
	}

	public File getFile() {
		return mFile;
	}
}
