package com.dalbelia.metrovalencia.card;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Holds one card's number, description, image name, row id and zone list.
 */
public final class Card {

	public String cardNumber;
	public String description;
	public String imageName;
	
	public int databaseId = -1;
	public ArrayList<String> zones = new ArrayList<String>();

	public Card(final String cardNumber, final String description, final String imageName) {
		this.cardNumber = cardNumber;
		this.description = description;
		this.imageName = imageName;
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
