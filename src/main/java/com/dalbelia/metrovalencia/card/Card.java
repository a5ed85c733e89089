package com.dalbelia.metrovalencia.card;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Holds one card's number, login credentials, balance and zone list.
 */
public final class Card {

	public String cardNumber;
	public String userName;
	public String password;
	
	public int balance = -1;
	public ArrayList<String> zones = new ArrayList<String>();

	public Card(final String cardNumber, final String userName, final String password) {
		this.cardNumber = cardNumber;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * Copies into the existing list rather than replacing it. Passing this card's own zones list
	 * empties it, because clear() runs before addAll().
	 */
	public final void setZones(final ArrayList<String> zones) {
		this.zones.clear();
		this.zones.addAll(zones);
	}

	/**
	 * An empty zone list gives "[]".
	 */
	public final String zonesToJson() {
		final JSONArray arr = new JSONArray(zones);
		return arr.toString();
	}

	public final boolean includesZonesOf(final Card other) {
		if (!cardNumber.equals(other.cardNumber))
			return false;

		// every zone of the other card has to be one of this card's zones
		for(final String zone2 : other.zones) {
			if (!zones.contains(zone2))
				return false;
		}

		// Also true when the other card's zone list is empty and the numbers match.
		return true;
	}

}
