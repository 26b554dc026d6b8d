/*
 * Builds store-API request URLs from AppConfig.baseUrl and AppConfig.appId, then fetches JSON
 * either on the calling thread through JsonHttpClient or on single-use AsyncTask subclasses. Each
 * asynchronous entry point wraps the caller's typed callback in a DefaultCallback that overrides
 * just one method. The task stores its result in a field during doInBackground, and onPostExecute
 * passes it to deliverResult, which calls that overridden method. The wrapper then turns a null
 * result into onError, or passes the result to onSuccess. Settings.useV2Api and the AppConfig
 * values are read when each request URL is built, so changes made before a call take effect on
 * that call.
 */
package com.qualaro.robin.parser;

import android.os.AsyncTask;
import android.util.Log;

import com.qualaro.model.AppConfig;
import com.qualaro.model.Checkout;
import com.qualaro.model.Customer;
import com.qualaro.model.Message;
import com.qualaro.model.Product;
import com.qualaro.model.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreApi {

    /**
     * The task sends json as the request body. A null response, whether from a failed request or
     * an unparseable reply, reaches the caller as onError with a fixed message; otherwise the raw
     * object goes to onSuccess.
     */
    public static void postJson(String url, JSONObject json, final com.qualaro.robin.parser.Callback<JSONObject> callback) {
        PostJsonTask task = new PostJsonTask(json, new DefaultCallback() {
            @Override
            public void onJson(JSONObject data) {
                if (data != null) {
                    callback.onSuccess(data);
                }
                else {
                    callback.onError("Error while fetching json data");
                }
            }
        });
        task.execute(url);
    }

    /**
     * byQuery picks how AppInfoTask reads query: true treats it as search text, false as an app
     * id. A non-null reply is turned into a list by JsonParser.parseApps before onSuccess.
     */
    public static void fetchAppInfo(String query, Boolean byQuery, final com.qualaro.robin.parser.Callback<List> callback) {
        AppInfoTask task = new AppInfoTask(byQuery, new DefaultCallback() {
            @Override
            public void onJson(JSONObject data) {
                if (data != null) {
                    List apps = JsonParser.parseApps(data);
                    callback.onSuccess(apps);
                }
                else {
                    callback.onError("Error while fetching json data");
                }
            }
        });
        // query becomes params[0] of AppInfoTask.doInBackground.
        task.execute(query);
    }

    public static void fetchJson(String url, final com.qualaro.robin.parser.Callback<JSONObject> callback) {
        JsonTask task = new JsonTask(new DefaultCallback() {
            @Override
            public void onJson(JSONObject data) {
                if (data != null) {
                    callback.onSuccess(data);
                }
                else {
                    callback.onError("Error while fetching json data");
                }
            }
        });
        task.execute(url);
    }

    public static void updateCustomerTags() {
        // Id and email are URL-encoded, so '+' or '&' in an email reach the server as sent; the
        // response is ignored.
        String url = AppConfig.baseUrl + "/update_tags?appid=" + AppConfig.appId;
        // The catch cannot run in practice, since every Java platform must support UTF-8.
        try {
            url += "&customer_id=" + URLEncoder.encode(Customer.getInstance().id, "UTF-8") +
                    "&email=" + URLEncoder.encode(Customer.getInstance().email, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        JsonTask task = new JsonTask(new DefaultCallback() {
            @Override
            public void onJson(JSONObject data) { }
        });
        task.execute(url);
    }

    /**
     * The reply is always parsed with ShopifyParser.parseOrders, whatever AppConfig.platform
     * holds. A null reply becomes onError.
     */
    public static void fetchOrders(String customerId, final com.qualaro.robin.parser.Callback<List<Checkout>> callback) {
        OrdersTask task = new OrdersTask(new DefaultCallback() {
            @Override
            public void onJson(JSONObject data) {
                if (data != null) {
                    List<Checkout> orders = ShopifyParser.parseOrders(data);
                    callback.onSuccess(orders);
                }
                else {
                    callback.onError("Error while fetching json data");
                }
            }
        });
        task.execute(customerId);
    }

    /**
     * NotificationsTask hands over a parsed message list, or null when no response came back; null
     * is reported as onError.
     */
    public static void fetchNotifications(final com.qualaro.robin.parser.Callback<List> callback) {
        NotificationsTask task = new NotificationsTask(new DefaultCallback() {
            @Override
            public void onNotifications(List<Message> messages) {
                if (messages != null) {
                    callback.onSuccess(messages);
                }
                else {
                    callback.onError("Error while fetching json data");
                }
            }
        });
        task.execute();
    }

    /**
     * A null response is reported as onError with the message "invalid"; any other object goes to
     * onSuccess unparsed.
     */
    public static void fetchStoreData(final com.qualaro.robin.parser.Callback<JSONObject> callback) {
        StoreDataTask task = new StoreDataTask(new DefaultCallback() {
            @Override
            public void onJson(JSONObject data) {
                if (data == null)
                    callback.onError("invalid");
                else
                    callback.onSuccess(data);
            }

        });
        task.execute();
    }

    /**
     * onSuccess is always called and onError never is. When the request fails, the reply has no
     * "slots" array, or no day is passed, the list is simply empty.
     */
    public static void fetchDeliverySlots(String day, final com.qualaro.robin.parser.Callback<List<String>> callback) {
        DeliverySlotsTask task = new DeliverySlotsTask(new DefaultCallback() {
            @Override
            public void onDeliverySlots(List<String> slots) {
                callback.onSuccess(slots);
            }
        });
        task.execute(day);
    }

    /**
     * Both callbacks always fire, in this order: areas first, then mandatory. If the request or
     * parsing fails, the callbacks receive an empty list and false, the task's field defaults.
     */
    public static void fetchDeliveryAreas(final com.qualaro.robin.parser.Callback<List<String>> areasCallback, final com.qualaro.robin.parser.Callback<Boolean> mandatoryCallback) {
        DeliveryAreasTask task = new DeliveryAreasTask(new DefaultCallback() {
            @Override
            public void onDeliveryAreas(List<String> areas, Boolean mandatory) {
                areasCallback.onSuccess(areas);
                mandatoryCallback.onSuccess(mandatory);
            }
        });
        task.execute();
    }

    /**
     * Runs the request on the calling thread and returns JsonHttpClient.getJson's result directly.
     * pid and pcode are appended exactly as given, without URL encoding.
     */
    public static JSONObject checkPincode(String pid, String pcode) {
        String url = AppConfig.baseUrl + "/v0.6/pincodecheck?"
                        + "productid=" + pid
                        + "&pincode=" + pcode
                        + "&appid=" + AppConfig.appId;
        return JsonHttpClient.getJson(url);
    }

    // opt is "product_handle" when productId holds a product handle
    public static void fetchProduct(String opt, final String productId, final com.qualaro.robin.parser.Callback<Product> callback) {
        // A null product, from a failed request or a failed parse, becomes onError; anything else
        // goes to onSuccess.
        ProductTask task = new ProductTask(new DefaultCallback() {
            @Override
            public void onProduct(Product product) {
                if (product != null) {
                    callback.onSuccess(product);
                }
                else {
                    callback.onError("Could not fetch the product");
                }
            }
        });
        // The order matters: ProductTask reads params[0] as the id or handle and params[1] as the
        // option string.
        task.execute(productId, opt);
    }

    /**
     * Synchronous. The handle is URL-encoded and appended after the query built by
     * buildProductsUrl, so a handle such as "red shirt" is sent as "red+shirt".
     */
    public static JSONObject fetchProductsByHandle(final String handle, Integer page, String filter, String sortOrder) {
        String url = buildProductsUrl(page, filter, sortOrder);
        try {
            String handleEncoded = URLEncoder.encode(handle, "UTF-8");
            url += "&handle=" + handleEncoded;
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return JsonHttpClient.getJson(url);
    }

    public static JSONObject fetchProductsByCollection(String cid, Integer page, String filter, String sortOrder) {
        // cid is appended as given, without encoding, and the request runs on the calling thread.
        String url = buildProductsUrl(page, filter, sortOrder) + "&collectionid=" + cid;
        return JsonHttpClient.getJson(url);
    }

    /**
     * Synchronous. The search text is URL-encoded into the q parameter, after page, appid, sort
     * and any filter.
     */
    public static JSONObject searchProducts(final String query, Integer page, String filter, String sortOrder) {
        String url = buildProductsUrl(page, filter, sortOrder);
        try {
            String queryEncoded = URLEncoder.encode(query, "UTF-8");
            url += "&q=" + queryEncoded;
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return JsonHttpClient.getJson(url);
    }

    /**
     * Example: page 2, sortOrder "price", filter "" with useV2Api false gives
     * baseUrl/v1/products?page=2&appid=<id>&sort=price. A null page or sortOrder turns into the
     * text "null" through string concatenation. A null filter throws NullPointerException at the
     * length check, outside the try.
     */
    private static String buildProductsUrl(Integer page, String filter, String sortOrder) {
        String apiVersion = "v1";
        if (Settings.useV2Api) {
            apiVersion = "v2";
        }
        String url = AppConfig.baseUrl + "/" + apiVersion + "/products";
        url += "?page=" + page + "&appid=" + AppConfig.appId;
        url += "&sort=" + sortOrder;

        // Only filters longer than one character are added, so a one-character filter is dropped
        // along with the empty one.
        if (filter.length() > 1) {
            try {
                String filterEncoded = URLEncoder.encode(filter, "UTF-8");
                url += "&filter=" + filterEncoded;
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }




    /**
     * onSuccess is always called, even when ReviewsTask ends up with a null product; onError is
     * never used here.
     */
    public static void fetchReviews(final String productId, final com.qualaro.robin.parser.Callback<Product> callback) {
        ReviewsTask task = new ReviewsTask(new DefaultCallback() {
            @Override
            public void onProduct(Product product) {
                callback.onSuccess(product);
            }
        });
        task.execute(productId);
    }

    /**
     * productIdsString is passed unchanged into the ids query parameter. Only a missing response
     * reaches onError, and then with an empty message.
     */
    public static void fetchProductsById(String productIdsString, final com.qualaro.robin.parser.Callback<List> callback) {
        ProductsByIdTask task = new ProductsByIdTask(new DefaultCallback() {
            @Override
            public void onProducts(List<Product> products) {
                if (products != null) {
                    callback.onSuccess(products);
                }
                else {
                    callback.onError("");
                }
            }
        });
        task.execute(productIdsString);
    }


    /**
     * Fetches products for an id list through the v1 fetchProducts/withID endpoint. The parsed
     * list is handed to Callback.onProducts on the main thread.
     */
    public static class ProductsByIdTask extends AsyncTask<String, Void, Void> {
        Callback callback;
        JSONObject response;

        public ProductsByIdTask(Callback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... ids) {
            String idString = ids[0];
            String url = AppConfig.baseUrl + "/v1/fetchProducts/withID?appid=" + AppConfig.appId + "&ids=" + idString;
            response = JsonHttpClient.getJson(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            deliverResult(param);
        }

        /**
         * A response that arrived but lacks a valid "products" array still yields an empty list,
         * not null, so the caller gets onSuccess with no products. Null is passed only when the
         * request returned nothing.
         */
        protected void deliverResult(Void param) {
            if (response != null) {
                List<Product> products = new ArrayList<>();
                try {
                    products = JsonParser.parseProducts(response.getJSONArray("products"));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onProducts(products);
            }
            else {
                callback.onProducts(null);
            }
        }

    }

    /**
     * Fetches reviews through the v1 reviews endpoint. Whatever JsonParser.parseProductReviews
     * returns, null included, is passed to onProduct unchecked.
     */
    public static class ReviewsTask extends AsyncTask<String, Void, Void> {
        private Callback callback;
        Product product;

        public ReviewsTask(Callback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... params) {
            String productId = params[0];
            String url = AppConfig.baseUrl + "/v1/reviews?appid=" + AppConfig.appId + "&productid=" + productId;
            JSONObject data = JsonHttpClient.getJson(url);
            product = JsonParser.parseProductReviews(data);
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            deliverResult(param);
        }

        protected void deliverResult(Void param) {
            callback.onProduct(product);
        }

    }

    /**
     * Fetches a single product from the v1 or v2 product endpoint. The response is parsed by
     * StoreProductParser, which picks a parser for the current platform.
     */
    public static class ProductTask extends AsyncTask<String, Void, Void> {
        private Callback callback;
        Product product;
        JSONObject response;

        public ProductTask(Callback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... params) {
            String fullUrl = "";
            String apiVersion = "v1";
            if (Settings.useV2Api) {
                apiVersion = "v2";
            }
            // With params ("abc", "product_handle") the URL uses handle=abc. Any other second
            // value, or no second value at all, uses productid=abc. With no params at all, fullUrl
            // stays "" and that empty string is what gets requested.
            if (params.length > 0) {
                if (params.length > 1) {
                    if (params[1].equals("product_handle")){
                        fullUrl = AppConfig.baseUrl + "/" + apiVersion + "/product?handle=" + params[0] + "&appid=" + AppConfig.appId;
                    } else {
                        fullUrl = AppConfig.baseUrl + "/" + apiVersion + "/product?productid=" + params[0] + "&appid=" + AppConfig.appId;
                    }
                }
                else {
                    fullUrl = AppConfig.baseUrl + "/" + apiVersion + "/product?productid=" + params[0] + "&appid=" + AppConfig.appId;
                }
            }
            response = JsonHttpClient.getJson(fullUrl);
            // product is cleared explicitly when there is no response, so onProduct receives null
            // and fetchProduct reports an error.
            if (response != null) {
                product = StoreProductParser.parseProduct(response);
            } else product = null;

            return null;
        }

        protected void deliverResult(Void param) {
            super.onPostExecute(param);
            this.callback.onProduct(product);
        }

        @Override
        protected void onPostExecute(Void param) {
            deliverResult(param);
        }

    }



    /**
     * Fetches orders from the v2 get_orders endpoint for the customer id in params[0]. The raw
     * response is passed to onJson, null included.
     */
    private static class OrdersTask extends AsyncTask<String, Void, Void> {
        JSONObject response;
        Callback callback;

        public OrdersTask(Callback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... params) {
            String customerId = params[0];
            String url = AppConfig.baseUrl + "/v2/get_orders?appid=" + AppConfig.appId + "&customer_id=" + customerId;
            response = JsonHttpClient.getJson(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            deliverResult(param);
        }

        protected void deliverResult(Void param) {
            callback.onJson(response);
        }
    }


    /**
     * Generic GET task that takes the URL from params[0]. It is shared by fetchJson and
     * updateCustomerTags.
     */
    public static class JsonTask extends AsyncTask<String, Void, Void> {
        Callback callback;
        JSONObject response;

        public JsonTask(Callback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... params) {
            String url = params[0];
            response = JsonHttpClient.getJson(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            deliverResult(param);
        }

        protected void deliverResult(Void param) {
            callback.onJson(response);
        }
    }


    /**
     * Fetches app info either by search text or by app id. The raw response is passed to onJson.
     */
    public static class AppInfoTask extends AsyncTask<String, Void, Void> {
        Callback callback;
        JSONObject response;
        /**
         * True queries appinfo by q (the search text, URL-encoded), false by appid.
         */
        Boolean byQuery = true;

        public AppInfoTask(Boolean byQuery, Callback callback) {
            this.callback = callback;
            this.byQuery = byQuery;
        }

        @Override
        protected Void doInBackground(String... params) {
            // byQuery is a Boolean, so passing null to the constructor makes this unboxing throw
            // NullPointerException.
            if (byQuery) {
                String query = params[0];
                try {
                    response = JsonHttpClient.getJson(AppConfig.baseUrl + "/appinfo?q=" + URLEncoder.encode(query, "UTF-8"));
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            else {
                String appId = params[0];
                response = JsonHttpClient.getJson(AppConfig.baseUrl + "/appinfo?appid=" + appId);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            deliverResult(param);
        }

        protected void deliverResult(Void param) {
            callback.onJson(response);
        }
    }


    /**
     * POSTs the body given at construction to the URL in params[0] through
     * JsonHttpClient.postJson. The reply, or null, goes to onJson.
     */
    public static class PostJsonTask extends AsyncTask<String, Void, Void> {
        Callback callback;
        JSONObject response;
        JSONObject body;

        public PostJsonTask(JSONObject json, Callback callback) {
            this.callback = callback;
            this.body = json;
        }

        @Override
        protected Void doInBackground(String... params) {
            String url = params[0];
            response = JsonHttpClient.postJson(url, body);
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            deliverResult(param);
        }

        protected void deliverResult(Void param) {
            callback.onJson(response);
        }
    }



    /**
     * Fetches notifications for the current app id. The reply is parsed by
     * JsonParser.parseMessages before being delivered.
     */
    public static class NotificationsTask extends AsyncTask<String, Void, Void> {
        JSONObject response;
        Callback callback;

        public NotificationsTask(Callback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... params) {
            response = JsonHttpClient.getJson(AppConfig.baseUrl + "/getNotifications?appid=" + AppConfig.appId);
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            deliverResult(param);
        }

        protected void deliverResult(Void param) {
            // A null response hands null on, which fetchNotifications reports as an error.
            if(response != null) {
                List<Message> messageList = JsonParser.parseMessages(response);
                callback.onNotifications(messageList);
            }
            else {
                callback.onNotifications(null);
            }

        }
    }

    /**
     * Fetches store data from the v0.7 storedata endpoint. The raw response, null included, is
     * passed to onJson.
     */
    public static class StoreDataTask extends AsyncTask<String, Void, Void> {
        private DefaultCallback callback;
        JSONObject response;
        public StoreDataTask(DefaultCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... params) {
            response = JsonHttpClient.getJson(AppConfig.baseUrl + "/v0.7/storedata?appid=" + AppConfig.appId);
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            deliverResult(param);
        }

        protected void deliverResult(Void param) {
            callback.onJson(response);
        }
    }


    /**
     * Fetches delivery areas and a mandatory flag. The fields start as an empty list and false, so
     * any failure still delivers those defaults.
     */
    public static class DeliveryAreasTask extends AsyncTask<String, Void, Void> {
        List<String> areas = new ArrayList<>();
        Boolean mandatory = false;
        private DefaultCallback callback;

        public DeliveryAreasTask(DefaultCallback callback) {
            this.callback = callback;
        }

        /**
         * Uses its own HttpURLConnection instead of JsonHttpClient, with a 30 s connect timeout
         * and a 60 s read timeout, as JsonHttpClient has.
         */
        public static JSONObject requestDeliveryAreas() {
            String url = AppConfig.baseUrl + "/deliveryareas?v=1&appid=" + AppConfig.appId;
            JSONObject response = null;
            HttpURLConnection connection = null;
            try {
                URL urlObj = new URL(url);
                connection = (HttpURLConnection) urlObj.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(60000);
                connection.connect();
                int responseCode = connection.getResponseCode();
                System.out.println("GET Response Code : " + responseCode);

                // Both 200 and 201 are treated as success. Any other status is only printed, and
                // null is returned.
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) { // connection ok
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String inputLine;
                    StringBuffer buffer = new StringBuffer();
                    // readLine drops line breaks, so the body is joined into one line before JSON
                    // parsing; JSON does not depend on those breaks.
                    while ((inputLine = in.readLine()) != null) {
                        buffer.append(inputLine);
                    }
                    in.close();
                    try {
                        response = new JSONObject(buffer.toString());
                    }
                    catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                    }
                }
                else {
                    System.out.println("GET request not worked");
                }
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
            catch (ProtocolException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                // Closes the body's stream too, also when reading it failed.
                if (connection != null) connection.disconnect();
            }
            return response;
        }


        /**
         * Keeps only the names of entries whose enabled flag is true. For example, [{name:A,
         * enabled:true}, {name:B, enabled:false}] gives [A]. If an entry lacks a key or has the
         * wrong type, the loop stops there and the names already added are returned.
         */
        public static List<String> parseAreas(JSONObject data) {
            List<String> areas = new ArrayList<>();
            try {
                JSONArray areasJson = data.getJSONArray("areas");
                for(int i=0; i<areasJson.length(); i++) {
                    JSONObject obj = areasJson.getJSONObject(i);
                    String areaName = obj.getString("name");
                    Boolean isEnabled = obj.getBoolean("enabled");
                    if (isEnabled) {
                        areas.add(areaName);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return areas;
        }

        @Override
        protected Void doInBackground(String... params) {
            JSONObject response = requestDeliveryAreas();
            if (response != null) {
                try {
                    // areas is assigned before config is read, so a reply with areas but no
                    // "config" object keeps the parsed areas and leaves mandatory false.
                    areas = parseAreas(response);
                    JSONObject config = response.getJSONObject("config");
                    mandatory = config.getBoolean("mandatory");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            deliverResult(param);
        }

        protected void deliverResult(Void param) {
            callback.onDeliveryAreas(areas, mandatory);
        }
    }


    /**
     * Fetches the delivery time slots for one day. The slot strings are delivered through
     * onDeliverySlots.
     */
    public static class DeliverySlotsTask extends AsyncTask<String, Void, Void> {
        List<String> slots = new ArrayList<>();
        private DefaultCallback callback;

        public DeliverySlotsTask(DefaultCallback callback) {
            this.callback = callback;
        }

        /**
         * The device's default time-zone id is sent as tz, so slots can be computed for the user's
         * zone. day is appended as given.
         */
        private JSONObject requestSlots(String day) {
            String url = AppConfig.baseUrl + "/deliveryslots?v=v1&appid=" + AppConfig.appId
                    + "&day=" + day
                    + "&tz=" + TimeZone.getDefault().getID();
            return JsonHttpClient.getJson(url);
        }

        /**
         * Each array element is added as its toString form, so numeric or object slots become
         * strings. An error partway keeps the slots already collected.
         */
        private List<String> parseSlots(JSONObject data) {
            List<String> slots = new ArrayList<>();
            try {
                JSONArray slotArray = data.getJSONArray("slots");
                for (int i = 0; i < slotArray.length(); i++) {
                    String slot = slotArray.get(i).toString();
                    slots.add(slot);
                }
            }
            catch (Exception e) {
                // do nothing
            }

            return slots;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Without a day, no request is made, and the callback still receives the empty default
            // list.
            if (params.length <= 0) return null;
            String day = params[0];
            JSONObject data = requestSlots(day);
            if(data != null) {
                slots = parseSlots(data);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            deliverResult(param);
        }

        protected void deliverResult(Void param) {
            callback.onDeliverySlots(slots);
        }
    }


    /**
     * Gives an empty body for every method, so each wrapper in StoreApi overrides just the one it
     * needs. onDeliveryAreas and onDeliverySlots exist only here, not in Callback, so the tasks
     * that call them declare their callback field as DefaultCallback.
     */
    static class DefaultCallback implements Callback {
        @Override
        public void onJson(JSONObject json) { }
        @Override
        public void onProducts(List<Product> products) { }
        public void onDeliveryAreas(List<String> areas, Boolean mandatory) { }
        @Override
        public void onProduct(Product product) { }
        public void onDeliverySlots(List<String> slots) { }
        @Override
        public void onNotifications(List<Message> messages) { };
    }


    /**
     * Result hooks the tasks call on the main thread from onPostExecute. Each task calls exactly
     * one of them, once.
     */
    public interface Callback {
        public void onJson(JSONObject json);
        public void onProducts(List<Product> products);
        public void onProduct(Product product);
        public void onNotifications(List<Message> messages);
    }

}
