package cn.garrilix.lib.file;

/**
 * An image could not be written because the storage it goes to is full.
 */
public class SDCardFullException extends Exception {
	private static final long serialVersionUID = 1L;

	public SDCardFullException(String message, Throwable cause) {
		super(message, cause);
	}
}
