/*
 * Callback interface that hands an implementer a room's details as a JSONObject.
 */
package com.app.blindcourtandroid.callbacks;

import org.json.JSONObject;

public interface IACreateRoomCallBack {
	public void onCreateRoom(JSONObject roomInfo);
}
