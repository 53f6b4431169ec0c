/*
 * Plain holder for one room's settings: name, id, admin, game type and five boolean flags, each
 * with a getter and setter and no checks. Fields start as null or false until they are set.
 */
package com.app.blindcourtandroid.modal;

public class RoomInfo {
	/**
	 * Three game-type names; setGameType accepts any String, so nothing here ties gameType to
	 * these values.
	 */
	public final static String RUNG = "rung";
	public final static String BHABHI = "bhabhi";
	public final static String BLIND = "blind";
	
	private String roomName;
	private String roomId;
	private String roomAdmin;
	private String gameType;
	/**
	 * Booleans default to false, so a newly built room is not watching, not playing with the
	 * computer and not a quick game until the setters say otherwise.
	 */
	private boolean isWatching;
	private boolean isPlayingWithComputer;
	private boolean trickWithAce;
	private boolean aceOnAce;
	private boolean isQuickGame;
	
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public String getGameType() {
		return gameType;
	}
	public void setGameType(String gameType) {
		this.gameType = gameType;
	}
	public boolean isWatching() {
		return isWatching;
	}
	public void setWatching(boolean isWatching) {
		this.isWatching = isWatching;
	}
	public boolean isPlayingWithComputer() {
		return isPlayingWithComputer;
	}
	public void setPlayingWithComputer(boolean isPlayingWithComputer) {
		this.isPlayingWithComputer = isPlayingWithComputer;
	}
	public boolean isTrickWithAce() {
		return trickWithAce;
	}
	public void setTrickWithAce(boolean trickWithAce) {
		this.trickWithAce = trickWithAce;
	}
	public boolean isAceOnAce() {
		return aceOnAce;
	}
	public void setAceOnAce(boolean aceOnAce) {
		this.aceOnAce = aceOnAce;
	}
	public String getRoomAdmin() {
		return roomAdmin;
	}
	public void setRoomAdmin(String roomAdmin) {
		this.roomAdmin = roomAdmin;
	}
	public String getRoomId() {
		return roomId;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public boolean isQuickGame() {
		return isQuickGame;
	}
	public void setQuickGame(boolean isQuickGame) {
		this.isQuickGame = isQuickGame;
	}
}
