/*
 * Keeps a user's name, id, friends list and per-game records. The constructor seeds one empty
 * GameRecord under each of rungRecord, blindRecord and bhabhiRecord.
 */
package com.app.blindcourtandroid.modal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserProfile {

	private Map<String,GameRecord> gameRecords = new HashMap<String, GameRecord>();
	private String name;
	private String id;
	private List<Friends> friends = new ArrayList<Friends>();

	public UserProfile(){
		getGameRecords().put("rungRecord", new GameRecord());
		getGameRecords().put("blindRecord", new GameRecord());
		getGameRecords().put("bhabhiRecord", new GameRecord());
	}
	public Map<String,GameRecord> getGameRecords() {
		return gameRecords;
	}

	public void setGameRecords(Map<String,GameRecord> gameRecords) {
		this.gameRecords = gameRecords;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<Friends> getFriends() {
		return friends;
	}
	public void setFriends(List<Friends> friends) {
		this.friends = friends;
	}
	/**
	 * Linear scan that stops at the first friend whose id equals the argument; an id that is not
	 * in the list changes nothing.
	 */
	public void updateOnlineStatus(String id, boolean isOnline){
		for(int i=0;i<getFriends().size();i++){
			if(getFriends().get(i).getId().equals(id)){
				getFriends().get(i).setOnline(isOnline);
				break;
			}
		}
	}
	public void removeFriend(String id) {
		for(int i=0;i<getFriends().size();i++){
			if(getFriends().get(i).getId().equals(id)){
				// Removing by index and then breaking at once means the shifted indexes never come
				// into play; only the first matching friend is removed.
				getFriends().remove(i);
				break;
			}
		}
	}
}
