// Stand-in for Shopify's Mobile Buy SDK (com.shopify.buy3) HttpCachePolicy: the cache policy the
// app gives its GraphClient. The app asks for network-only, so every call goes to the store.
package com.shopify.buy3;

public enum HttpCachePolicy {
    NETWORK_ONLY
}
