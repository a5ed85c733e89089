/*
 * Checked exception type that carries an optional message.
 */
package com.dalbelia.metrovalencia.card;

public final class TransitException extends Exception
{
    public TransitException()
    {
    }

    public TransitException(String message)
    {
        super(message);
    }
}
