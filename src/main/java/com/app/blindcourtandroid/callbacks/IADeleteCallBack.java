/*
 * Two-way callback: confirm carries a message string, cancel carries nothing.
 */
package com.app.blindcourtandroid.callbacks;

public interface IADeleteCallBack {
	abstract public void confirm(String message);
	abstract public void cancel();
}
