/*
 * Checks CartDao against ActivityHelper's database in two ways. Cart, wishlist and recently viewed
 * entries must survive closing the helper and opening a new one. The cart must keep one line per
 * product and variant, whose quantity rises on repeats, while the recent list holds each product
 * once, newest first.
 */
package com.qualaro.robin.db;

import com.qualaro.AppTest;
import com.qualaro.model.Product;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CartDaoTest extends AppTest {

    /**
     * Builds the minimal product these tests store: an id, a name derived from it and a variant
     * title, the part that tells cart lines apart.
     */
    private static Product product(String id, String variant) {
        Product product = new Product();
        product.setId(id);
        product.setName("P" + id);
        product.setSelectedVariantTitle(variant);
        return product;
    }

    @Test
    public void cartWishlistAndRecentAreKeptAcrossARestart() throws Exception {
        ActivityHelper helper = new ActivityHelper(app);
        CartDao.addToCart(product("1", "Red"), helper);
        CartDao.addToWishlist(product("2", ""), helper);
        CartDao.addToRecent(product("3", ""), helper);
        // Closing the helper before opening a second one makes the reads below go through a fresh
        // helper on the stored data.
        helper.close();

        ActivityHelper restarted = new ActivityHelper(app);
        // The cart holds the one Red line, and its variant title comes back from storage.
        List<Product> cart = CartDao.getCartItems(restarted, "");
        assertEquals(1, cart.size());
        assertEquals("Red", cart.get(0).getSelectedVariantTitle());
        assertTrue(CartDao.isInWishlist("2", restarted));
        assertEquals("3", CartDao.queryProducts("", restarted).get(0).getId());
    }

    @Test
    public void cartLinesAreOnePerVariantAndRecentIsNewestFirst() throws Exception {
        ActivityHelper helper = new ActivityHelper(app);
        assertTrue(CartDao.addToCart(product("1", "Red"), helper));
        // The same id and variant again adds no line but raises that line's quantity, so Red ends
        // at 2 while Blue becomes a second line at 1.
        assertTrue(CartDao.addToCart(product("1", "Red"), helper));
        assertTrue(CartDao.addToCart(product("1", "Blue"), helper));
        assertEquals(2, (int) CartDao.getCartQuantity(product("1", "Red"), helper));
        List<Product> cart = CartDao.getCartItems(helper, "");
        assertEquals(2, cart.size());
        assertEquals(2, (int) cart.get(0).getQuantity());
        assertEquals(1, (int) cart.get(1).getQuantity());

        Product blue = cart.get(1);
        blue.setQuantity(5);
        // The Blue line read back from the cart carries the changed quantity of 5 to its stored
        // row.
        CartDao.updateQuantity(blue, helper);
        assertEquals(5, (int) CartDao.getCartQuantity(product("1", "Blue"), helper));
        CartDao.removeItem(product("1", "Red"), helper);
        // Removal matches on id and variant, so only Blue is left.
        assertFalse(CartDao.isAlreadyInCart(product("1", "Red"), helper));
        assertEquals(1, CartDao.getCartItems(helper, "").size());

        for (String id : new String[]{"a", "b", "a"}) {  // viewing "a" again moves it to the front
            CartDao.addToRecent(product(id, ""), helper);
            Thread.sleep(5);
        }
        List<Product> recent = CartDao.queryProducts(" ORDER BY timestamp DESC", helper);
        // Three adds of two ids give two entries, and the pauses give each add its own timestamp
        // so the order is decided.
        assertEquals(2, recent.size());
        assertEquals("a", recent.get(0).getId());
        assertEquals("b", recent.get(1).getId());
    }
}
