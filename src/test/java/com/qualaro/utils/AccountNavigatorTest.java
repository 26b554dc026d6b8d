package com.qualaro.utils;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crafterscorner.R;
import com.qualaro.AppTest;
import com.qualaro.model.Customer;
import com.qualaro.model.Settings;
import com.qualaro.robin.activity.BlogListActivity;
import com.qualaro.robin.activity.BrowserActivity;
import com.qualaro.robin.activity.DynamicActivity;
import com.qualaro.robin.activity.HomeActivity;
import com.qualaro.robin.activity.OrdersActivity;
import com.qualaro.robin.activity.ProductDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Links of an HTML section (multi_click) open their cells through AccountNavigator, by cell type. */
public class AccountNavigatorTest extends AppTest {

    @Test
    public void htmlSectionLinksOpenEveryCellType() throws Exception {
        loadStore("crafterscorner");
        // org.json accepts single-quoted JSON, which keeps the page text readable inside a Java
        // string.
        Settings.getPages().put("links", new JSONObject("{'title': 'Links', 'bgColor': '#FFFFFF', 'toolbar': {}, 'addons': [{'id': 1, 'show': true,"
                + " 'type': 'html', 'name': 'Links', 'data': [], 'title': {'showTitle': false, 'name': ''},"
                + " 'config': {'type': '', 'value': '', 'content': '<a href=\"vjr://open\">links</a>', 'multi_click': true}}]}"));
        DynamicActivity page = start(DynamicActivity.class, new Intent(app, DynamicActivity.class).putExtra("page_handle", "links"));
        // The loop keeps the last WebView met in the container's view tree; the page has a single
        // HTML section.
        WebView web = null;
        for (View view : views(page.findViewById(R.id.container))) {
            if (view instanceof WebView) web = (WebView) view;
        }
        // Copied into final locals because web is reassigned, and the lambdas passed to startedBy
        // need effectively final variables.
        final WebView html = web;
        final WebViewClient links = shadowOf(html).getWebViewClient();
        String[][] cases = {  // link, screen, extra, value, extra, value
                {"vjr://open?name=Scarf&type=product_handle&value=beginner-scarf-kit", ProductDetailsActivity.class.getName(),
                        "productID", "beginner-scarf-kit", "opt", "product_handle"},
                {"vjr://open?name=Bear&type=article&value=bear-pattern", BlogListActivity.class.getName(),
                        "article_handle", "bear-pattern", "blog_handle", ""},
                {"https://crafterscorner.example/pages/about", BrowserActivity.class.getName(),
                        "url", "https://crafterscorner.example/pages/about", "screenName", ""}};
        // getStringExtra gives null for an extra that is missing, so an expected "" means the
        // extra is present and empty.
        for (String[] c : cases) {
            // startedBy runs the link click and returns the Intent it started, or null when
            // nothing was started, as the coupon case shows.
            Intent intent = startedBy(() -> links.shouldOverrideUrlLoading(html, c[0]));
            assertNotNull(c[0], intent);
            assertEquals(c[0], c[1], intent.getComponent().getClassName());
            assertEquals(c[0], c[3], intent.getStringExtra(c[2]));
            assertEquals(c[0], c[5], intent.getStringExtra(c[4]));
        }
        // An eUrl link starts an ACTION_VIEW intent whose data is the value parameter, outside the
        // app.
        Intent outside = startedBy(() -> links.shouldOverrideUrlLoading(html, "vjr://open?name=Maker&type=eUrl&value=https://maker.example"));
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse("https://maker.example"), outside.getData());
        // A coupon link starts no screen.
        assertNull(startedBy(() -> links.shouldOverrideUrlLoading(html, "vjr://open?name=X&type=coupon&value=X")));

        Customer.save(new Customer());                           // signed in, the account is the orders
        Intent orders = startedBy(() -> links.shouldOverrideUrlLoading(html, "vjr://open?name=Account&type=account&value="));
        assertEquals(OrdersActivity.class.getName(), orders.getComponent().getClassName());
        Customer.save(null);

        // the cart, from outside the home screen: the home screen alone, on its cart
        Intent cart = startedBy(() -> links.shouldOverrideUrlLoading(html, "vjr://open?name=Cart&type=cart&value="));
        assertEquals(HomeActivity.class.getName(), cart.getComponent().getClassName());
        // Only these two bits are masked out of the flags, so other flags may be set too; both
        // present means the home screen replaces the task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                cart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Starting that Intent shows the cart: its checkout button is inside the home screen's
        // container.
        HomeActivity home = start(HomeActivity.class, cart);
        assertNotNull(home.findViewById(R.id.container).findViewById(R.id.checkout_button));
    }
}
