/*
 * Specializes the scoring contract to pairs of strings.
 */
package org.brivedex;

public interface StringSimilarity extends Similarity<String> {

    float score(String i_a, String i_b);

}
