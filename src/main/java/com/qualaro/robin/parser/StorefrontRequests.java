/*
 * Sends checkout, customer-address and customer-account requests to the Shopify Storefront GraphQL
 * API and turns the replies into the app's own Checkout, Address, Customer and ShippingOption
 * models. Each request method builds a typed query or mutation with the Buy SDK builders, sends it
 * through the shared client from MyApplication.getGraphClient(), and reports through a Callback's
 * onSuccess or onError, mostly from the asynchronous response handlers. toAddress and
 * mapAddressConnection are shared by the address and sign-in flows. Shared state is read from
 * Customer.current() and Settings.current(), and both sign-in paths store the resulting customer
 * with Customer.save. Registration chains into login, and login chains a token mutation into a
 * customer query.
 */
package com.qualaro.robin.parser;

import android.util.Log;

import com.crafterscorner.R;
import com.crashlytics.android.Crashlytics;
import com.shopify.buy3.GraphCall;
import com.shopify.buy3.GraphError;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.RetryHandler;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;
import com.qualaro.model.Address;
import com.qualaro.model.Checkout;
import com.qualaro.model.Customer;
import com.qualaro.model.Product;
import com.qualaro.model.Settings;
import com.qualaro.model.ShippingOption;
import com.qualaro.robin.storage.Prefs;
import com.qualaro.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static methods and no fields, so each call works from its arguments plus the shared
 * Customer, Settings, Prefs and graph-client state.
 */
public class StorefrontRequests {
    /**
     * Creates a Storefront checkout from the cart's products, shipping address and note plus the
     * signed-in customer's email. On success it delivers a new Checkout carrying the server id,
     * web URL, total price and note. Failures are reported as the fixed string "generic", except
     * user errors, whose first message is passed through.
     */
    public static void createCheckout(Checkout cart, final Callback<Checkout> callback) {
        try {
            List<Product> products = cart.products;
            // The cart must have a shipping address; a null here throws inside the outer try, so
            // the caller gets "generic" at once and nothing is sent.
            Address deliveryAddress = cart.getShippingAddress();

            List<Storefront.CheckoutLineItemInput> checkoutLineItems = new ArrayList<>();
            // Copies every address field across. zip() is turned into text with toString(), so a
            // null zip also ends in the outer catch.
            Storefront.MailingAddressInput shippingAddress = new Storefront.MailingAddressInput()
                    .setAddress1(deliveryAddress.address1())
                    .setAddress2(deliveryAddress.address2())
                    .setCity(deliveryAddress.city())
                    .setCountry(deliveryAddress.country())
                    .setFirstName(deliveryAddress.firstName())
                    .setLastName(deliveryAddress.lastName())
                    .setPhone(deliveryAddress.phone())
                    .setProvince(deliveryAddress.province())
                    .setZip(deliveryAddress.zip().toString())
                    ;

            // Builds one line item per product, in the cart's order.
            for (Product product : products) {
                // A fresh list for each product keeps one product's custom attributes from leaking
                // into the next line item.
                List<Storefront.AttributeInput> tmpAttributes = new ArrayList<>();
                try {
                    // Each attribute name becomes a key, and its value is read back by that key as
                    // a string. For example, names "size" and "color" produce two AttributeInput
                    // pairs.
                    if (product.attributes != null) {
                        for (int i = 0; i < product.attributes.names().length(); i++) {
                            String key = product.attributes.names().get(i).toString();
                            tmpAttributes.add(new Storefront.AttributeInput(key, product.attributes.getString(key)));
                        }
                    }
                } catch (Exception e) {
                    // A failure while reading attributes is only printed. The attributes gathered
                    // before it are kept, and the line item is still added below.
                    e.printStackTrace();
                }

                // Quantity and variant id identify what is bought. The raw variant id string is
                // wrapped in an ID as it stands.
                checkoutLineItems.add(new Storefront.CheckoutLineItemInput(product.getQuantity(), new ID(product.getVariantId())).setCustomAttributes(tmpAttributes));
            }

            // The email comes from Customer.current() at the moment of the call, not from the
            // cart.
            Storefront.CheckoutCreateInput checkoutCreateInput = new Storefront.CheckoutCreateInput().setEmail(Customer.current().email)
                    .setShippingAddress(shippingAddress)
                    .setNote(cart.note)
                    .setLineItems(checkoutLineItems);

            // Only webUrl, totalPrice and note of the requested checkout fields are read back
            // below. userErrors is selected so that validation problems can be told apart from
            // transport failures.
            Storefront.MutationQuery query = Storefront.mutation(mutationQuery ->
                    mutationQuery.checkoutCreate(checkoutCreateInput, createPayload ->
                            createPayload.checkout(checkoutQuery -> checkoutQuery.webUrl().totalPrice().note().requiresShipping().totalTax())
                            .userErrors(userErrorQuery -> userErrorQuery.field().message())));


            // The request runs asynchronously; createCheckout returns before either handler below
            // is called.
            MyApplication.getGraphClient().mutateGraph(query).enqueue(new GraphCall.Callback<Storefront.Mutation>() {
                @Override
                public void onResponse(GraphResponse<Storefront.Mutation> response) {
                    try {
                        // Checks run in order: GraphQL errors first, then checkoutCreate user
                        // errors, then success. A response with top-level errors is never
                        // inspected for data.
                        if (response.hasErrors()) {
                            // Only the first GraphQL error is logged to Crashlytics; the caller
                            // just gets "generic".
                            com.shopify.graphql.support.Error error = response.errors().get(0);
                            Crashlytics.log(error.message());
                            callback.onError("generic");
                        } else if (!response.data().getCheckoutCreate().getUserErrors().isEmpty()) {
                            if (response.data().getCheckoutCreate().getUserErrors().size() > 0) {
                                // The first user error's message goes to the caller verbatim, so
                                // it can be shown to the user.
                                String error = response.data().getCheckoutCreate().getUserErrors().get(0).getMessage();
                                callback.onError(error);
                            } else {
                                callback.onError("generic");
                            }
                        } else {
                            // A new Checkout is filled from the reply. products is the same list
                            // object as the cart's, not a copy, so later changes to either are
                            // seen by both.
                            Checkout checkout = new Checkout();
                            checkout.products = cart.products;
                            Storefront.Checkout storeCheckout = response.data().getCheckoutCreate().getCheckout();

                            checkout.id = storeCheckout.getId().toString();
                            // The note is set only when the server returns one; otherwise the
                            // field keeps whatever default Checkout gives it.
                            if (storeCheckout.getNote() != null) {
                                checkout.note = storeCheckout.getNote();
                            }
                            checkout.webUrl = storeCheckout.getWebUrl();
                            // The server total is narrowed to a float through floatValue().
                            checkout.totalPrice = storeCheckout.getTotalPrice().floatValue();

                            callback.onSuccess(checkout);
                        }

                    } catch (Exception e) {
                        // Any exception while reading the reply, such as a missing payload, is
                        // turned into "generic" so the caller always hears back.
                        e.printStackTrace();
                        callback.onError("generic");
                    }
                }

                @Override
                public void onFailure(GraphError error) {
                    // Transport-level failures are logged to Crashlytics before the caller is told
                    // "generic".
                    Crashlytics.log(error.getMessage());
                    callback.onError("generic");
                    Log.e("Shopify GraphQL", "Failed to execute query - " + error.getMessage().toString());
                }
            });

        } catch (Exception ex) {
            // Reached only for exceptions while building or enqueuing the request. The error is
            // reported synchronously, on the caller's thread.
            Crashlytics.log(ex.getMessage());
            callback.onError("generic");
            ex.printStackTrace();
        }

    }

    /**
     * Sets the checkout's shipping line to the rate named by shippingHandle. The shippingOptions
     * argument is not sent; it is only attached to the returned Checkout so the caller keeps the
     * list it showed.
     */
    public static void updateCheckoutShipping(String checkoutId, List<ShippingOption> shippingOptions, String shippingHandle, final Callback<Checkout> callback) {
        try {
            // shippingHandle must be a rate handle for this checkout, such as the
            // ShippingOption.handle values built by fetchShippingRates.
            Storefront.MutationQuery query = Storefront.mutation(mutationQuery ->
                    mutationQuery.checkoutShippingLineUpdate(new ID(checkoutId), shippingHandle, createPayload ->
                            createPayload.checkout(checkoutQuery -> checkoutQuery.webUrl().note().totalPrice().paymentDue().totalTax())
                                    .userErrors(userErrorQuery -> userErrorQuery.field().message())));

            MyApplication.getGraphClient().mutateGraph(query).enqueue(new GraphCall.Callback<Storefront.Mutation>() {
                @Override
                public void onResponse(GraphResponse<Storefront.Mutation> response) {
                    try {
                        // Top-level GraphQL errors are not checked first. Any user error yields a
                        // fixed message, and a reply without data throws and reaches the catch,
                        // which sends the same message.
                        if (!response.data().getCheckoutShippingLineUpdate().getUserErrors().isEmpty()) {
                            String error = "Error while updating Checkout with Address & Email";
                            callback.onError(error);
                        } else {
                            Checkout checkout = new Checkout();
                            // Products come from Settings.current(), not from the server reply or
                            // any cart passed in.
                            checkout.products = Settings.current().products;
                            Storefront.Checkout storeCheckout = response.data().getCheckoutShippingLineUpdate().getCheckout();

                            checkout.id = storeCheckout.getId().toString();
                            if (storeCheckout.getNote() != null) {
                                checkout.note = storeCheckout.getNote();
                            }
                            checkout.webUrl = storeCheckout.getWebUrl();
                            checkout.totalPrice = storeCheckout.getTotalPrice().floatValue();
                            // The list passed in is stored as the same object.
                            checkout.shippingOptions = shippingOptions;
                            callback.onSuccess(checkout);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        String error = "Error while updating Checkout with Address & Email";
                        callback.onError(error);
                    }
                }

                @Override
                public void onFailure(GraphError error) {
                    // Transport failures pass the raw GraphError message to the caller.
                    callback.onError(error.getMessage());
                    Log.e("Shopify GraphQL", "Failed to execute query - " + error.getMessage().toString());
                }
            });

        } catch (Exception e) {
            // Only exceptions thrown while building or enqueuing land here, and they are reported
            // synchronously.
            callback.onError(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Applies a discount code to an existing checkout and returns a refreshed Checkout. Every
     * rejection of the code reaches the caller as the fixed key "invalid_coupon".
     */
    public static void applyDiscountCode(String checkoutId, String discountCode, final Callback<Checkout> callback) {
        try {
            // The id is wrapped before the mutation is built, so the lambda below captures the
            // ready ID.
            ID id = new ID(checkoutId);

            Storefront.MutationQuery query = Storefront.mutation(mutationQuery ->
                    mutationQuery.checkoutDiscountCodeApply(discountCode, id, checkoutDiscountCodeApplyPayloadQuery ->
                            checkoutDiscountCodeApplyPayloadQuery.checkout(checkoutQuery -> checkoutQuery.totalPrice().webUrl().note().requiresShipping().totalTax().paymentDue())
                                    .userErrors(userErrorQuery -> userErrorQuery.field().message())));

            MyApplication.getGraphClient().mutateGraph(query).enqueue(new GraphCall.Callback<Storefront.Mutation>() {
                @Override
                public void onResponse(GraphResponse<Storefront.Mutation> response) {
                    try {
                        // A user error means the code was refused. Its first message is only
                        // logged, and the caller never sees the server's wording.
                        if (!response.data().getCheckoutDiscountCodeApply().getUserErrors().isEmpty()) {
                            if (response.data().getCheckoutDiscountCodeApply().getUserErrors().size() > 0) {
                                String error = response.data().getCheckoutDiscountCodeApply().getUserErrors().get(0).getMessage();
                                Log.d("invalid_coupon", error);
                            }

                            // The same key is sent whatever the reason for the refusal, and the
                            // catch below sends it too.
                            callback.onError("invalid_coupon");
                        } else {
                            Checkout checkout = new Checkout();
                            // Products and shipping options are filled from Settings.current(), so
                            // the result matches the app's stored cart state rather than the
                            // server's line items.
                            checkout.products = Settings.current().products;
                            Storefront.Checkout storeCheckout = response.data().getCheckoutDiscountCodeApply().getCheckout();

                            checkout.id = storeCheckout.getId().toString();
                            // A note equal to the literal text "null" is treated like a missing
                            // note and not copied.
                            if (storeCheckout.getNote() != null && !storeCheckout.getNote().equals("null")) {
                                checkout.note = storeCheckout.getNote();
                            }
                            checkout.shippingOptions = Settings.current().shippingOptions;

                            checkout.webUrl = storeCheckout.getWebUrl();
                            // Only the total is refreshed from the server; paymentDue and totalTax
                            // are requested but not read.
                            checkout.totalPrice = storeCheckout.getTotalPrice().floatValue();

                            callback.onSuccess(checkout);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError("invalid_coupon");
                    }
                }

                @Override
                public void onFailure(GraphError error) {
                    // Transport failures pass through the GraphError message instead of the coupon
                    // key.
                    callback.onError(error.getMessage());
                    Log.e("Shopify GraphQL", "Failed to execute query - " + error.getMessage().toString());
                }
            });

        } catch (Exception e) {
            // Reached only for exceptions while building or enqueuing, and reported synchronously.
            callback.onError(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Adds a new address to the signed-in customer's account and returns it as an Address built by
     * toAddress.
     */
    public static void createCustomerAddress(Address newAddress, final Callback<Address> callback) {
        String accessToken = Customer.current().accessToken;
        // An empty token means nobody is signed in. The error is reported synchronously and no
        // request is made.
        if (accessToken.length() == 0) {
            callback.onError("Unauthenticated user. Please login and try again");
            return;
        }

        Storefront.MailingAddressInput mailingAddressInput = new Storefront.MailingAddressInput()
                .setAddress1(newAddress.address1())
                .setAddress2(newAddress.address2())
                .setCity(newAddress.city())
                .setCountry(newAddress.country())
                .setFirstName(newAddress.firstName())
                .setLastName(newAddress.lastName())
                .setPhone(newAddress.phone())
                .setProvince(newAddress.province())
                .setZip(newAddress.zip().toString())
                ;

        // The mutation needs the customer access token, not just an id. The selected fields match
        // what toAddress reads back.
        Storefront.MutationQuery query = Storefront.mutation(mutationQuery ->
                mutationQuery.customerAddressCreate(accessToken, mailingAddressInput, customerAddressCreatePayloadQuery ->
                        customerAddressCreatePayloadQuery.customerAddress(mailingAddressQuery ->
                                mailingAddressQuery.firstName().lastName().address1().address2().city().province().country().zip().phone().name())
                        .userErrors(userErrorQuery -> userErrorQuery.field().message())
                ));

        MyApplication.getGraphClient().mutateGraph(query).enqueue(new GraphCall.Callback<Storefront.Mutation>() {
            @Override
            public void onResponse(GraphResponse<Storefront.Mutation> responseMutation) {
                try {
                    // Checks run in order: GraphQL errors, then user errors, then success.
                    if (responseMutation.hasErrors()) {
                        callback.onError("generic");
                        Log.e("Address", "Invalid Mutation, check the code");
                    } else if (!responseMutation.data().getCustomerAddressCreate().getUserErrors().isEmpty()) {
                        // Only the first user error is forwarded, with its message as written.
                        String error = responseMutation.data().getCustomerAddressCreate().getUserErrors().get(0).getMessage();
                        callback.onError(error);
                    } else {
                        // The email is taken from Customer.current() when the reply arrives,
                        // because the mailing address itself carries no email.
                        Address address = toAddress(responseMutation.data().getCustomerAddressCreate().getCustomerAddress(), Customer.current().email);
                        callback.onSuccess(address);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError("generic");
                }
            }

            @Override
            public void onFailure(GraphError error) {
                // Transport failures are reported as "generic"; the message is only logged.
                callback.onError("generic");
                Log.e("Shopify GraphQL", "Failed to execute query - " + error.getMessage().toString());
            }
        });


    }

    /**
     * Replaces an existing address of the signed-in customer with the fields of raAddress.
     * raAddress.id() picks the address to change, and the updated copy comes back through
     * toAddress.
     */
    public static void updateCustomerAddress(final Address raAddress, final Callback<Address> callback) {
        String accessToken = Customer.current().accessToken;
        // Same sign-in check as createCustomerAddress: an empty token stops here synchronously.
        if (accessToken.length() == 0) {
            callback.onError("Unauthenticated user. Please login and try again");
            return;
        }

        Storefront.MailingAddressInput mailingAddressInput = new Storefront.MailingAddressInput()
                .setAddress1(raAddress.address1())
                .setAddress2(raAddress.address2())
                .setCity(raAddress.city())
                .setCountry(raAddress.country())
                .setFirstName(raAddress.firstName())
                .setLastName(raAddress.lastName())
                .setPhone(raAddress.phone())
                .setProvince(raAddress.province())
                .setZip(raAddress.zip().toString())
                ;

        // raAddress.id() must be the Storefront id string that toAddress stored with setId,
        // wrapped in an ID as it stands.
        Storefront.MutationQuery query = Storefront.mutation(mutationQuery ->
                mutationQuery.customerAddressUpdate(accessToken, new ID(raAddress.id()), mailingAddressInput, customerAddressUpdatePayloadQuery ->
                        customerAddressUpdatePayloadQuery.customerAddress(mailingAddressQuery ->
                                mailingAddressQuery.firstName().lastName().address1().address2().city().province().country().zip().phone().name())
                        .userErrors(userErrorQuery -> userErrorQuery.field().message())
                ));

        MyApplication.getGraphClient().mutateGraph(query).enqueue(new GraphCall.Callback<Storefront.Mutation>() {
            @Override
            public void onResponse(GraphResponse<Storefront.Mutation> responseMutation) {
                try {
                    if (responseMutation.hasErrors()) {
                        // The caller is told "generic" before the first GraphQL error is logged,
                        // so the order of those two steps does not affect the result.
                        callback.onError("generic");
                        com.shopify.graphql.support.Error error = responseMutation.errors().get(0);
                        Log.e("Address", error.message());
                    } else if (!responseMutation.data().getCustomerAddressUpdate().getUserErrors().isEmpty()) {
                        String error = responseMutation.data().getCustomerAddressUpdate().getUserErrors().get(0).getMessage();
                        callback.onError(error);
                    } else {
                        // The email on the returned Address is the current customer's, not
                        // anything taken from raAddress.
                        Address address = toAddress(responseMutation.data().getCustomerAddressUpdate().getCustomerAddress(), Customer.current().email);
                        callback.onSuccess(address);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError("generic");
                }
            }

            @Override
            public void onFailure(GraphError error) {
                callback.onError("generic");
                Log.e("Shopify GraphQL", "Failed to execute query - " + error.getMessage().toString());
            }
        });

    }

    /**
     * Removes one address from the signed-in customer's account. On success the server's
     * deleted-address id is returned as a string.
     */
    public static void deleteCustomerAddress(String addressId, final Callback<String> callback) {
        String accessToken = Customer.current().accessToken;
        if (accessToken.length() == 0) {
            callback.onError("Unauthenticated user. Please login and try again");
            return;
        }
        // The argument order here is address id first, then token, unlike the update mutation.
        Storefront.MutationQuery query = Storefront.mutation(mutationQuery ->
                mutationQuery.customerAddressDelete(new ID(addressId), accessToken, customerAddressDeletePayloadQuery ->
                        customerAddressDeletePayloadQuery.deletedCustomerAddressId()
                                .userErrors(userErrorQuery -> userErrorQuery.field().message())
                ));

        MyApplication.getGraphClient().mutateGraph(query).enqueue(new GraphCall.Callback<Storefront.Mutation>() {
            @Override
            public void onResponse(GraphResponse<Storefront.Mutation> responseMutation) {
                try {
                    // GraphQL errors and user errors both collapse into the one message "Delete
                    // Address Failed".
                    if (responseMutation.hasErrors()) {
                        callback.onError("Delete Address Failed");
                    } else if (!responseMutation.data().getCustomerAddressDelete().getUserErrors().isEmpty()) {
                        callback.onError("Delete Address Failed");
                    } else {
                        // This string is whatever id the server reports as deleted, so callers can
                        // match it against their stored Address ids.
                        String deletedAddressId = responseMutation.data().getCustomerAddressDelete().getDeletedCustomerAddressId();
                        callback.onSuccess(deletedAddressId);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A parsing failure forwards the exception's own message, which may be null.
                    callback.onError(e.getMessage());
                }
            }

            @Override
            public void onFailure(GraphError error) {
                callback.onError(error.getMessage());
                Log.e("Shopify GraphQL", "Failed to execute query - " + error.getMessage().toString());
            }
        });


    }

    /**
     * Converts a page of Storefront addresses into Address objects, all tagged with the same
     * email. It is used by both sign-in paths for the customer's address list.
     */
    public static List<Address> mapAddressConnection(Storefront.MailingAddressConnection addressConnection, String email) {
        List<Address> addresses = new ArrayList<>();
        try {
            // A null connection or any exception stops the loop. The list built so far, possibly
            // empty, is still returned.
            for (Storefront.MailingAddressEdge edge : addressConnection.getEdges()) {
                // toAddress can return null, so the resulting list may hold null entries.
                Address rAddress = toAddress(edge.getNode(), email);
                addresses.add(rAddress);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return addresses;
    }

    /**
     * Maps one Storefront mailing address to the app's Address. The email comes from the caller
     * because the Storefront address has none. Returns null for null input or when any field copy
     * throws.
     */
    public static Address toAddress(Storefront.MailingAddress sfAdress, String email) {
        if(sfAdress == null) {
            return null;
        }
        Address address = null;
        try {
            address = new Address();
            // The Storefront id is kept as its string form. updateCustomerAddress and
            // deleteCustomerAddress later wrap that string back into an ID.
            address.setId(sfAdress.getId().toString());
            address.setFirstName(sfAdress.getFirstName());
            address.setLastName(sfAdress.getLastName());
            address.setAddress1(sfAdress.getAddress1());
            address.setAddress2(sfAdress.getAddress2());
            address.setCity(sfAdress.getCity());
            address.setProvince(sfAdress.getProvince());
            address.setZip(sfAdress.getZip());
            address.setCountry(sfAdress.getCountry());
            address.setEmail(email);
            address.setPhone(sfAdress.getPhone());
        } catch (Exception e){
            e.printStackTrace();
            // A failure part-way returns null rather than a half-filled Address.
            return null;
        }
        return address;
    }

    /**
     * Loads the shipping rates that can be chosen for a checkout and returns them as
     * ShippingOption objects. Rates are computed by the server after the checkout changes, so the
     * query is repeated until they are ready.
     */
    public static void fetchShippingRates(String checkoutId, Callback<List<ShippingOption>> callback) {
        // The checkout is fetched through the generic node lookup by id, and onCheckout selects
        // the checkout fields only when that node is a checkout.
        Storefront.QueryRootQuery query = Storefront.query(rootQuery -> rootQuery
                .node(new ID(checkoutId), node ->
                        node.onCheckout(checkout ->
                                checkout.availableShippingRates(ship ->
                                        ship.ready()
                                                .shippingRates(sr -> sr.handle().price().title())))));


        // The retry handler below resends the query while the response predicate returns true,
        // meaning ready is false. It waits 800 ms at first and grows each wait by a factor of 1.2
        // (800, 960, 1152 ms, and so on), for at most 10 tries.
        MyApplication.getGraphClient().queryGraph(query).enqueue(new GraphCall.Callback<Storefront.QueryRoot>() {
            @Override
            public void onResponse(GraphResponse<Storefront.QueryRoot> response) {
                try {
                    if (response.hasErrors()) {
                        com.shopify.graphql.support.Error error = response.errors().get(0);
                        // The first GraphQL error's message goes to the caller.
                        callback.onError(error.message());
                    } else {
                        // The node is cast to Checkout. A node of another type throws, and the
                        // catch below reports that exception's message.
                        Storefront.Checkout checkout = ((Storefront.Checkout) response.data().getNode());
                        List<ShippingOption> shippingOptions = new ArrayList<>();
                        List<Storefront.ShippingRate> rates = checkout.getAvailableShippingRates().getShippingRates();
                        // A null rate list is reported as success with an empty list rather than
                        // as an error.
                        if (rates == null) {
                            callback.onSuccess(shippingOptions);
                            return;
                        }
                        // One ShippingOption per rate, in the server's order. The handle is what
                        // updateCheckoutShipping needs to pick a rate.
                        for (Storefront.ShippingRate shippingRate : rates) {
                            ShippingOption shippingOption = new ShippingOption();
                            shippingOption.handle = shippingRate.getHandle();
                            shippingOption.title = shippingRate.getTitle();
                            // The price is narrowed to a float, as totals are elsewhere in this
                            // code.
                            shippingOption.price = shippingRate.getPrice().floatValue();
                            shippingOptions.add(shippingOption);
                        }
                        callback.onSuccess(shippingOptions);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage());
                }
            }

            @Override
            public void onFailure(GraphError error) {
                // Called for transport failures, after the retry handler has finished.
                callback.onError(error.getMessage());
            }
        }, null, RetryHandler.exponentialBackoff(800, TimeUnit.MILLISECONDS, 1.2f)
                .maxCount(10)
                // keep polling until the shipping rates are ready
                .whenResponse(graphResponse -> !((Storefront.Checkout) ((Storefront.QueryRoot) graphResponse.data()).getNode()).getAvailableShippingRates().getReady()
                ).build());
    }

    /**
     * Signs the customer in again with the access token saved in Prefs. It loads the profile and
     * up to 10 addresses, stores the customer with Customer.save and reports true. Any failure
     * ends in onError.
     */
    public static void autoLogin(final Callback<Boolean> callback){
        try {
            // The customer access token of the last sign-in signs in again; no password is kept.
            String token = Prefs.getString("CustomerAccessToken");
            // With no stored token there is nothing to try, so the error is reported synchronously
            // and no request is sent.
            if(token.length() == 0) {
                callback.onError("no saved login");
                return;
            }
            // Same customer selection as the second step of login: profile fields, the default
            // address and the first 10 saved addresses.
            Storefront.QueryRootQuery customerQuery = Storefront.query(rootQuery -> rootQuery
                    .customer(token, query -> query.firstName().lastName().email().phone().id()
                            .defaultAddress(mailingAddressQuery -> mailingAddressQuery.firstName().lastName().address1().address2().city().province().country().zip().phone().name())
                            .addresses(args -> args.first(10), mailingAddressQuery -> mailingAddressQuery.edges(addressEdge -> addressEdge.node(addressQuery -> addressQuery.firstName().lastName().address1().address2().city().province().country().zip().phone().name()))))
            );
            MyApplication.getGraphClient().queryGraph(customerQuery).enqueue(new GraphCall.Callback<Storefront.QueryRoot>() {
                @Override
                public void onResponse(GraphResponse<Storefront.QueryRoot> response) {
                    try {
                        // null when the token has expired or was revoked
                        Storefront.Customer storeCustomer = response.data().getCustomer();
                        // If the customer is null, the first field access throws and the catch
                        // reports "Auto Login failed".
                        Customer customer = new Customer();
                        customer.email = storeCustomer.getEmail();
                        customer.firstName = storeCustomer.getFirstName();
                        customer.lastName = storeCustomer.getLastName();
                        // Phone is copied only when present, so a missing phone leaves the field
                        // at its Customer default.
                        if(storeCustomer.getPhone()!= null) {
                            customer.phone = storeCustomer.getPhone();
                        }
                        // For example, "Ada" and "Lovelace" give "Ada Lovelace".
                        customer.fullName = customer.firstName +" "+customer.lastName;
                        customer.id = storeCustomer.getId().toString();
                        customer.addresses = mapAddressConnection(storeCustomer.getAddresses(), customer.email);
                        customer.defaultAddress = toAddress(storeCustomer.getDefaultAddress(),customer.email);
                        // The stored token is reused as is; no new token is created here.
                        customer.accessToken = token;
                        // Unlike login, initials are not computed before saving.
                        Customer.save(customer);
                        callback.onSuccess(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError("Auto Login failed");
                    }
                }

                @Override
                public void onFailure(GraphError error) {
                    // Transport failures and bad tokens both look the same to the caller.
                    callback.onError("Auto Login failed");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only if reading Prefs or building the request throws.
            callback.onError("login error");
        }
    }

    /**
     * Signs in with email and password in two chained requests: the first trades the credentials
     * for a customer access token, the second uses that token to load the profile and addresses.
     * Only then is a Customer built, saved and handed to the callback.
     */
    public static void login(String email, String password, final Callback<Customer> callback) {
        try {
            // The credentials are sent only inside this token mutation; nothing here keeps the
            // password.
            Storefront.CustomerAccessTokenCreateInput customerAccessTokenCreateInput = new Storefront.CustomerAccessTokenCreateInput(email, password);
            Storefront.MutationQuery query = Storefront.mutation(mutationQuery ->
                    mutationQuery.customerAccessTokenCreate(customerAccessTokenCreateInput, customerBody ->
                            customerBody.customerAccessToken(customerToken -> customerToken.accessToken().expiresAt())
                                    .userErrors(userErrorQuery -> userErrorQuery.field().message())
                    ));
            // Step one: request the access token and its expiry.
            MyApplication.getGraphClient().mutateGraph(query).enqueue(new GraphCall.Callback<Storefront.Mutation>() {
                @Override
                public void onFailure(GraphError error) {
                    callback.onError(error.getMessage());
                    Log.e("Shopify GraphQL", "Failed to execute query - " + error.getMessage().toString());
                }

                @Override
                public void onResponse(GraphResponse<Storefront.Mutation> response) {
                    try {
                        if (response.hasErrors()) {
                            com.shopify.graphql.support.Error error = response.errors().get(0);
                            callback.onError(error.message());
                        } else if (!response.data().getCustomerAccessTokenCreate().getUserErrors().isEmpty()) {
                            callback.onError("Login Failed");
                        } else {
                            // Step two starts only after a token exists, because the customer
                            // query cannot run without it.
                            Storefront.CustomerAccessToken storefrontAccessToken = response.data().getCustomerAccessTokenCreate().getCustomerAccessToken();
                            // Selects the same fields as autoLogin, so both paths fill the same
                            // Customer fields.
                            Storefront.QueryRootQuery accessTokenQuery = Storefront.query(rootQuery -> rootQuery
                                    .customer(storefrontAccessToken.getAccessToken(), customerQuery ->
                                            customerQuery.firstName().lastName().email().phone().id()
                                                    .defaultAddress(mailingAddressQuery -> mailingAddressQuery.firstName().lastName().address1().address2().city().province().country().zip().phone().name())
                                                    .addresses(args -> args.first(10), mailingAddressQuery -> mailingAddressQuery.edges(addressEdge -> addressEdge.node(addressQuery -> addressQuery.firstName().lastName().address1().address2().city().province().country().zip().phone().name()))))
                            );
                            // This nested call reports through the same outer callback, so the
                            // caller hears back once, from whichever step ends the flow.
                            MyApplication.getGraphClient().queryGraph(accessTokenQuery).enqueue(new GraphCall.Callback<Storefront.QueryRoot>() {
                                @Override
                                public void onResponse(GraphResponse<Storefront.QueryRoot> response) {
                                    try {
                                        // A null customer makes the next lines throw, and the
                                        // catch reports that exception's message.
                                        Storefront.Customer storeCustomer = response.data().getCustomer();
                                        Customer customer = new Customer();
                                        customer.email = storeCustomer.getEmail();
                                        customer.firstName = storeCustomer.getFirstName();
                                        customer.lastName = storeCustomer.getLastName();
                                        if(storeCustomer.getPhone()!= null) {
                                            customer.phone = storeCustomer.getPhone();
                                        }
                                        customer.fullName = customer.firstName +" "+customer.lastName;
                                        customer.id = storeCustomer.getId().toString();

                                        customer.addresses = mapAddressConnection(storeCustomer.getAddresses(), customer.email);

                                        customer.defaultAddress = toAddress(storeCustomer.getDefaultAddress(),customer.email);

                                        // The new token is stored on the customer, which lets
                                        // later address and profile calls use
                                        // Customer.current().accessToken.
                                        customer.accessToken = storefrontAccessToken.getAccessToken();

                                        try {
                                            // With both names present the initials are their first
                                            // letters, for example "Ada" and "Lovelace" give "AL".
                                            // Otherwise the first character of fullName is used,
                                            // for example first "Ada" and an empty last name give
                                            // "Ada " and so "A".
                                            if (customer.firstName.length()> 0  && customer.lastName.length()>0) {
                                                customer.initials = "" + customer.firstName.toCharArray()[0] + customer.lastName.toCharArray()[0];
                                            } else {
                                                customer.initials = "" + customer.fullName.toCharArray()[0];
                                            }
                                        }catch(Exception e){
                                            // A null name or an empty fullName throws here and
                                            // leaves empty initials, without failing the sign-in.
                                            customer.initials = "";
                                            e.printStackTrace();
                                        }

                                        // The customer is saved before success is reported, so
                                        // Customer.current() should already hold it when the
                                        // callback runs.
                                        Customer.save(customer);
                                        callback.onSuccess(customer);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        callback.onError(e.getMessage());
                                    }
                                }

                                @Override
                                public void onFailure(GraphError error) {
                                    callback.onError(error.getMessage());
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Used when reading the token reply fails. Step-two failures report their
                        // own messages.
                        callback.onError("Login Failed");
                    }
                }
            });
        } catch (Exception e) {
            callback.onError(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Creates a customer account and then signs in with the same password, so on success the
     * callback receives the fully loaded Customer from login.
     */
    public static void register(final String firstName, final String lastName, final String email, final String password, final Callback<Customer> callback) {
        try {
            // Marketing consent is always set to true for new accounts.
            Storefront.CustomerCreateInput customerCreateInput = new Storefront.CustomerCreateInput(email, password).setFirstName(firstName).setLastName(lastName).setAcceptsMarketing(true);
            Storefront.MutationQuery query = Storefront.mutation(mutationQuery ->
                    mutationQuery.customerCreate(customerCreateInput, createPayload ->
                            createPayload.customer(customerQuery -> customerQuery.id().email().firstName().lastName())
                                    .userErrors(userErrorQuery -> userErrorQuery.field().message())));
            MyApplication.getGraphClient().mutateGraph(query).enqueue(new GraphCall.Callback<Storefront.Mutation>() {
                @Override
                public void onFailure(GraphError error) {
                    // Transport failures show the app's generic error text from string resources.
                    callback.onError(MyApplication.getInstance().getResources().getString(R.string.generic_error_message));
                    Log.e("Shopify GraphQL", "Failed to execute query - " + error.getMessage().toString());
                }

                @Override
                public void onResponse(GraphResponse<Storefront.Mutation> response) {
                    try {
                        // Top-level GraphQL errors are not checked; a reply without data throws
                        // and ends in the generic error below.
                        if (response.data().getCustomerCreate().getUserErrors().isEmpty()) {
                            Storefront.Customer userCreated = response.data().getCustomerCreate().getCustomer();
                            // Login uses the email the server returns and the original password,
                            // and reports through the same callback.
                            StorefrontRequests.login(userCreated.getEmail(), password, callback);
                        } else {
                            String error = response.data().getCustomerCreate().getUserErrors().get(0).getMessage();
                            // The first user error message, such as a rejection of the email or
                            // password, is passed through.
                            callback.onError(error);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError(MyApplication.getInstance().getResources().getString(R.string.generic_error_message));
                    }
                }
            });

        } catch (Exception ex) {
            callback.onError(MyApplication.getInstance().getResources().getString(R.string.generic_error_message));
            ex.printStackTrace();
        }

    }

    /**
     * Changes only the names. The empty phone makes updateCustomerProfile leave the stored phone
     * untouched.
     */
    public static void updateName(String firstName, String lastName, final Callback<Boolean> callback) {
       updateCustomerProfile(firstName,lastName,"",callback);
    }

    /**
     * Updates the signed-in customer's names, marketing consent and optionally phone, then mirrors
     * the names into Customer.current().
     */
    public static void updateCustomerProfile(final String firstName, final String lastName, final String phone, final Callback<Boolean> callback) {
        try {
            // The token is read from Customer.current(); there is no signed-in check here, unlike
            // the address methods.
            String accessToken = Customer.current().accessToken;
            // Marketing consent is set to true on every profile update.
            Storefront.CustomerUpdateInput customerUpdateInput = new Storefront.CustomerUpdateInput().setFirstName(firstName).setLastName(lastName).setAcceptsMarketing(true);
            // An empty phone is left out of the input, so the server keeps the current value.
            if(phone.length() > 0){
                customerUpdateInput.setPhone(phone);
            }
            Storefront.MutationQuery query = Storefront.mutation(mutationQuery ->
                    mutationQuery.customerUpdate(accessToken, customerUpdateInput, createPayload ->
                            createPayload.customer(customerQuery -> customerQuery.id().email().firstName().lastName())
                                    .userErrors(userErrorQuery -> userErrorQuery.field().message())));
            MyApplication.getGraphClient().mutateGraph(query).enqueue(new GraphCall.Callback<Storefront.Mutation>() {
                @Override
                public void onFailure(GraphError error) {
                    callback.onError(MyApplication.getInstance().getResources().getString(R.string.generic_error_message));
                    Log.e("Shopify GraphQL", "Failed to execute query - " + error.getMessage().toString());
                }

                @Override
                public void onResponse(GraphResponse<Storefront.Mutation> response) {
                    try {
                        // As in register, only user errors are checked before success.
                        if (response.data().getCustomerUpdate().getUserErrors().isEmpty()) {
                            response.data().getCustomerUpdate().getCustomer().getEmail();
                            // The names are changed on Customer.current() in memory only, with
                            // fullName rebuilt as "first last". The phone is not copied and
                            // Customer.save is not called.
                            Customer.current().firstName = firstName;
                            Customer.current().lastName = lastName;
                            Customer.current().fullName = firstName + " " + lastName;
                            callback.onSuccess(true);
                        } else {
                            String error = response.data().getCustomerUpdate().getUserErrors().get(0).getMessage();
                            // Only the first user error is forwarded.
                            callback.onError(error);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError(MyApplication.getInstance().getResources().getString(R.string.generic_error_message));
                    }
                }
            });


        } catch (Exception ex) {
            callback.onError(MyApplication.getInstance().getResources().getString(R.string.generic_error_message));
            ex.printStackTrace();
        }

    }

    /**
     * Asks the storefront to start password recovery for the given email and reports true when no
     * user errors come back.
     */
    public static void recoverPassword(String email, final Callback<Boolean> callback) {
        try {
            Storefront.MutationQuery query = Storefront.mutation(mutationQuery ->
                    mutationQuery.customerRecover(email, createPayload -> createPayload.userErrors(userErrorQuery ->
                            userErrorQuery.field().message())));

            MyApplication.getGraphClient().mutateGraph(query).enqueue(new GraphCall.Callback<Storefront.Mutation>() {
                @Override
                public void onFailure(GraphError error) {
                    callback.onError(error.getMessage());
                    Log.e("Shopify GraphQL", "Failed to execute query - " + error.getMessage().toString());
                }

                @Override
                public void onResponse(GraphResponse<Storefront.Mutation> response) {
                    try {
                        // Success only means the request was accepted without user errors; nothing
                        // else in the reply is read.
                        if (response.data().getCustomerRecover().getUserErrors().isEmpty()) {
                            callback.onSuccess(true);
                        } else {
                            // Every user error yields the same fixed message, whatever the server
                            // says.
                            callback.onError("Password reset Failed");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError("Password reset Failed");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
