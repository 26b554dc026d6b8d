/*
 * Holds one customer postal address as plain strings. Customer.populateFromJson builds each of its
 * addresses through fromJson and passes in the customer's own email. The setters let callers
 * change any field afterwards.
 */
package com.qualaro.model;

import org.json.JSONObject;

/**
 * A postal address of a customer.
 */
public class Address {

    /**
     * Every field starts as the empty string, so a new Address reads as blank rather than null
     * until a setter stores something else.
     */
    private String id = "";
    private String firstName = "";
    private String lastName = "";
    private String address1 = "";
    private String address2 = "";
    private String city = "";
    private String province = "";
    private String country = "";
    private String zip = "";
    private String phone = "";
    private String email = "";

    /**
     * An address of the store's login reply; a missing key reads as empty.
     */
    public static Address fromJson(JSONObject json, String email) {
        // optString returns "" for a missing key and turns a non-string value into its text. For
        // example, a numeric id of 42 becomes "42".
        Address address = new Address();
        address.setId(json.optString("id"));
        address.setFirstName(json.optString("first_name"));
        address.setLastName(json.optString("last_name"));
        address.setAddress1(json.optString("address1"));
        address.setAddress2(json.optString("address2"));
        address.setCity(json.optString("city"));
        address.setProvince(json.optString("province"));
        address.setCountry(json.optString("country"));
        address.setZip(json.optString("zip"));
        address.setPhone(json.optString("phone"));
        // The email is the caller's argument, not a key of this JSON object.
        // Customer.populateFromJson passes the customer's email, so every address it builds
        // carries that same email.
        address.setEmail(email);
        return address;
    }

    public String id() { return id; }
    public String firstName() { return firstName; }
    public String lastName() { return lastName; }
    public String address1() { return address1; }
    public String address2() { return address2; }
    public String city() { return city; }
    public String province() { return province; }
    public String country() { return country; }
    public String zip() { return zip; }
    public String phone() { return phone; }

    public void setId(String id) { this.id = id; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public void setAddress1(String address1) { this.address1 = address1; }
    public void setAddress2(String address2) { this.address2 = address2; }
    public void setCity(String city) { this.city = city; }
    public void setProvince(String province) { this.province = province; }
    public void setCountry(String country) { this.country = country; }
    public void setZip(String zip) { this.zip = zip; }
    public void setPhone(String phone) { this.phone = phone; }
    public void setEmail(String email) { this.email = email; }
}
