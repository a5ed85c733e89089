/*
 * Computes a token-level edit distance with two rolling rows of the dynamic-programming table, so
 * memory grows with the second list only, then scales it into a score.
 */
package org.brivedex.similarities;

import com.google.common.collect.ImmutableList;

import org.brivedex.Similarity;

/**
 * Edit similarity of two token lists: 1 less the Levenshtein distance (insert, delete or replace
 * one token) over the longer length. Equal lists give 1, lists with nothing in common 0, and two
 * empty lists 1.
 */
public final class ListSimilarity<T> implements Similarity<ImmutableList<T>> {

    @Override
    public float score(ImmutableList<T> a, ImmutableList<T> b) {
        int longest = Math.max(a.size(), b.size());
        if (longest == 0) {
            return 1.0f;
        }
        // previous holds the last finished row, where entry j is the cost of turning a's first i-1
        // tokens into b's first j; row 0 is 0..n, all inserts.
        int[] previous = new int[b.size() + 1];
        int[] current = new int[b.size() + 1];
        for (int j = 0; j <= b.size(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.size(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.size(); j++) {
                int cost = a.get(i - 1).equals(b.get(j - 1)) ? 0 : 1;
                // Takes the cheapest of an insert (left), a delete (above) or a keep-or-replace
                // step (diagonal).
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            // Swapping reuses both arrays; after the last swap the finished row sits in previous,
            // which the return reads.
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        // Example: [a,b,c] and [a,x,c] are one replace apart, so 1 - 1/3 gives about 0.667.
        return 1.0f - (float) previous[b.size()] / longest;
    }
}
