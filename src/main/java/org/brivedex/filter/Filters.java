package org.brivedex.filter;

import com.google.common.collect.ImmutableList;

import java.util.List;

public final class Filters {

    private Filters() {
    }

    public static ImmutableList<Filter> copyOf(List<Filter> filters) {
        return ImmutableList.copyOf(filters);
    }

    /**
     * Applies the first filter to the text and each further filter to every token the previous
     * ones gave, keeping the tokens in order.
     */
    public static final class Chain implements Filter {

        private final ImmutableList<Filter> filters;

        public Chain(ImmutableList<Filter> filters) {
            this.filters = filters;
        }

        @Override
        public ImmutableList<String> apply(String input) {
            ImmutableList<String> tokens = ImmutableList.of(input);
            for (Filter filter : filters) {
                ImmutableList.Builder<String> next = ImmutableList.builder();
                for (String token : tokens) {
                    next.addAll(filter.apply(token));
                }
                tokens = next.build();
            }
            return tokens;
        }
    }
}
