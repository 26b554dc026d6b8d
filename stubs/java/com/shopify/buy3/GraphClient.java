// Stand-in for Shopify's Mobile Buy SDK (com.shopify.buy3) GraphClient: makes the calls that send
// a Storefront query or mutation to http://<shopDomain>/api/graphql with the access token.
package com.shopify.buy3;

import android.content.Context;

import java.io.File;

public final class GraphClient {
    final String shopDomain;
    final String accessToken;

    private GraphClient(String shopDomain, String accessToken) {
        this.shopDomain = shopDomain;
        this.accessToken = accessToken;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public GraphCall<Storefront.QueryRoot> queryGraph(Storefront.QueryRootQuery query) {
        return new GraphCall<>(this, query.body(), Storefront.QueryRoot::new);
    }

    public GraphCall<Storefront.Mutation> mutateGraph(Storefront.MutationQuery query) {
        return new GraphCall<>(this, query.body(), Storefront.Mutation::new);
    }

    public static final class Builder {
        private String shopDomain;
        private String accessToken;

        public Builder shopDomain(String shopDomain) {
            this.shopDomain = shopDomain;
            return this;
        }

        public Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /** The one policy there is, network-only, neither reads nor writes this cache. */
        public Builder httpCache(File cacheDir, long cacheSize) {
            return this;
        }

        public Builder defaultHttpCachePolicy(HttpCachePolicy cachePolicy) {
            return this;
        }

        public GraphClient build() {
            return new GraphClient(shopDomain, accessToken);
        }
    }
}
