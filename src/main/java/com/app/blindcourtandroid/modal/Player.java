/*
 * Holds one player's hand twice over: cards is the full hand, and four suit lists split the same
 * Card objects by suit code C, P, E or H, with allCards mapping each code to its list. addCard
 * appends to cards and to the matching suit list, and removeCard strips a card from all five
 * lists. sortCards rebuilds cards from the suit lists after sorting each one by rank. Name, ids,
 * turn flag and a JSON profile record are plain properties.
 */
package com.app.blindcourtandroid.modal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Player{
	private String name;
	private int playerId;
	private int gameId;
	private boolean turn;
	/**
	 * Full hand; sortCards clears and refills it from the suit lists, so any order a caller sets
	 * on it directly lasts only until the next sortCards.
	 */
	private List<Card> cards = new ArrayList<Card>();
	private List<Card> chirya_cards = new ArrayList<Card>();
	private List<Card> pan_cards = new ArrayList<Card>();
	private List<Card> ent_cards = new ArrayList<Card>();
	private List<Card> hukum_cards = new ArrayList<Card>();
	/**
	 * Both constructors map C, P, E and H to the same list objects held in the suit fields at
	 * construction, so a card added through addCard is visible through this map with no extra
	 * bookkeeping.
	 */
	private Map<String,List<Card>> allCards = new HashMap<String,List<Card>>();
	private JSONObject profileRecord;
	
	
	/**
	 * The no-argument constructor registers the same four map entries but leaves name null, both
	 * ids 0 and turn false.
	 */
	public Player(){
		getAllCards().put("C",getChirya_cards());
		getAllCards().put("P",getPan_cards());
		getAllCards().put("E",getEnt_cards());
		getAllCards().put("H",getHukum_cards());
	}
	public Player(String name, int playerId, int gameId){
		this.setName(name);
		this.setPlayerId(playerId);
		this.setGameId(gameId);
		getAllCards().put("C",getChirya_cards());
		getAllCards().put("P",getPan_cards());
		getAllCards().put("E",getEnt_cards());
		getAllCards().put("H",getHukum_cards());
	}
	
	public void cleanAllCards(){
		getCards().clear();
		getChirya_cards().clear();
		getPan_cards().clear();
		getEnt_cards().clear();
		getHukum_cards().clear();
		
	}
	
	public void addCard(Card card){
		getCards().add(card);
		// Suit codes match case-insensitively, so a card with suit h goes into the hukum list; a
		// code other than H, P, E or C matches no branch, and that card is kept only in cards.
		if(card.getSuit().equalsIgnoreCase("H")){
			getHukum_cards().add(card);
		}
		else if(card.getSuit().equalsIgnoreCase("P"))
		{
			getPan_cards().add(card);
		}
		else if(card.getSuit().equalsIgnoreCase("E"))
		{
			getEnt_cards().add(card);
		}
		else if(card.getSuit().equalsIgnoreCase("C"))
		{
			getChirya_cards().add(card);
		}
		
	}
	/**
	 * Removes the card from cards and from whichever suit list holds it, so a card whose suit was
	 * rewritten after it was added (a placeholder) leaves its old suit's list too.
	 */
	public void removeCard(Card card){
		// List.remove(Object) drops only the first equal element, so a card that was added twice
		// needs two calls before it leaves each list.
		getCards().remove(card);
		getChirya_cards().remove(card);
		getPan_cards().remove(card);
		getEnt_cards().remove(card);
		getHukum_cards().remove(card);
	}
	
	/**
	 * For example, a hand of P2, C9, H5, C3 becomes C3, C9, H5, P2. A card whose suit fits none of
	 * the four lists is not re-added here, so it drops out of cards.
	 */
	public void sortCards(){
		getCards().clear();
		sortSuit(getHukum_cards());
		sortSuit(getChirya_cards());
		sortSuit(getEnt_cards());
		sortSuit(getPan_cards());
		getCards().addAll(getChirya_cards());
		getCards().addAll(getEnt_cards());
		getCards().addAll(getHukum_cards());
		getCards().addAll(getPan_cards());
	}
	
	private void sortSuit(List<Card> cards){
		Comparator<Card> comparator = new Comparator<Card>(){
			
			@Override
			public int compare(Card lhs, Card rhs) {
				// Suits are compared case-sensitively here, so an h card and an H card in one list
				// compare as 0. Collections.sort is stable, so such ties and equal ranks keep
				// their insertion order. Ranks 12 and 3 give 9, which places 3 first.
				if(lhs.getSuit().equals(rhs.getSuit()))
					return (lhs.getRank() - rhs.getRank());
				return 0;
			}
			
		};
		Collections.sort(cards, comparator);
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getPlayerId() {
		return playerId;
	}
	public void setPlayerId(int playerId) {
		this.playerId = playerId;
	}
	public int getGameId() {
		return gameId;
	}
	public void setGameId(int gameId) {
		this.gameId = gameId;
	}
	public boolean isTurn() {
		return turn;
	}
	public void setTurn(boolean turn) {
		this.turn = turn;
	}
	public List<Card> getCards() {
		return cards;
	}
	public void setCards(List<Card> cards) {
		this.cards = cards;
	}
	public List<Card> getChirya_cards() {
		return chirya_cards;
	}
	public void setChirya_cards(List<Card> chirya_cards) {
		this.chirya_cards = chirya_cards;
	}
	public List<Card> getPan_cards() {
		return pan_cards;
	}
	public void setPan_cards(List<Card> pan_cards) {
		this.pan_cards = pan_cards;
	}
	public List<Card> getEnt_cards() {
		return ent_cards;
	}
	public void setEnt_cards(List<Card> ent_cards) {
		this.ent_cards = ent_cards;
	}
	public List<Card> getHukum_cards() {
		return hukum_cards;
	}
	public void setHukum_cards(List<Card> hukum_cards) {
		this.hukum_cards = hukum_cards;
	}
	public Map<String,List<Card>> getAllCards() {
		return allCards;
	}
	public void setAllCards(Map<String,List<Card>> allCards) {
		this.allCards = allCards;
	}

	public JSONObject getProfileRecord() {
		return profileRecord;
	}

	public void setProfileRecord(JSONObject profileRecord) {
		this.profileRecord = profileRecord;
	}
}
