package bf.cloud.android.modules.exceptions;

/**
 * Storage is missing or has too little room.
 */
public class StorageException extends Exception {

	/**
	 * Fixed, as Exception is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	public StorageException(String message) {
		super(message);
	}
}
