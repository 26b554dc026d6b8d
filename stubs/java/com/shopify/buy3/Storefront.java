// Stand-in for Shopify's Mobile Buy SDK (com.shopify.buy3) Storefront: the Storefront API query
// builders, inputs and typed responses the app uses. A builder records its selection as a JSON
// tree (field -> true, or the nested selection; "_args" holds a field's arguments); a root
// operation adds its name and arguments. A typed response reads its fields from the JSON reply.
// Node types (Checkout, Customer, MailingAddress) always select their id.
package com.shopify.buy3;

import com.shopify.graphql.support.ID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public final class Storefront {

    public static MutationQuery mutation(Consumer<MutationQuery> definition) {
        MutationQuery query = new MutationQuery();
        definition.accept(query);
        return query;
    }

    public static QueryRootQuery query(Consumer<QueryRootQuery> definition) {
        QueryRootQuery query = new QueryRootQuery();
        definition.accept(query);
        return query;
    }

    static JSONObject put(JSONObject json, String key, Object value) {
        try {
            if (value instanceof Input) {
                value = ((Input<?>) value).json;
            } else if (value instanceof List) {
                JSONArray array = new JSONArray();
                for (Object item : (List<?>) value) {
                    array.put(item instanceof Input ? ((Input<?>) item).json : item);
                }
                value = array;
            } else if (value instanceof ID) {
                value = value.toString();
            }
            return json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- selections ----

    @SuppressWarnings("unchecked")
    static class Query<T extends Query<T>> {
        final JSONObject selection = new JSONObject();

        T field(String name) {
            put(selection, name, true);
            return (T) this;
        }

        <Q extends Query<Q>> T field(String name, Q sub, Consumer<Q> definition) {
            definition.accept(sub);
            put(selection, name, sub.selection);
            return (T) this;
        }
    }

    /** A root (query or mutation): one operation with its arguments and selection. */
    static class RootQuery<T extends RootQuery<T>> extends Query<T> {
        private final JSONObject body = new JSONObject();

        <Q extends Query<Q>> T operation(String name, Q sub, Consumer<Q> definition, Object... args) {
            JSONObject arguments = new JSONObject();
            for (int i = 0; i < args.length; i += 2) {
                put(arguments, (String) args[i], args[i + 1]);
            }
            // A second operation on one root replaces this name and these arguments, and body()
            // sends only that operation's selection; the real root query sends every root field
            // selected on it.
            put(body, "operation", name);
            put(body, "args", arguments);
            return field(name, sub, definition);
        }

        JSONObject body() {
            return put(body, "selection", selection.opt(body.optString("operation")));
        }
    }

    public static final class MutationQuery extends RootQuery<MutationQuery> {
        public MutationQuery checkoutCreate(CheckoutCreateInput input, Consumer<PayloadQuery> definition) {
            return operation("checkoutCreate", new PayloadQuery(), definition, "input", input);
        }

        public MutationQuery checkoutShippingLineUpdate(ID checkoutId, String shippingRateHandle, Consumer<PayloadQuery> definition) {
            return operation("checkoutShippingLineUpdate", new PayloadQuery(), definition, "checkoutId", checkoutId, "shippingRateHandle", shippingRateHandle);
        }

        public MutationQuery checkoutDiscountCodeApply(String discountCode, ID checkoutId, Consumer<PayloadQuery> definition) {
            return operation("checkoutDiscountCodeApply", new PayloadQuery(), definition, "discountCode", discountCode, "checkoutId", checkoutId);
        }

        public MutationQuery customerAccessTokenCreate(CustomerAccessTokenCreateInput input, Consumer<PayloadQuery> definition) {
            return operation("customerAccessTokenCreate", new PayloadQuery(), definition, "input", input);
        }

        public MutationQuery customerCreate(CustomerCreateInput input, Consumer<PayloadQuery> definition) {
            return operation("customerCreate", new PayloadQuery(), definition, "input", input);
        }

        public MutationQuery customerUpdate(String customerAccessToken, CustomerUpdateInput customer, Consumer<PayloadQuery> definition) {
            return operation("customerUpdate", new PayloadQuery(), definition, "customerAccessToken", customerAccessToken, "customer", customer);
        }

        public MutationQuery customerRecover(String email, Consumer<PayloadQuery> definition) {
            return operation("customerRecover", new PayloadQuery(), definition, "email", email);
        }

        public MutationQuery customerAddressCreate(String customerAccessToken, MailingAddressInput address, Consumer<PayloadQuery> definition) {
            return operation("customerAddressCreate", new PayloadQuery(), definition, "customerAccessToken", customerAccessToken, "address", address);
        }

        public MutationQuery customerAddressUpdate(String customerAccessToken, ID id, MailingAddressInput address, Consumer<PayloadQuery> definition) {
            return operation("customerAddressUpdate", new PayloadQuery(), definition, "customerAccessToken", customerAccessToken, "id", id, "address", address);
        }

        public MutationQuery customerAddressDelete(ID id, String customerAccessToken, Consumer<PayloadQuery> definition) {
            return operation("customerAddressDelete", new PayloadQuery(), definition, "id", id, "customerAccessToken", customerAccessToken);
        }
    }

    public static final class QueryRootQuery extends RootQuery<QueryRootQuery> {
        public QueryRootQuery customer(String customerAccessToken, Consumer<CustomerQuery> definition) {
            return operation("customer", new CustomerQuery(), definition, "customerAccessToken", customerAccessToken);
        }

        public QueryRootQuery node(ID id, Consumer<NodeQuery> definition) {
            return operation("node", new NodeQuery(), definition, "id", id);
        }
    }

    /** The selection of any mutation's payload. */
    public static final class PayloadQuery extends Query<PayloadQuery> {
        /**
         * Offers every payload field to every mutation; the real SDK's per-mutation payload
         * queries offer only the fields that mutation's payload has.
         */
        public PayloadQuery checkout(Consumer<CheckoutQuery> definition) {
            return field("checkout", new CheckoutQuery(), definition);
        }

        public PayloadQuery customer(Consumer<CustomerQuery> definition) {
            return field("customer", new CustomerQuery(), definition);
        }

        public PayloadQuery customerAddress(Consumer<MailingAddressQuery> definition) {
            return field("customerAddress", new MailingAddressQuery(), definition);
        }

        public PayloadQuery customerAccessToken(Consumer<CustomerAccessTokenQuery> definition) {
            return field("customerAccessToken", new CustomerAccessTokenQuery(), definition);
        }

        public PayloadQuery deletedCustomerAddressId() {
            return field("deletedCustomerAddressId");
        }

        public PayloadQuery userErrors(Consumer<UserErrorQuery> definition) {
            return field("userErrors", new UserErrorQuery(), definition);
        }
    }

    public static final class UserErrorQuery extends Query<UserErrorQuery> {
        public UserErrorQuery field() { return field("field"); }
        public UserErrorQuery message() { return field("message"); }
    }

    public static final class NodeQuery extends Query<NodeQuery> {
        /**
         * Selects only id; the real NodeQuery also selects __typename, which the real SDK reads to
         * choose the node's response type.
         */
        NodeQuery() { field("id"); }

        /** Fragment on Checkout, the only node type the app asks for: merged into this selection. */
        public NodeQuery onCheckout(Consumer<CheckoutQuery> definition) {
            // The real SDK sends these fields as an inline fragment on Checkout, so they apply
            // only when the node is a checkout; here they are asked of any node.
            CheckoutQuery checkout = new CheckoutQuery();
            definition.accept(checkout);
            for (Iterator<String> names = checkout.selection.keys(); names.hasNext(); ) {
                String name = names.next();
                put(selection, name, checkout.selection.opt(name));
            }
            return this;
        }
    }

    public static final class CheckoutQuery extends Query<CheckoutQuery> {
        CheckoutQuery() { field("id"); }
        public CheckoutQuery webUrl() { return field("webUrl"); }
        public CheckoutQuery note() { return field("note"); }
        public CheckoutQuery totalPrice() { return field("totalPrice"); }
        public CheckoutQuery totalTax() { return field("totalTax"); }
        public CheckoutQuery paymentDue() { return field("paymentDue"); }
        public CheckoutQuery requiresShipping() { return field("requiresShipping"); }

        public CheckoutQuery availableShippingRates(Consumer<AvailableShippingRatesQuery> definition) {
            return field("availableShippingRates", new AvailableShippingRatesQuery(), definition);
        }
    }

    public static final class AvailableShippingRatesQuery extends Query<AvailableShippingRatesQuery> {
        public AvailableShippingRatesQuery ready() { return field("ready"); }

        public AvailableShippingRatesQuery shippingRates(Consumer<ShippingRateQuery> definition) {
            return field("shippingRates", new ShippingRateQuery(), definition);
        }
    }

    public static final class ShippingRateQuery extends Query<ShippingRateQuery> {
        public ShippingRateQuery handle() { return field("handle"); }
        public ShippingRateQuery title() { return field("title"); }
        public ShippingRateQuery price() { return field("price"); }
    }

    public static final class CustomerAccessTokenQuery extends Query<CustomerAccessTokenQuery> {
        public CustomerAccessTokenQuery accessToken() { return field("accessToken"); }
        public CustomerAccessTokenQuery expiresAt() { return field("expiresAt"); }
    }

    public static final class CustomerQuery extends Query<CustomerQuery> {
        CustomerQuery() { field("id"); }
        public CustomerQuery id() { return field("id"); }
        public CustomerQuery email() { return field("email"); }
        public CustomerQuery firstName() { return field("firstName"); }
        public CustomerQuery lastName() { return field("lastName"); }
        public CustomerQuery phone() { return field("phone"); }

        public CustomerQuery defaultAddress(Consumer<MailingAddressQuery> definition) {
            return field("defaultAddress", new MailingAddressQuery(), definition);
        }

        public CustomerQuery addresses(Consumer<AddressesArguments> arguments, Consumer<MailingAddressConnectionQuery> definition) {
            MailingAddressConnectionQuery connection = new MailingAddressConnectionQuery();
            AddressesArguments args = new AddressesArguments();
            arguments.accept(args);
            put(connection.selection, "_args", args.json);
            return field("addresses", connection, definition);
        }

        public static final class AddressesArguments {
            final JSONObject json = new JSONObject();

            public AddressesArguments first(Integer first) {
                put(json, "first", first);
                return this;
            }
        }
    }

    public static final class MailingAddressConnectionQuery extends Query<MailingAddressConnectionQuery> {
        public MailingAddressConnectionQuery edges(Consumer<MailingAddressEdgeQuery> definition) {
            return field("edges", new MailingAddressEdgeQuery(), definition);
        }
    }

    public static final class MailingAddressEdgeQuery extends Query<MailingAddressEdgeQuery> {
        public MailingAddressEdgeQuery node(Consumer<MailingAddressQuery> definition) {
            return field("node", new MailingAddressQuery(), definition);
        }
    }

    public static final class MailingAddressQuery extends Query<MailingAddressQuery> {
        MailingAddressQuery() { field("id"); }
        public MailingAddressQuery firstName() { return field("firstName"); }
        public MailingAddressQuery lastName() { return field("lastName"); }
        public MailingAddressQuery name() { return field("name"); }
        public MailingAddressQuery address1() { return field("address1"); }
        public MailingAddressQuery address2() { return field("address2"); }
        public MailingAddressQuery city() { return field("city"); }
        public MailingAddressQuery province() { return field("province"); }
        public MailingAddressQuery country() { return field("country"); }
        public MailingAddressQuery zip() { return field("zip"); }
        public MailingAddressQuery phone() { return field("phone"); }
    }

    // ---- inputs ----

    @SuppressWarnings("unchecked")
    static class Input<T extends Input<T>> {
        final JSONObject json = new JSONObject();

        /**
         * A null value removes the key, since org.json's put drops it, so the field is left out;
         * the real input types send an explicit null for a field set to null.
         */
        T set(String key, Object value) {
            put(json, key, value);
            return (T) this;
        }
    }

    public static final class MailingAddressInput extends Input<MailingAddressInput> {
        public MailingAddressInput setFirstName(String value) { return set("firstName", value); }
        public MailingAddressInput setLastName(String value) { return set("lastName", value); }
        public MailingAddressInput setAddress1(String value) { return set("address1", value); }
        public MailingAddressInput setAddress2(String value) { return set("address2", value); }
        public MailingAddressInput setCity(String value) { return set("city", value); }
        public MailingAddressInput setProvince(String value) { return set("province", value); }
        public MailingAddressInput setCountry(String value) { return set("country", value); }
        public MailingAddressInput setZip(String value) { return set("zip", value); }
        public MailingAddressInput setPhone(String value) { return set("phone", value); }
    }

    public static final class AttributeInput extends Input<AttributeInput> {
        public AttributeInput(String key, String value) {
            set("key", key).set("value", value);
        }
    }

    public static final class CheckoutLineItemInput extends Input<CheckoutLineItemInput> {
        public CheckoutLineItemInput(int quantity, ID variantId) {
            set("quantity", quantity).set("variantId", variantId);
        }

        public CheckoutLineItemInput setCustomAttributes(List<AttributeInput> value) { return set("customAttributes", value); }
    }

    public static final class CheckoutCreateInput extends Input<CheckoutCreateInput> {
        public CheckoutCreateInput setEmail(String value) { return set("email", value); }
        public CheckoutCreateInput setNote(String value) { return set("note", value); }
        public CheckoutCreateInput setShippingAddress(MailingAddressInput value) { return set("shippingAddress", value); }
        public CheckoutCreateInput setLineItems(List<CheckoutLineItemInput> value) { return set("lineItems", value); }
    }

    public static final class CustomerAccessTokenCreateInput extends Input<CustomerAccessTokenCreateInput> {
        public CustomerAccessTokenCreateInput(String email, String password) {
            set("email", email).set("password", password);
        }
    }

    public static final class CustomerCreateInput extends Input<CustomerCreateInput> {
        public CustomerCreateInput(String email, String password) {
            set("email", email).set("password", password);
        }

        public CustomerCreateInput setFirstName(String value) { return set("firstName", value); }
        public CustomerCreateInput setLastName(String value) { return set("lastName", value); }
        public CustomerCreateInput setAcceptsMarketing(Boolean value) { return set("acceptsMarketing", value); }
    }

    public static final class CustomerUpdateInput extends Input<CustomerUpdateInput> {
        public CustomerUpdateInput setFirstName(String value) { return set("firstName", value); }
        public CustomerUpdateInput setLastName(String value) { return set("lastName", value); }
        public CustomerUpdateInput setPhone(String value) { return set("phone", value); }
        public CustomerUpdateInput setAcceptsMarketing(Boolean value) { return set("acceptsMarketing", value); }
    }

    // ---- responses ----

    /** A response object: reads its fields from the JSON reply. */
    static class Response {
        final JSONObject json;

        Response(JSONObject json) {
            this.json = json;
        }

        String string(String key) {
            return json.isNull(key) ? null : json.optString(key);
        }

        ID id() {
            return json.isNull("id") ? null : new ID(json.optString("id"));
        }

        BigDecimal money(String key) {
            return json.isNull(key) ? null : new BigDecimal(json.optString(key));
        }

        <R> R object(String key, Function<JSONObject, R> reader) {
            JSONObject value = json.optJSONObject(key);
            return value == null ? null : reader.apply(value);
        }

        <R> List<R> list(String key, Function<JSONObject, R> reader) {
            JSONArray array = json.optJSONArray(key);
            if (array == null) {
                return null;
            }
            List<R> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                items.add(reader.apply(array.optJSONObject(i)));
            }
            return items;
        }
    }

    public interface Node {
        ID getId();
    }

    /**
     * getNode always reads the node as a Checkout, whatever its type; the real QueryRoot builds
     * the type named by the reply's __typename.
     */
    public static final class QueryRoot extends Response {
        QueryRoot(JSONObject json) { super(json); }
        public Customer getCustomer() { return object("customer", Customer::new); }
        /** Only checkouts are asked for as nodes. */
        public Node getNode() { return object("node", Checkout::new); }
    }

    public static final class Mutation extends Response {
        Mutation(JSONObject json) { super(json); }
        /**
         * All mutations share one Payload type here; the real Mutation returns a distinct payload
         * class for each, such as CheckoutCreatePayload or CustomerCreatePayload.
         */
        public Payload getCheckoutCreate() { return object("checkoutCreate", Payload::new); }
        public Payload getCheckoutShippingLineUpdate() { return object("checkoutShippingLineUpdate", Payload::new); }
        public Payload getCheckoutDiscountCodeApply() { return object("checkoutDiscountCodeApply", Payload::new); }
        public Payload getCustomerAccessTokenCreate() { return object("customerAccessTokenCreate", Payload::new); }
        public Payload getCustomerCreate() { return object("customerCreate", Payload::new); }
        public Payload getCustomerUpdate() { return object("customerUpdate", Payload::new); }
        public Payload getCustomerRecover() { return object("customerRecover", Payload::new); }
        public Payload getCustomerAddressCreate() { return object("customerAddressCreate", Payload::new); }
        public Payload getCustomerAddressUpdate() { return object("customerAddressUpdate", Payload::new); }
        public Payload getCustomerAddressDelete() { return object("customerAddressDelete", Payload::new); }
    }

    /** The payload of any mutation. */
    public static final class Payload extends Response {
        Payload(JSONObject json) { super(json); }
        public List<UserError> getUserErrors() { return list("userErrors", UserError::new); }
        public Checkout getCheckout() { return object("checkout", Checkout::new); }
        public Customer getCustomer() { return object("customer", Customer::new); }
        public MailingAddress getCustomerAddress() { return object("customerAddress", MailingAddress::new); }
        public CustomerAccessToken getCustomerAccessToken() { return object("customerAccessToken", CustomerAccessToken::new); }
        public String getDeletedCustomerAddressId() { return string("deletedCustomerAddressId"); }
    }

    public static final class UserError extends Response {
        UserError(JSONObject json) { super(json); }
        public String getMessage() { return string("message"); }
    }

    public static final class Checkout extends Response implements Node {
        Checkout(JSONObject json) { super(json); }
        public ID getId() { return id(); }
        public String getWebUrl() { return string("webUrl"); }
        public String getNote() { return string("note"); }
        public BigDecimal getTotalPrice() { return money("totalPrice"); }
        public AvailableShippingRates getAvailableShippingRates() { return object("availableShippingRates", AvailableShippingRates::new); }
    }

    public static final class AvailableShippingRates extends Response {
        AvailableShippingRates(JSONObject json) { super(json); }
        public Boolean getReady() { return json.isNull("ready") ? null : json.optBoolean("ready"); }
        public List<ShippingRate> getShippingRates() { return list("shippingRates", ShippingRate::new); }
    }

    public static final class ShippingRate extends Response {
        ShippingRate(JSONObject json) { super(json); }
        public String getHandle() { return string("handle"); }
        public String getTitle() { return string("title"); }
        public BigDecimal getPrice() { return money("price"); }
    }

    public static final class CustomerAccessToken extends Response {
        CustomerAccessToken(JSONObject json) { super(json); }
        public String getAccessToken() { return string("accessToken"); }
    }

    public static final class Customer extends Response implements Node {
        Customer(JSONObject json) { super(json); }
        public ID getId() { return id(); }
        public String getEmail() { return string("email"); }
        public String getFirstName() { return string("firstName"); }
        public String getLastName() { return string("lastName"); }
        public String getPhone() { return string("phone"); }
        public MailingAddress getDefaultAddress() { return object("defaultAddress", MailingAddress::new); }
        public MailingAddressConnection getAddresses() { return object("addresses", MailingAddressConnection::new); }
    }

    public static final class MailingAddressConnection extends Response {
        MailingAddressConnection(JSONObject json) { super(json); }
        public List<MailingAddressEdge> getEdges() { return list("edges", MailingAddressEdge::new); }
    }

    public static final class MailingAddressEdge extends Response {
        MailingAddressEdge(JSONObject json) { super(json); }
        public MailingAddress getNode() { return object("node", MailingAddress::new); }
    }

    public static final class MailingAddress extends Response implements Node {
        MailingAddress(JSONObject json) { super(json); }
        public ID getId() { return id(); }
        public String getFirstName() { return string("firstName"); }
        public String getLastName() { return string("lastName"); }
        public String getAddress1() { return string("address1"); }
        public String getAddress2() { return string("address2"); }
        public String getCity() { return string("city"); }
        public String getProvince() { return string("province"); }
        public String getCountry() { return string("country"); }
        public String getZip() { return string("zip"); }
        public String getPhone() { return string("phone"); }
    }
}
