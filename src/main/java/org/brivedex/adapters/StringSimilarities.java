package org.brivedex.adapters;

import com.google.common.collect.ImmutableList;

import org.brivedex.Similarity;
import org.brivedex.StringSimilarity;
import org.brivedex.filter.Filter;
import org.brivedex.preprocess.Preprocessor;

/**
 * String similarities that compare the token lists a filter makes of both texts.
 */
public final class StringSimilarities {

    private StringSimilarities() {
    }

    public static final class Filtered implements StringSimilarity {

        private final Similarity<ImmutableList<String>> similarity;
        private final Filter filter;

        public Filtered(Similarity<ImmutableList<String>> similarity, Filter filter) {
            this.similarity = similarity;
            this.filter = filter;
        }

        @Override
        public float score(String a, String b) {
            return similarity.score(filter.apply(a), filter.apply(b));
        }
    }

    public static final class FilteredWithPreprocessor implements StringSimilarity {

        private final Similarity<ImmutableList<String>> similarity;
        private final Preprocessor preprocessor;
        private final Filter filter;

        public FilteredWithPreprocessor(Similarity<ImmutableList<String>> similarity, Preprocessor preprocessor, Filter filter) {
            this.similarity = similarity;
            this.preprocessor = preprocessor;
            this.filter = filter;
        }

        @Override
        public float score(String a, String b) {
            return similarity.score(filter.apply(preprocessor.apply(a)), filter.apply(preprocessor.apply(b)));
        }
    }
}
