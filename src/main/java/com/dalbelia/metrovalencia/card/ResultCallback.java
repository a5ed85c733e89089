/*
 * Reports an outcome: onSuccess, or onError with a message.
 */
package com.dalbelia.metrovalencia.card;

public interface ResultCallback {
    void onSuccess();

    void onError(String message);
}
