package com.evbevan.www.widget.album.log;

/**
 * Each method goes to the android.util.Log level of the same letter, as its doc says, and returns
 * an int like Log does. The forms that take thr also print that Throwable.
 */
public interface Logger {
	/**
	 * use Log.v
	 * @param tag
	 * @param msg
	 * @return
	 */
	public int v(String tag, String msg);

	/**
	 * use Log.w
	 * @param tag
	 * @param msg
	 * @return
	 */
	public int w(String tag, String msg);

	/**
	 * use Log.d
	 * @param tag
	 * @param msg
	 * @return
	 */
	public int d(String tag, String msg);

	/**
	 * use Log.e
	 * @param tag
	 * @param msg
	 * @return
	 */
	public int e(String tag, String msg);

	/**
	 * use Log.i
	 * @param tag
	 * @param msg
	 * @return
	 */
	public int i(String tag, String msg);

	/**
	 * use Log.v and print thr
	 * @param tag
	 * @param msg
	 * @param thr
	 * @return
	 */
	public int v(String tag, String msg, Throwable thr);

	/**
	 * use Log.w and print thr
	 * @param tag
	 * @param msg
	 * @param thr
	 * @return
	 */
	public int w(String tag, String msg, Throwable thr);

	/**
	 * use Log.d and print thr
	 * @param tag
	 * @param msg
	 * @param thr
	 * @return
	 */
	public int d(String tag, String msg, Throwable thr);

	/**
	 * use Log.e and print thr
	 * @param tag
	 * @param msg
	 * @param thr
	 * @return
	 */
	public int e(String tag, String msg, Throwable thr);

	/**
	 * use Log.i and print thr
	 * @param tag
	 * @param msg
	 * @param thr
	 * @return
	 */
	public int i(String tag, String msg, Throwable thr);
}
