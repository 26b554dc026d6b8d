// Stand-in for Shopify's Mobile Buy SDK (com.shopify.buy3) GraphResponse: the typed data of a
// GraphQL reply and its top-level errors.
package com.shopify.buy3;

import com.shopify.graphql.support.Error;

import java.util.List;

public class GraphResponse<T> {
    private final T data;
    private final List<Error> errors;

    GraphResponse(T data, List<Error> errors) {
        this.data = data;
        this.errors = errors;
    }

    public T data() {
        return data;
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    public List<Error> errors() {
        return errors;
    }
}
