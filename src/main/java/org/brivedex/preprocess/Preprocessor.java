/*
 * A single text-to-text rewriting step that implementations supply.
 */
package org.brivedex.preprocess;

/**
 * Rewrites a text before it is filtered.
 */
public interface Preprocessor {

    String apply(String input);

}
