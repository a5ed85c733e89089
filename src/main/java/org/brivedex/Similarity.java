/*
 * Contract for scoring how alike two values of one type are, as a float.
 */
package org.brivedex;

public interface Similarity<T> {

    float score(T i_a, T i_b);

}
