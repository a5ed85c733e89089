/*
 * Builds a StringSimilarity by wrapping a similarity over string lists with the filters added
 * through withFilter and any preprocessors. A caller constructs ListBuilder with the similarity,
 * chains withFilter calls and then calls build. The abstract builder gathers the pieces, and the
 * concrete subclass chooses the StringSimilarities wrapper.
 */
package org.brivedex.builders;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.brivedex.Similarity;
import org.brivedex.StringSimilarity;
import org.brivedex.adapters.StringSimilarities;
import org.brivedex.filter.Filter;
import org.brivedex.filter.Filters;
import org.brivedex.preprocess.Preprocessor;
import org.brivedex.preprocess.Preprocessors;

public final class Similarities {

    /**
     * Exposes only withFilter, so a caller holding this type must add a filter before build
     * becomes reachable.
     */
    public interface Filterable<T extends Collection<String>> {

        Builder<T> withFilter(Filter filter);

    }

    public interface FilterableBuilder<T extends Collection<String>> extends Filterable<T> {

    }

    public interface Builder<T extends Collection<String>> {

        StringSimilarity build();

    }

    /**
     * Maps the two build outcomes to StringSimilarities.Filtered and FilteredWithPreprocessor.
     */
    public static final class ListBuilder extends AbstractBuilder<ImmutableList<String>> {

        public ListBuilder(Similarity<ImmutableList<String>> similarity) {
            super(similarity);
        }

        @Override
        final StringSimilarity create(Similarity<ImmutableList<String>> similarity, Preprocessor preprocessor, Filter filter) {
            return new StringSimilarities.FilteredWithPreprocessor(similarity, preprocessor, filter);
        }

        @Override
        final StringSimilarity createSimple(Similarity<ImmutableList<String>> similarity, Filter filter) {
            return new StringSimilarities.Filtered(similarity, filter);
        }

    }

    private abstract static class AbstractBuilder<T extends Collection<String>> implements FilterableBuilder<T>, Builder<T> {

        /**
         * Fixed at construction; every build reuses it, while the two lists are emptied.
         */
        private final Similarity<T> similarity;

        private final List<Preprocessor> preprocessors;

        private final List<Filter> filters;

        AbstractBuilder(Similarity<T> similarity) {
            preprocessors = new ArrayList<>();
            filters = new ArrayList<>();
            Preconditions.checkNotNull(similarity);
            this.similarity = similarity;
        }

        @Override
        public final Builder<T> withFilter(Filter filter) {
            // A null filter throws NullPointerException from Guava's checkNotNull, and returning
            // this lets calls chain, as in withFilter(a).withFilter(b).build().
            Preconditions.checkNotNull(filter);
            filters.add(filter);
            return this;
        }

        // Combines the collected filters and preprocessors; both lists are emptied afterwards
        @Override
        public final StringSimilarity build() {
            // A single filter is used directly, while two or more, or none, are wrapped in a
            // Filters.Chain built from Filters.copyOf; clearing afterwards lets a second build
            // start without the earlier filters.
            Filter filter = filters.size() == 1 ? filters.get(0) : new Filters.Chain(Filters.copyOf(filters));
            filters.clear();
            // With no preprocessors, the wrapper without preprocessing is chosen through
            // createSimple.
            if (preprocessors.isEmpty()) {
                return createSimple(similarity, filter);
            }
            Preprocessor preprocessor = preprocessors.size() == 1 ? preprocessors.get(0) : new Preprocessors.Chain(Preprocessors.copyOf(preprocessors));
            preprocessors.clear();
            return create(similarity, preprocessor, filter);
        }

        abstract StringSimilarity create(Similarity<T> similarity, Preprocessor preprocessor, Filter filter);

        abstract StringSimilarity createSimple(Similarity<T> similarity, Filter filter);

    }

}
