/*
 * Callback pair for requests: a status code with result text, or an error, each with caller args.
 */
package cn.garrilix.motu.share.qweibo;

public interface QAsyncHandler {
	public void onCompleted(int ret, String result, Object args);

	public void onThrowable(Throwable t, Object args);
}
