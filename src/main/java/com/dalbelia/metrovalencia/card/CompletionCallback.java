/*
 * Completion callback, called either with no data or with an ItemGroup result.
 */
package com.dalbelia.metrovalencia.card;

public interface CompletionCallback
{
    void onComplete();
    void onComplete(ItemGroup itemgroup);
}
