// Stand-in for Shopify's Mobile Buy SDK (com.shopify.buy3) RetryHandler: a call is repeated, with
// an exponentially growing delay, while its whenResponse condition holds, at most maxCount times.
package com.shopify.buy3;

import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

public final class RetryHandler {
    private final long delayMillis;
    private final float multiplier;
    private final int maxCount;
    private final Predicate<GraphResponse<?>> condition;

    private RetryHandler(Builder builder) {
        delayMillis = builder.delayMillis;
        multiplier = builder.multiplier;
        maxCount = builder.maxCount;
        condition = builder.condition;
    }

    public static Builder exponentialBackoff(long delay, TimeUnit unit, float multiplier) {
        return new Builder(unit.toMillis(delay), multiplier);
    }

    /** Delay before retry number {@code attempt} (0-based), or -1 when this response is final. */
    long retryDelay(int attempt, GraphResponse<?> response) {
        boolean again;
        try {
            again = condition != null && condition.test(response);
        } catch (RuntimeException e) {
            again = false; // the condition cannot read this reply (e.g. errors instead of data)
        }
        return again && attempt < maxCount ? (long) (delayMillis * Math.pow(multiplier, attempt)) : -1;
    }

    public static final class Builder {
        private final long delayMillis;
        private final float multiplier;
        private int maxCount = 1;
        private Predicate<GraphResponse<?>> condition;

        private Builder(long delayMillis, float multiplier) {
            this.delayMillis = delayMillis;
            this.multiplier = multiplier;
        }

        public Builder maxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public Builder whenResponse(Predicate<GraphResponse<?>> condition) {
            this.condition = condition;
            return this;
        }

        public RetryHandler build() {
            return new RetryHandler(this);
        }
    }
}
