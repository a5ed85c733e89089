/*
 * Extends the raw Similarity type, so score takes two Object arguments.
 */
package org.brivedex;

public interface UntypedSimilarity extends Similarity {

}
