/*
 * Single no-argument callback, onClick, for reacting to a click.
 */
package com.app.blindcourtandroid.callbacks;

public interface IAlertClick {
	abstract public void onClick();
}
