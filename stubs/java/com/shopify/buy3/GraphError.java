// Stand-in for Shopify's Mobile Buy SDK (com.shopify.buy3) GraphError: a call that brought no
// GraphQL reply (no connection, an HTTP error status, a reply that is not JSON).
package com.shopify.buy3;

public class GraphError extends Exception {
    public GraphError(String message, Throwable cause) {
        super(message, cause);
    }
}
