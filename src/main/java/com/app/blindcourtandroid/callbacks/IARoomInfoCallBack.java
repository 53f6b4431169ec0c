/*
 * onUpdate passes situation and time, an overload adds notification and warning times.
 */
package com.app.blindcourtandroid.callbacks;

public interface IARoomInfoCallBack {
	abstract public void onUpdate(int situation, int time);
	abstract public void onUpdate(int situation, int time, int notificationTime, int warningTime);
	abstract public void onCancel();
}
