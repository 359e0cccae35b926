package solid.ssc;

/**
 * Raised when the library of the in-process server cannot be loaded.
 */
public class SolidServerInitializationError extends Error {
	public SolidServerInitializationError(String message) {
		super(message);
	}
}
