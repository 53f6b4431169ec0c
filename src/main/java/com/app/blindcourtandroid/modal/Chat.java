/*
 * Holds one chat message with the sender's id and display name as plain strings that callers set
 * and read back, with no checks or defaults.
 */
package com.app.blindcourtandroid.modal;

/**
 * One chat line: the message and who sent it.
 */
public class Chat {
	private String chat;
	private String userId;
	private String userName;

	public String getChat() {
		return chat;
	}
	public void setChat(String chat) {
		this.chat = chat;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
