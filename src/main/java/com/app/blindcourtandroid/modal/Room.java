/*
 * Holds one room's ids, names, types and player count as plain fields set one at a time; only the
 * player id list is created with the object, so it is never null.
 */
package com.app.blindcourtandroid.modal;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the rooms list (RI).
 */
public class Room {
	private String roomId;
	private String roomName;
	private String roomType;
	private String gameType;
	private int numberOfPlayers;
	private List<String> playersId = new ArrayList<String>();

	public String getRoomId() {
		return roomId;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public String getRoomType() {
		return roomType;
	}
	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}
	public String getGameType() {
		return gameType;
	}
	public void setGameType(String gameType) {
		this.gameType = gameType;
	}
	public int getNumberOfPlayers() {
		return numberOfPlayers;
	}
	public void setNumberOfPlayers(int numberOfPlayers) {
		this.numberOfPlayers = numberOfPlayers;
	}
	/**
	 * Returns the live list itself, so callers add or remove player ids through it; there is no
	 * setter, and numberOfPlayers is kept apart and never derived from this list.
	 */
	public List<String> getPlayersId() {
		return playersId;
	}
}
