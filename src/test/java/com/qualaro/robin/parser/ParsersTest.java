/*
 * Robolectric tests of product parsing for each supported platform (Shopify, StoreHippo, OpenCart,
 * KartRocket, WooCommerce), each run against its sample store loaded by loadStore. fetch goes
 * through StoreApi.fetchProduct and waits on its callback. list fetches a collection synchronously
 * and parses it with StoreProductParser.parseProducts. reply returns the raw JSON, so a test can
 * edit it before calling parseProduct. AppConfig is static and shared between tests, so list puts
 * hideOutOfStock back to false and some tests set platform or appId themselves.
 */
package com.qualaro.robin.parser;

import com.qualaro.AppTest;
import com.qualaro.StoreServer;
import com.qualaro.model.AppConfig;
import com.qualaro.model.OptionValue;
import com.qualaro.model.Product;
import com.qualaro.model.ProductOption;
import com.qualaro.model.Settings;
import com.qualaro.model.Variant;
import com.qualaro.robin.db.ActivityHelper;
import com.qualaro.robin.db.CartDao;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Each platform's parser on its sample store's replies, fetched through StoreApi as the app does. */
public class ParsersTest extends AppTest {

    /**
     * done is set on both the success and the error path, so waitFor also returns after an error,
     * and the method then returns null.
     */
    private Product fetch(String id) {
        final Product[] got = new Product[1];
        final boolean[] done = {false};
        StoreApi.fetchProduct("", id, new Callback<Product>() {
            @Override
            public void onSuccess(Product product) {
                got[0] = product;
                done[0] = true;
            }

            @Override
            public void onError(String error) {
                done[0] = true;
            }
        });
        waitFor("product " + id, () -> done[0]);
        return got[0];
    }

    /**
     * hideOutOfStock is set only around the fetch and parse, then put back to false so it does not
     * carry into later calls. With a helper, the parsed list reflects cart contents, such as the
     * quantity read back in the Shopify test; true asks for full products and false for the lean
     * reading without variants.
     */
    private static List<Product> list(String collectionHandle, boolean hideOutOfStock, ActivityHelper helper, boolean flag) {
        AppConfig.hideOutOfStock = hideOutOfStock;
        JSONObject reply = StoreApi.fetchProductsByHandle(collectionHandle, 1, "", "");
        List<Product> products = StoreProductParser.parseProducts(reply, helper, flag);
        AppConfig.hideOutOfStock = false;
        return products;
    }

    private static List<String> ids(List<Product> products) {
        List<String> ids = new ArrayList<>();
        for (Product product : products) ids.add(product.getId());
        return ids;
    }

    /**
     * option is a zero-based index into product.options; the values are returned in the order the
     * parser stored them.
     */
    private static List<String> values(Product product, int option) {
        List<String> values = new ArrayList<>();
        for (OptionValue value : product.options.get(option).getValues()) values.add(value.getValue());
        return values;
    }

    /** The store's reply for a product, as fetchProduct reads it. */
    private static JSONObject reply(String id) {
        // This builds the same product URL from AppConfig.baseUrl and AppConfig.appId and returns
        // its JSON unparsed, so a test can change fields first.
        return JsonHttpClient.getJson(AppConfig.baseUrl + "/v1/product?productid=" + id + "&appid=" + AppConfig.appId);
    }

    private static String img(String colour) {
        // Expected image URLs are built from the test server's URL, so they match whatever port
        // that server uses.
        return StoreServer.url() + "/img/" + colour + ".png";
    }

    @Test
    public void shopifyVariantsStockImagesAndListRules() throws Exception {
        loadStore("crafterscorner");
        // Product 7001 has three colour values; the second variant is unavailable and has its own
        // image, and the price is 12.5 with a compare price of 15.
        Product yarn = fetch("7001");
        assertEquals(Arrays.asList("Rust", "Teal", "Cream"), values(yarn, 0));
        Variant teal = yarn.getVariants().get(1);
        assertFalse(teal.isAvailable());
        assertEquals(img("1f7a7a"), teal.image);  // images go to the variants their variant_ids name
        assertEquals(12.5f, yarn.getPrice(), 0.001);
        assertEquals(15f, yarn.getComparePrice(), 0.001);
        Product cotton = fetch("7003");  // one "Default Title" variant: the product stands for it
        assertTrue(cotton.getVariants().isEmpty() && cotton.options.isEmpty());
        assertEquals("9008", cotton.getVariantId());
        assertEquals(30, cotton.getStockQuantity());
        assertEquals(7.5f, cotton.getComparePrice(), 0.001);  // compare_at_price null
        Product hooks = fetch("7005");  // stock not tracked
        assertTrue(hooks.isAvailable());
        assertEquals(AppConfig.defaultStockQuantity, hooks.getStockQuantity());
        JSONObject noImage = reply("7004");
        // A JSON null main image must come out as an empty string rather than null.
        noImage.getJSONObject("product").put("image", JSONObject.NULL);  // a product without a main image
        assertEquals("", StoreProductParser.parseProduct(noImage).getImageUrl());

        // Lists leave out unpublished (7008) and sold-out (7007) products and sold-out values.
        assertEquals(Arrays.asList("7004", "7005"), ids(list("tools", false, null, true)));
        assertEquals(Arrays.asList("7006"), ids(list("kits", false, null, true)));
        ActivityHelper helper = new ActivityHelper(app);
        // The first yarn product is added to the cart twice with the variant title Rust, so a list
        // parsed with a helper shows quantity 2 and only the colours still in stock.
        Product inCart = list("yarn", false, null, true).get(0);
        inCart.setSelectedVariantTitle("Rust");  // the first variant, as a helper makes it
        CartDao.addToCart(inCart, helper);
        CartDao.addToCart(inCart, helper);
        Product listed = list("yarn", false, helper, true).get(0);
        assertEquals(Arrays.asList("Rust", "Cream"), values(listed, 0));
        assertEquals(2, (int) listed.getQuantity());  // the cart's quantity, read with a helper
    }

    @Test
    public void storeHippoImagePathsAndInventory() {
        loadStore("hippohome");
        Product bag = fetch("sh-1");
        assertEquals(img("a1887f"), bag.getImageUrl());  // relative to fileBaseUrl
        assertEquals(450f, bag.getPrice(), 0.001);
        assertEquals(500f, bag.getComparePrice(), 0.001);
        assertEquals(8, bag.getStockQuantity());
        assertEquals("Bengal Crafts", bag.getVendor());
        Product diya = fetch("sh-3");  // inventory_management "none"
        assertTrue(diya.isAvailable());
        assertEquals(AppConfig.defaultStockQuantity, diya.getStockQuantity());
        assertFalse(fetch("sh-6").isAvailable());

        // With hideOutOfStock false the unavailable sh-6 stays in the list; the call with true
        // must drop it.
        List<Product> decor = list("decor", false, null, true);
        assertEquals(Arrays.asList("sh-1", "sh-3", "sh-4", "sh-6"), ids(decor));
        assertEquals("jute-bag", decor.get(0).getHandle());
        assertEquals(img("a1887f"), decor.get(0).getImageUrl());
        assertFalse(ids(list("decor", true, null, true)).contains("sh-6"));
    }

    @Test
    public void opencartSpecialPricesOptionsAndAttributes() throws Exception {
        loadStore("opencraft");
        Product paint = fetch("42");
        assertEquals(24.99f, paint.getPrice(), 0.001);  // "$24.99"
        assertEquals(19.99f, paint.getSpecialPrice(), 0.001);
        assertEquals(14, (int) paint.getQuantity());
        assertEquals("Tubes", paint.getAttributes().get(0).getName());
        assertEquals("24 x 12 ml", paint.getAttributes().get(0).getText());
        Product canvas = fetch("44");
        assertEquals(6f, canvas.getSpecialPrice(), 0.001);  // "special": false is the price itself
        assertEquals(Arrays.asList("8x10", "11x14", "16x20"), values(canvas, 0));
        // Option-value quantities are kept as strings, so a sold-out size reads "0".
        assertEquals("0", canvas.options.get(0).getValues().get(2).getQuantity());
        assertFalse(fetch("46").isAvailable());
        // A text option is appended after the existing one, so it is read at index 1 and must map
        // to TEXT_INPUT; the product URL is taken from href.
        JSONObject engraved = reply("44");  // a text option has no option values
        engraved.getJSONObject("product").getJSONArray("options").put(new JSONObject(
                "{'name': 'Engraving', 'option_id': '9', 'product_option_id': '449', 'type': 'text', 'required': '0'}"));
        Product withText = StoreProductParser.parseProduct(engraved);
        assertEquals(ProductOption.OptionType.TEXT_INPUT, withText.options.get(1).getOptionType());
        assertEquals(engraved.getJSONObject("product").getString("href"), withText.getUrl());

        // With hideOutOfStock true, both remaining paints keep their special prices, 19.99 and
        // 12.5.
        List<Product> paints = list("paint", true, null, true);
        assertEquals(Arrays.asList("42", "43"), ids(paints));  // 46 is sold out
        assertEquals(19.99f, paints.get(0).getSpecialPrice(), 0.001);
        assertEquals(12.5f, paints.get(1).getSpecialPrice(), 0.001);
    }

    @Test
    public void kartRocketPricesVariantsAndTheLeanList() {
        loadStore("kartkraft");
        Product kurta = fetch("kr-101");
        assertEquals(999f, kurta.getPrice(), 0.001);  // selling_price
        assertEquals(1499f, kurta.getComparePrice(), 0.001);  // mrp
        assertEquals(Arrays.asList("S", "M", "L"), values(kurta, 0));
        Variant large = kurta.getVariants().get(2);
        assertEquals(1099f, large.getPrice(), 0.001);
        assertFalse(large.isAvailable());
        assertEquals(2, kurta.getImages().size());
        // buildShareText must end with the store's name and the product's URL.
        assertTrue(StoreProductParser.buildShareText(kurta).endsWith("on Kart Kraft! https://kartkraft.example/products/block-print-kurta"));

        // true: full products; false: the lean reading without variants. Both hide kr-104 (sold out).
        List<Product> full = list("apparel", true, null, true);
        List<Product> lean = list("apparel", true, null, false);
        assertEquals(Arrays.asList("kr-101", "kr-102"), ids(full));
        assertEquals(ids(full), ids(lean));
        assertEquals(3, full.get(0).getVariants().size());
        assertTrue(lean.get(0).getVariants().isEmpty());
        assertEquals(img("c62828"), lean.get(0).getImageUrl());
        assertEquals(999f, lean.get(0).getPrice(), 0.001);
    }

    @Test
    public void wooCommerceRegularPricesAndVariations() {
        // The mug's two colours become variants, and the second is unavailable; board 202 has no
        // variants but does have its own stock of 6.
        loadStore("woodwool");
        Product mug = fetch("201");
        assertEquals(18f, mug.getPrice(), 0.001);
        assertEquals(21.99f, mug.getComparePrice(), 0.001);  // regular_price
        assertEquals(Arrays.asList("Blue", "Green"), values(mug, 0));
        assertEquals("Green", mug.getVariants().get(1).getTitle());
        assertFalse(mug.getVariants().get(1).isAvailable());  // outofstock
        assertEquals(img("1e88e5"), mug.getImageUrl());
        Product board = fetch("202");
        assertEquals(42f, board.getComparePrice(), 0.001);
        assertEquals(6, board.getStockQuantity());
        assertTrue(board.getVariants().isEmpty());

        // With hideOutOfStock true the living collection keeps only 203 and 205.
        assertEquals(Arrays.asList("203", "205"), ids(list("living", true, null, true)));  // 204 sold out
    }

    @Test
    public void aStoreConfigWithoutAddonFlagsOrCartPage() throws Exception {
        // appId is set directly and the raw config is fetched, then addonflags and cart_page are
        // removed; krMappEnabled is forced false first, so reading true afterwards shows that
        // parseAppConfig set it.
        AppConfig.appId = "crafterscorner";
        JSONObject config = JsonHttpClient.getJson(AppConfig.baseUrl + "/v0.7/storedata?appid=crafterscorner");
        config.remove("addonflags");
        config.getJSONObject("default-pages").remove("cart_page");
        Settings.krMappEnabled = false;
        assertTrue(JsonParser.parseAppConfig(config, app));
        assertTrue(Settings.krMappEnabled);  // both platform cart flags on
    }

    @Test
    public void anUnknownPlatformParsesNothing() throws Exception {
        // For a platform name the parser does not handle, parseProduct returns null and
        // parseProducts an empty list, even when the reply holds product data.
        AppConfig.platform = "Magento";
        JSONObject reply = new JSONObject("{\"product\": {\"id\": \"1\"}, \"products\": [{\"id\": \"1\"}]}");
        assertNull(StoreProductParser.parseProduct(reply));
        assertTrue(StoreProductParser.parseProducts(reply, null, true).isEmpty());
    }
}
