package com.dalbelia.metrovalencia.card;

/**
 * Interface definition for callbacks to be invoked when events involving Card
 * objects happen.
 */
public interface CardListener {

	public void onSuccess(final Station card);

	public void onFailure(final Card card);

	public void onRegistrationSuccess(final Station card);

	/**
	 * callReason is a short code such as "ConnectionError", or a TransitException message.
	 */
	public void onRegistrationError(final Card card, final String callReason);

	public void onRechargeSuccess(final Station card);

	public void onError(final Card card, final String callReason);

}
