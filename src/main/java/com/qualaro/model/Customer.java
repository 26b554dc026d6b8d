package com.qualaro.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A customer of the store, and the signed-in one for the app (null while nobody is signed in).
 * The signed-in customer is kept in memory; a restart signs in again from the saved credentials.
 */
public class Customer {

    /**
     * One static slot for the whole process, with no synchronization. The last save wins.
     */
    private static Customer current;

    public String id = "";
    public String email = "";
    public String firstName = "";
    public String lastName = "";
    public String fullName = "";
    public String phone = "";
    public String password = "";
    public String initials = "";
    public String imageUrl = "";
    // Storefront access token of a Shopify customer; empty for the other platforms
    public String accessToken = "";
    public List<Address> addresses = new ArrayList<>();
    public Address defaultAddress;

    public static Customer current() {
        return current;
    }

    /**
     * Returns the same as current(), as does getInstance.
     */
    public static Customer getCurrent() {
        return current();
    }

    public static Customer getInstance() {
        return current();
    }

    public static void save(Customer customer) {
        current = customer;
    }

    /**
     * Besides building a new customer, this makes it the signed-in one through populateFromJson.
     */
    public static Customer load(JSONObject json) throws JSONException {
        return populateFromJson(json, new Customer());
    }

    /**
     * Fills the customer from the store's /v1/login (or /v1/register) reply and makes it the
     * signed-in customer. Keys that the reply leaves out keep the customer's values.
     */
    public static Customer populateFromJson(JSONObject json, Customer customer) throws JSONException {
        if (json.has("id")) customer.id = json.getString("id");
        if (json.has("email")) customer.email = json.getString("email");
        if (json.has("first_name")) customer.firstName = json.getString("first_name");
        if (json.has("last_name")) customer.lastName = json.getString("last_name");
        if (json.has("phone")) customer.phone = json.getString("phone");
        if (json.has("image_url")) customer.imageUrl = json.getString("image_url");
        // Recomputed on every call and trimmed, so first name "Ada" with no last name gives "Ada"
        // with no trailing space.
        customer.fullName = (customer.firstName + " " + customer.lastName).trim();
        // The list is replaced whole only when the key is present. A reply without it keeps the
        // previous addresses.
        if (json.has("addresses")) {
            JSONArray array = json.getJSONArray("addresses");
            customer.addresses = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Uses customer.email, which must already hold this reply's email, so the email is
                // read before the addresses.
                customer.addresses.add(Address.fromJson(array.getJSONObject(i), customer.email));
            }
        }
        // A missing or null default_address keeps the previous default.
        if (json.has("default_address") && !json.isNull("default_address")) {
            customer.defaultAddress = Address.fromJson(json.getJSONObject("default_address"), customer.email);
        }
        // Runs last, so an exception part-way leaves the signed-in customer unchanged. The object
        // passed in may already be part filled.
        save(customer);
        return customer;
    }
}
