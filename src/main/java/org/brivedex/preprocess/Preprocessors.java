/*
 * Static helpers for preprocessors: copyOf freezes a list, and Chain runs such a frozen list as
 * one preprocessor that feeds each step's output into the next.
 */
package org.brivedex.preprocess;

import com.google.common.collect.ImmutableList;

import java.util.List;

public final class Preprocessors {

    private Preprocessors() {
    }

    public static ImmutableList<Preprocessor> copyOf(List<Preprocessor> preprocessors) {
        // Guava's copyOf throws on a null element, so a list built here never holds a null step.
        return ImmutableList.copyOf(preprocessors);
    }

    /**
     * Applies the preprocessors in order, each to the previous one's result.
     */
    public static final class Chain implements Preprocessor {

        private final ImmutableList<Preprocessor> preprocessors;

        public Chain(ImmutableList<Preprocessor> preprocessors) {
            this.preprocessors = preprocessors;
        }

        @Override
        public String apply(String input) {
            // An empty chain returns the input unchanged.
            String result = input;
            for (Preprocessor preprocessor : preprocessors) {
                result = preprocessor.apply(result);
            }
            return result;
        }
    }
}
