/*
 * Single-method callback that passes a player id string to kick.
 */
package com.app.blindcourtandroid.callbacks;

public interface IAKickCallBack {
	abstract public void kick(String playerId);
}
