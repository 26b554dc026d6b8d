/*
 * Tests StoreApi's network calls against canned store replies, chosen by the app id set in
 * AppConfig before each call. Each callback call hands its outcome to a Result, and the test
 * blocks on Result.await until the reply arrives. The assertions fix how products, reviews, app
 * lists, filter groups and error texts come out of those replies. Some calls return their result
 * directly rather than through a callback. Tests share static state (AppConfig, Settings,
 * Customer, FilterActivity.filterGroups), so each test sets what it reads, and two of them put it
 * back at the end.
 */
package com.qualaro.robin.parser;

import com.qualaro.AppTest;
import com.qualaro.model.App;
import com.qualaro.model.AppConfig;
import com.qualaro.model.Customer;
import com.qualaro.model.FilterGroup;
import com.qualaro.model.Product;
import com.qualaro.model.Settings;
import com.qualaro.robin.activity.FilterActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** StoreApi's calls against the store stand-in: what reaches the callback on success and failure. */
public class StoreApiTest extends AppTest {

    /** Records what a StoreApi call hands its callback. */
    static class Result<T> implements Callback<T> {
        T data;
        String error;
        /**
         * Either callback sets done, so await returns on success and on failure alike; whether
         * data or error is set tells which callback ran.
         */
        boolean done;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onError(String error) {
            this.error = error;
            done = true;
        }

        /**
         * Blocks through AppTest's waitFor until a callback has set done, then returns this so a
         * call can chain straight to data or error.
         */
        Result<T> await() {
            waitFor("a reply", () -> done);
            return this;
        }
    }

    /**
     * The app id picks the store whose replies are served; each block makes a call, awaits it,
     * then checks fields of the parsed models.
     */
    @Test
    public void productsByIdReviewsAndAppInfo() {
        AppConfig.appId = "crafterscorner";
        Result<List> byId = new Result<>();
        // Three ids, one of them not numeric, give two products, so the unknown id yields no entry
        // and the call still succeeds.
        StoreApi.fetchProductsById("7001,7005,nope", byId);
        List<Product> products = byId.await().data;
        assertEquals(2, products.size());
        assertEquals("Merino Wool Yarn", products.get(0).getName());
        assertEquals(15f, products.get(0).getComparePrice(), 0.001);  // retailPrice
        assertTrue(products.get(1).isAvailable());  // no quantity: in stock

        Result<Product> reviews = new Result<>();
        StoreApi.fetchReviews("7001", reviews);
        assertEquals(4.5f, reviews.await().data.getRating(), 0.001);
        // reviews.data is read here without await, since the await above already waited on this
        // same Result.
        assertEquals("Ana", reviews.data.getReviews().get(0).getCustomerName());
        Result<Product> none = new Result<>();
        StoreApi.fetchReviews("nope", none);  // a failed request still answers, with no reviews
        assertTrue(none.await().data.getReviews().isEmpty());

        Result<List> byQuery = new Result<>();
        // With true the first argument is a search text; with false, as below, it is an app id.
        StoreApi.fetchAppInfo("craft", true, byQuery);
        assertEquals(2, byQuery.await().data.size());
        Result<List> byAppId = new Result<>();
        StoreApi.fetchAppInfo("woodwool", false, byAppId);
        // The list is raw, so its element is cast to App before reading the platform.
        assertEquals("WooCommerce", ((App) byAppId.await().data.get(0)).getPlatform());
        Result<List> other = new Result<>();
        // No match reaches onSuccess with an empty list, not onError.
        StoreApi.fetchAppInfo("Wood & Stone", true, other);  // the whole text is searched
        assertTrue(other.await().data.isEmpty());
    }

    /**
     * Three kinds of failure, each checked by the exact string that reaches onError.
     */
    @Test
    public void failedRequestsReachOnError() throws Exception {
        AppConfig.appId = "nostore";
        Result<JSONObject> store = new Result<>();
        StoreApi.fetchStoreData(store);
        // An app id with no store gives the error string "invalid".
        assertEquals("invalid", store.await().error);

        AppConfig.appId = "crafterscorner";
        Result<JSONObject> login = new Result<>();
        StoreApi.postJson(AppConfig.baseUrl + "/v1/login?appid=crafterscorner",
                new JSONObject("{\"email\": \"jane@example.com\", \"password\": \"wrong\"}"), login);
        // A rejected login reaches onError with the same generic message that a failed
        // notifications fetch gives below.
        assertEquals("Error while fetching json data", login.await().error);
        // fetchProductsByCollection is synchronous: it returns its result directly, and for an
        // unknown collection that result is null.
        assertNull(StoreApi.fetchProductsByCollection("999", 1, "", ""));

        AppConfig.baseUrl = "http://127.0.0.1:1";  // nothing listens there
        Result<List> byId = new Result<>();
        StoreApi.fetchProductsById("7001", byId);
        // With no server, fetchProductsById reports an empty error string, while
        // fetchNotifications reports the generic message.
        assertEquals("", byId.await().error);
        Result<List> notifications = new Result<>();
        StoreApi.fetchNotifications(notifications);
        assertEquals("Error while fetching json data", notifications.await().error);
    }

    /**
     * Registers an email with a plus sign, signs in locally with no id, runs updateCustomerTags,
     * then reads the tags from a fresh login reply.
     */
    @Test
    public void customerTagsReachAnEmailWithAPlus() throws Exception {
        AppConfig.appId = "crafterscorner";
        JSONObject ana = new JSONObject("{\"email\": \"ana+knits@example.com\", \"password\": \"purl\"}");
        // The registration reply goes to a Result that is never awaited; the account it creates is
        // what the later login reads back.
        StoreApi.postJson(AppConfig.baseUrl + "/v1/register?appid=crafterscorner", ana, new Result<JSONObject>());
        Customer.load(ana);  // signed in, with no id
        StoreApi.updateCustomerTags();  // the tasks run one after another
        Result<JSONObject> login = new Result<>();
        StoreApi.postJson(AppConfig.baseUrl + "/v1/login?appid=crafterscorner", ana, login);
        assertEquals(1, login.await().data.getJSONArray("tags").length());
        // Clears the saved customer so later tests do not start signed in.
        Customer.save(null);
    }

    /**
     * parseFilters fills the static FilterActivity.filterGroups from a search reply; the two app
     * ids give the two reply shapes noted beside them.
     */
    @Test
    public void filterGroupsComeFromFiltersOrFacetsUnlessAFilterWasSent() throws Exception {
        // With this setting on, a reply to a filtered request leaves the groups untouched, as the
        // end of the test checks.
        Settings.sortFilterEnabled = true;
        AppConfig.appId = "crafterscorner";  // "filters": groups with their aliases
        JsonParser.parseFilters(StoreApi.searchProducts("", 1, "", ""));
        FilterGroup vendor = FilterActivity.filterGroups.get(0);
        assertEquals("Vendor", vendor.getTitle());
        assertEquals("vendor", vendor.getAlias());

        AppConfig.appId = "hippohome";  // "facets": alias -> {value: count}, price ranges as JSON
        JsonParser.parseFilters(StoreApi.searchProducts("", 1, "", ""));
        List<FilterGroup> facets = FilterActivity.filterGroups;
        FilterGroup price = facets.get(facets.size() - 1);
        assertEquals("price", price.getTitle());
        // A price value's name is itself JSON text with a from bound, here 0.
        assertEquals(0, new JSONObject(price.getValues().get(0).getName()).getInt("from"));
        // Facet values carry their counts; the first value of the first group counts 2.
        assertEquals(2, facets.get(0).getValues().get(0).getCount());

        // A reply to a filtered request keeps the groups the filter was chosen from.
        JsonParser.parseFilters(StoreApi.searchProducts("", 1, "vendor:Bengal Crafts", ""));
        // The same list object, not an equal copy: parseFilters did not replace it.
        assertSame(facets, FilterActivity.filterGroups);
        Settings.sortFilterEnabled = false;
        // With the setting off, the same filtered request does replace the list.
        JsonParser.parseFilters(StoreApi.searchProducts("", 1, "vendor:Bengal Crafts", ""));
        assertFalse(facets == FilterActivity.filterGroups);
    }
}
