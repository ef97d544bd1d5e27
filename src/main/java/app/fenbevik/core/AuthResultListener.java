package app.fenbevik.core;

/**
 * Callback telling whether a smartlock authorization finished successfully.
 */
public interface AuthResultListener {
	/**
	 * success is true only when the task saw HTTP 200.
	 */
	void onResult(boolean success);
}
