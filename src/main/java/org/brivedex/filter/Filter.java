package org.brivedex.filter;

import com.google.common.collect.ImmutableList;

/**
 * Turns a text into the tokens that a list similarity compares.
 */
public interface Filter {

    ImmutableList<String> apply(String input);

}
