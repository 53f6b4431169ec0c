package com.app.blindcourtandroid.modal;

import android.widget.ImageView;

/**
 * One playing card: suit letter (C, E, H or P) and rank (2 to 14), the seat holding it and its view.
 */
public class Card {
	private String suit;
	private int rank;
	private int playerId;
	private int playerGameId;
	private ImageView imageView;
	private boolean fromServer;

	public Card(String suit, int rank) {
		this.suit = suit;
		this.rank = rank;
	}

	/**
	 * The card face's drawable name, e.g. "h14" for the 14 of H. Read on each call, so it follows
	 * setSuit and setRank.
	 */
	public String getKey() {
		return suit.toLowerCase() + rank;
	}

	public String getSuit() {
		return suit;
	}
	public void setSuit(String suit) {
		this.suit = suit;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public int getPlayerId() {
		return playerId;
	}
	public void setPlayerId(int playerId) {
		this.playerId = playerId;
	}
	public int getPlayerGameId() {
		return playerGameId;
	}
	public void setPlayerGameId(int playerGameId) {
		this.playerGameId = playerGameId;
	}
	public ImageView getImageView() {
		return imageView;
	}
	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}
	public boolean isFromServer() {
		return fromServer;
	}
	public void setFromServer(boolean fromServer) {
		this.fromServer = fromServer;
	}
}
