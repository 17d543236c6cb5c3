package cn.garrilix.lib.file;

/**
 * An image could not be read or written for a reason other than a missing file or a full card.
 */
public class OtherException extends Exception {
	private static final long serialVersionUID = 1L;

	public OtherException(String message, Throwable cause) {
		super(message, cause);
	}
}
