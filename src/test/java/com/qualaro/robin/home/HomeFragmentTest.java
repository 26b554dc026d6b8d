/*
 * Robolectric tests that load the crafterscorner store, start HomeActivity and check its home
 * page: which sections render with which data, which screen a tap on each cell starts and with
 * which extra, and how the page copes with changed or broken section configs. The helpers walk the
 * view tree (views, nth, texts), fake taps and touches, and check the intents that actions start
 * through assertOpens. openHome sets the home and controller fields that later steps read, so each
 * test calls it before using them. Tests that change the store's sections edit Settings.getPages()
 * before openHome, so the page is built from the edited JSON.
 */
package com.qualaro.robin.home;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.crafterscorner.R;
import com.qualaro.AppTest;
import com.qualaro.model.AppConfig;
import com.qualaro.model.Customer;
import com.qualaro.model.Product;
import com.qualaro.model.Settings;
import com.qualaro.robin.activity.BlogListActivity;
import com.qualaro.robin.activity.BrowserActivity;
import com.qualaro.robin.activity.ContactActivity;
import com.qualaro.robin.activity.DynamicActivity;
import com.qualaro.robin.activity.HTMLActivity;
import com.qualaro.robin.activity.HomeActivity;
import com.qualaro.robin.activity.LoginActivity;
import com.qualaro.robin.activity.NotificationsActivity;
import com.qualaro.robin.activity.ProductDetailsActivity;
import com.qualaro.robin.activity.SearchResultsActivity;
import com.qualaro.robin.activity.WishlistActivity;
import com.qualaro.robin.db.ActivityHelper;
import com.qualaro.robin.db.CartDao;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.horizontalview.HorizontalRecyclerView;
import com.qualaro.widget.other.AspectRatioImageView;
import com.qualaro.widget.verticallist.banner.BannerView;
import com.qualaro.widget.verticallist.dynamiclist.DynamicListView;
import com.qualaro.widget.verticallist.featured.FeaturedListView;
import com.qualaro.widget.verticallist.grid.VerticalGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The crafterscorner home page (every section type) in HomeActivity, and what its taps do. */
public class HomeFragmentTest extends AppTest {
    /**
     * The activity started by the last openHome call; it stays null until a test calls openHome.
     */
    HomeActivity home;
    /**
     * Kept so a test can drive the activity's lifecycle, as the pause and resume in
     * cellTapsOpenTheirScreens do.
     */
    ActivityController<HomeActivity> controller;

    /**
     * Runs before every test: it loads the store's data, and saving a null customer gives each
     * test the same starting customer before any test saves its own.
     */
    @Before
    public void loadCraftersCorner() {
        loadStore("crafterscorner");
        Customer.save(null);
    }

    /** Starts the home screen as the splash does and returns its page's section list. */
    private ViewGroup openHome() {
        // setup() takes the activity through create, start and resume, so the page is built and
        // attached before the lookups below.
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        home = controller.get();
        // The section list is searched inside R.id.container only, so views in the drawer or the
        // bottom bar are not picked up.
        return (ViewGroup) home.findViewById(R.id.container).findViewById(R.id.lv_customisable);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T nth(View root, Class<T> type, int n) {
        for (View view : views(root)) {
            if (type.isInstance(view) && n-- == 0) return (T) view;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Takes the text of every TextView under root, in traversal order; Buttons extend TextView, so
     * their labels are included.
     */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root)) {
            if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** A finger's tap on an item of a list that reads touches (banners, horizontal product lists). */
    private static void touch(ViewGroup list, View item) {
        // The rect starts in the item's own coordinates and is moved into the list's, so the
        // finger lands on the item's centre; for example, a 100 by 50 item whose left edge is at x
        // = 200 in the list gives the point (250, 25).
        Rect rect = new Rect(0, 0, item.getWidth(), item.getHeight());
        list.offsetDescendantRectToMyCoords(item, rect);
        // Down and up come 40 ms apart at the same point, with no move between them, so the list's
        // own touch handling sees a tap rather than a drag.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
    }

    /** The screen an action opens, with one of its extras (key, value). */
    private Intent assertOpens(Runnable action, Class<?> screen, String... extra) {
        // startedBy runs the action and returns the intent it started, or null if it started none.
        // Only the first key and value pair is checked; any further arguments are ignored. The
        // intent is returned so a test can start the target screen with it.
        Intent intent = startedBy(action);
        assertNotNull("nothing opened, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (extra.length > 0) assertEquals(extra[0], extra[1], intent.getStringExtra(extra[0]));
        return intent;
    }

    @Test
    public void everySectionShowsItsData() {
        // Twelve products are viewed, with the main looper idled for 5 ms after each one so posted
        // work runs and the clock moves on between them. The page is then expected to show only
        // the last ten.
        for (int i = 1; i <= 12; i++) {                          // viewed on the product screen, one after another
            Product viewed = new Product();
            viewed.setId("seen" + i);
            viewed.setName("Seen " + i);
            CartDao.addToRecent(viewed, new ActivityHelper(app));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
        ViewGroup page = openHome();

        List<String> texts = texts(page);
        assertEquals("Welcome to Crafters Corner", texts.get(0));                        // header
        assertEquals(3, nth(page, ViewPager.class, 0).getAdapter().getCount());          // slider
        // From page 0, eight idle seconds bring the slider to page 2, and three more bring it back
        // to page 0 after the last of its 3 pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));                 // turns page by page
        assertEquals(2, nth(page, ViewPager.class, 0).getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));                 // and wraps after the last
        assertEquals(0, nth(page, ViewPager.class, 0).getCurrentItem());
        // The spacer's height is checked in pixels, so 8 dp is converted with the same dpToPx the
        // app uses.
        assertEquals(ViewUtils.dpToPx(8.0), page.findViewById(R.id.space_layout).getLayoutParams().height);
        assertEquals(4, nth(page, VerticalGridView.class, 0).getAdapter().getCount());  // category grid
        assertEquals(2, nth(page, BannerView.class, 0).getAdapter().getItemCount());    // banners
        // Each string only has to appear in some TextView; the failure message prints every text
        // found, to show what was shown instead.
        for (String shown : new String[]{"Shop by category", "Yarn we love", "Merino Wool Yarn", "$12.50", "$15.00",
                "All yarn \u2192", "Tools of the trade", "Bamboo Knitting Needles", "Crochet Hook Set", "$30.00",
                "Recently viewed", "Quick links", "Merino", "Our site", "Help", "Our story",
                "Notifications", "All categories", "Browse"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        // Index 1 selects the second HorizontalRecyclerView on the page; removeIf drops its prices
        // and other labels, so only product names are counted.
        List<String> recent = texts(nth(page, HorizontalRecyclerView.class, 1));   // the ten last viewed, newest first
        recent.removeIf(text -> !text.startsWith("Seen"));
        assertEquals(10, recent.size());
        assertEquals("Seen 12", recent.get(0));
        assertEquals("Seen 3", recent.get(9));
        WebView html = nth(page, WebView.class, 0);
        // getLastLoadData returns what was passed to loadData, so the HTML section is checked by
        // its markup rather than by rendering.
        assertTrue(shadowOf(html).getLastLoadData().data.contains("Kits 20% off this week."));
        // tree and crumb list: the root categories in their sort order, the tree's children folded
        List<String> tree = new ArrayList<>();
        // Any view with the id R.id.text_title counts as a row of the tree, so another section
        // that used this id would break the exact list below.
        for (View view : views(page)) {
            if (view.getId() == R.id.text_title) tree.add(((TextView) view).getText().toString());
        }
        assertEquals(Arrays.asList("Yarn", "Tools", "Kits", "Sale"), tree);
        // The crumb list is the second DynamicListView, and it shows the same root categories in
        // the same order.
        assertEquals(Arrays.asList("Yarn", "Tools", "Kits", "Sale"), texts(nth(page, DynamicListView.class, 1)));
    }

    @Test
    public void cellTapsOpenTheirScreens() {
        // Each assertOpens below performs one tap and checks the screen it starts and one extra of
        // its intent.
        final ViewGroup page = openHome();
        ViewPager slider = nth(page, ViewPager.class, 0);
        assertOpens(() -> tap(slider.getChildAt(0).findViewById(R.id.slider_container_layout)),
                SearchResultsActivity.class, "collection", "102");
        assertOpens(() -> tap(slider.getChildAt(1).findViewById(R.id.slider_container_layout)),
                ProductDetailsActivity.class, "productID", "7006");
        VerticalGridView grid = nth(page, VerticalGridView.class, 0);
        assertOpens(() -> tap(grid.getChildAt(2).findViewById(R.id.grid_imageview)), SearchResultsActivity.class, "handle", "kits");
        assertOpens(() -> tap(textView(page, "Merino Wool Yarn")), ProductDetailsActivity.class, "productID", "7001");
        assertOpens(() -> tap(textView(page, "All yarn \u2192")), SearchResultsActivity.class, "collection", "101");
        BannerView banners = nth(page, BannerView.class, 0);
        // Banners and horizontal product lists are driven by touch() through real touch events,
        // not by tap().
        assertOpens(() -> touch(banners, nth(banners, AspectRatioImageView.class, 0)), BlogListActivity.class, "blog_handle", "news");
        FeaturedListView tools = nth(page, FeaturedListView.class, 1);
        assertOpens(() -> touch(nth(tools, HorizontalRecyclerView.class, 0), textView(tools, "Crochet Hook Set")),
                ProductDetailsActivity.class, "productID", "7005");
        assertOpens(() -> tap(textView(page, "Merino")), SearchResultsActivity.class, "keyword", "merino");
        // The intents for the browser, story and sale screens are kept so those screens can be
        // started with exactly what the taps sent.
        Intent url = assertOpens(() -> tap(textView(page, "Our site")), BrowserActivity.class, "url", "https://crafterscorner.example");
        Intent html = assertOpens(() -> tap(textView(page, "Our story")), HTMLActivity.class, "title", "Our story");
        assertOpens(() -> tap(textView(page, "Contact us")), ContactActivity.class);
        assertOpens(() -> tap(textView(page, "Notifications")), NotificationsActivity.class);
        // A tap on the HTML section's WebView starts a dynamic page, named by its page_handle
        // extra.
        Intent sale = assertOpens(() -> tap(nth(page, WebView.class, 0)), DynamicActivity.class, "page_handle", "sale");

        // the screens these open show what they were given
        BrowserActivity browser = start(BrowserActivity.class, url);
        assertEquals("https://crafterscorner.example", shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
        HTMLActivity story = start(HTMLActivity.class, html);
        assertTrue(shadowOf((WebView) story.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("run by knitters"));
        DynamicActivity salePage = start(DynamicActivity.class, sale);
        List<String> saleTexts = texts(salePage.findViewById(R.id.container));
        assertTrue(saleTexts.toString(), saleTexts.containsAll(Arrays.asList("On sale", "Beginner Scarf Kit")));

        // the drawer page and the bottom bar
        for (View v : views(home.findViewById(R.id.toolbar))) {
            if (v instanceof ImageButton) tap(v);
        }
        View drawer = home.findViewById(R.id.drawer_panel);
        assertOpens(() -> tap(textView(drawer, "My account")), LoginActivity.class, "source", "account");
        assertOpens(() -> tap(textView(drawer, "Wishlist")), WishlistActivity.class);
        // This row is found through the app's string resource rather than a literal, so the check
        // follows the app's own label.
        assertOpens(() -> tap(textView(drawer, app.getString(R.string.header_login_text))), LoginActivity.class, "source", "account");
        Customer signedIn = new Customer();                      // signed in, the drawer shows the name when it comes back
        signedIn.fullName = "Jane Doe";
        Customer.save(signedIn);
        // Pausing and resuming runs the activity's resume path again after the customer is saved;
        // waitFor polls until the drawer shows the name.
        controller.pause().resume();
        waitFor("the customer's name", () -> texts(drawer).contains("Jane Doe"));
        // The bottom bar swaps what R.id.container holds: Cart brings up a view with a checkout
        // button, and Sale brings up the sale page's text.
        tap(textView(home.findViewById(R.id.bottom_bar), "Cart"));
        assertNotNull(home.findViewById(R.id.container).findViewById(R.id.checkout_button));
        tap(textView(home.findViewById(R.id.bottom_bar), "Sale"));
        assertTrue(texts(home.findViewById(R.id.container)).contains("On sale"));
    }

    @Test
    public void addToCartWishlistAndShare() throws Exception {
        // The sections are edited in place in Settings.getPages() before openHome, so the grid is
        // built with the extra product, whose quantity of 0 makes it sold out.
        JSONArray addons = Settings.getPages().getJSONObject("home").getJSONArray("addons");
        for (int i = 0; i < addons.length(); i++) {                 // the sold-out bear kit joins the yarn grid
            if (addons.getJSONObject(i).getString("type").equals("grid")) addons.getJSONObject(i).getJSONArray("data").put(new JSONObject(
                    "{'productId': '7007', 'productName': 'Amigurumi Bear Kit', 'imageUrl': '', 'sellingPrice': 29, 'quantity': 0}"));
        }
        ViewGroup page = openHome();
        // getParent() of the title gives the product's cell, so the ADD TO CART lookup stays
        // within that one product.
        View cotton = (View) textView(page, "Organic Cotton Yarn").getParent();   // Shopify sells through a variant: its page picks it
        assertOpens(() -> tap(textView(cotton, "ADD TO CART")), ProductDetailsActivity.class, "productID", "7003");
        // Adding the sold-out product must show an alert about stock and leave the cart empty.
        tap(textView((View) textView(page, "Amigurumi Bear Kit").getParent(), "ADD TO CART"));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("out of stock"));
        assertTrue(CartDao.getCartItems(new ActivityHelper(app), "").isEmpty());
        // a product with options is added on its details screen, where a variant is picked
        View merino = (View) textView(page, "Merino Wool Yarn").getParent();
        assertOpens(() -> tap(textView(merino, "ADD TO CART")), ProductDetailsActivity.class, "productID", "7001");

        // The heart label toggles: the first tap adds the product to the wishlist and the second
        // removes it, and each tap shows its own toast.
        tap(textView(merino, "\u2661"));
        assertTrue(CartDao.isInWishlist("7001", new ActivityHelper(app)));
        assertEquals("Item added to Wishlist", ShadowToast.getTextOfLatestToast());
        tap(textView(merino, "\u2661"));
        assertFalse(CartDao.isInWishlist("7001", new ActivityHelper(app)));
        assertEquals("Item removed from Wishlist", ShadowToast.getTextOfLatestToast());

        // The long click starts a chooser, and the actual send intent is carried inside it under
        // EXTRA_INTENT.
        Intent share = startedBy(merino::performLongClick).getParcelableExtra(Intent.EXTRA_INTENT);   // a chooser
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is made from the product's name, the app's name and the product's URL on
        // the store.
        assertEquals("Check out Merino Wool Yarn on " + AppConfig.appName + "! https://crafterscorner.example/products/merino-wool-yarn",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pullToRefreshReloadsTheStore() {
        openHome();
        // The flag is forced false, so waitFor can pass only after the refresh has read the
        // store's config again.
        Settings.deliveryAreaEnabled = false;                    // the store's config says true
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.container).findViewById(R.id.swipe_refresh_layout);
        long now = SystemClock.uptimeMillis();
        // The finger goes down near the top at y = 10 and is dragged to y = 300, a 290 px pull
        // downward, which the test relies on to trigger a refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, 300, 0));
        waitFor("the store's config again", () -> Settings.deliveryAreaEnabled);
    }

    @Test
    public void categoryTreeAndCrumbList() {
        ViewGroup page = openHome();
        // A tap on a parent row unfolds its children; a tap on a leaf starts its collection and
        // folds the tree again.
        tap(textView(page, "Yarn"));                             // the tree's first row unfolds
        assertTrue(texts(page).containsAll(Arrays.asList("Merino Yarn", "Cotton Yarn")));
        assertOpens(() -> tap(textView(page, "Cotton Yarn")), SearchResultsActivity.class, "collection", "103");
        assertFalse("a leaf tap folds the tree", texts(page).contains("Merino Yarn"));

        DynamicListView crumbs = nth(page, DynamicListView.class, 1);
        // A crumb tap lists the category's children in the drawer_linearlayout over the page, and
        // Back empties that list.
        tap(textView(crumbs, "Yarn"));                           // its children over the page
        View over = home.findViewById(R.id.container).findViewById(R.id.drawer_linearlayout);
        assertEquals(Arrays.asList("Merino Yarn", "Cotton Yarn"), texts(over));
        assertOpens(() -> tap(textView(over, "Merino Yarn")), SearchResultsActivity.class, "collection", "102");
        home.onBackPressed();
        assertTrue(texts(over).isEmpty());
        // Tools, unlike Yarn, starts its collection straight from the crumb.
        assertOpens(() -> tap(textView(crumbs, "Tools")), SearchResultsActivity.class, "collection", "104");
    }

    @Test
    public void sectionsThatCannotBeBuiltLeaveThePageWhole() throws Exception {
        // Sections are addressed by their position in the store's addons array: the spacer at 2,
        // the banners at 5 and the product list at 6 are changed, and a section of type footerView
        // is appended. The page must still show content from before and after these sections, and
        // both banners.
        JSONArray addons = Settings.getPages().getJSONObject("home").getJSONArray("addons");
        addons.getJSONObject(2).getJSONObject("config").put("height", 0);                          // a spacer of no height
        addons.getJSONObject(5).getJSONObject("title").put("showTitle", true).put("name", "Banners").put("headerType", "right");   // a header style the app lacks
        addons.getJSONObject(6).getJSONObject("title").remove("name");                              // a product list without a title
        addons.put(new JSONObject("{'id': 30, 'show': true, 'type': 'footerView', 'name': 'Footer', 'data': [], 'title': {'showTitle': false}, 'config': {}}"));
        ViewGroup page = openHome();
        List<String> texts = texts(page);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Welcome to Crafters Corner", "Crochet Hook Set", "Browse")));
        assertEquals(2, nth(page, BannerView.class, 0).getAdapter().getItemCount());
    }

    @Test
    public void htmlCellOfEachProductList() throws Exception {
        JSONArray addons = Settings.getPages().getJSONObject("home").getJSONArray("addons");
        // Copying through toString gives a separate object, so removing html_cell from the copy
        // leaves the first grid's HTML cell in place, and that cell must still start collection
        // 101.
        JSONObject plain = new JSONObject(addons.getJSONObject(4).toString());                      // a second grid, without HTML cells
        plain.getJSONObject("config").remove("html_cell");
        addons.put(plain);
        ViewGroup page = openHome();
        assertOpens(() -> tap(textView(page, "All yarn \u2192")), SearchResultsActivity.class, "collection", "101");
    }

    /** The slider set again, taken off the page and put back: one loop, turning one page a tick while shown. */
    @Test
    @SuppressWarnings("unchecked")
    public void sliderSetAgainOrHiddenKeepsOneLoop() {
        ViewGroup page = openHome();
        com.qualaro.widget.slider.ImageSliderView slider = nth(page, com.qualaro.widget.slider.ImageSliderView.class, 0);
        ViewPager pager = nth(slider, ViewPager.class, 0);
        int i = 0;
        while (home.getHomePage().getSections().get(i).getType() != 1) i++;
        // Setting the items again must not start a second timer: after 4 s the pager has turned
        // only once, to page 1.
        slider.setItems((List<com.qualaro.model.CellItem>) HomeFragment.sectionData.get(i), home.getHomePage().getSections().get(i).getConfig());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, pager.getCurrentItem());
        ViewGroup parent = (ViewGroup) slider.getParent();
        int at = parent.indexOfChild(slider);
        // While the slider is off the window, 6 s pass with no turn; once it is back, 4 more
        // seconds turn it once, to page 2.
        parent.removeView(slider);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, pager.getCurrentItem());
        parent.addView(slider, at);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(2, pager.getCurrentItem());
    }

    /** Product rows bound again (a recycled row): the grid's HTML cell once, a tap on the list reported once. */
    @Test
    @SuppressWarnings("unchecked")
    public void featuredRowsBoundAgain() {
        ViewGroup page = openHome();
        List<com.qualaro.model.AppSettings> sections = home.getHomePage().getSections();
        final int[] taps = {0};
        // Only sections of types 2 and 11 are rebound; shown counts them, so the n-th such section
        // is paired with the n-th FeaturedListView on the page.
        for (int i = 0, shown = 0; i < sections.size(); i++) {
            if (sections.get(i).getType() != 2 && sections.get(i).getType() != 11) continue;
            List<com.qualaro.model.ProductGroup> groups = (List<com.qualaro.model.ProductGroup>) HomeFragment.sectionData.get(i);
            int cells = groups.get(0).getProducts().size();
            // A fresh adapter binds the page's existing row twice, as a recycled row would be; the
            // product list of the group must keep its size across both binds.
            com.qualaro.widget.verticallist.featured.FeaturedProductsAdapter adapter = new com.qualaro.widget.verticallist.featured.FeaturedProductsAdapter(home);
            adapter.setData(groups, sections.get(i), 2);
            adapter.setItemListener(new com.qualaro.widget.verticallist.featured.FeaturedProductsAdapter.FeaturedItemListener() {
                public void onProductClicked(int section, int index) { taps[0]++; }
                public void onHtmlCellClicked(int section, Product product) { }
                public void onProductLongClicked(int section, int index) { }
                public void onProductAction(int section, int index) { }
            });
            View row = nth(page, FeaturedListView.class, shown++).getChildAt(0);
            adapter.getView(0, row, page);
            adapter.getView(0, row, page);
            assertEquals(cells, groups.get(0).getProducts().size());
        }
        // Idling lets posted work run before the touch. The row was last bound with the adapter
        // that counts taps, and a single touch must count exactly once even though the row was
        // bound twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        FeaturedListView tools = nth(page, FeaturedListView.class, 1);
        touch(nth(tools, HorizontalRecyclerView.class, 0), textView(tools, "Crochet Hook Set"));
        assertEquals(1, taps[0]);
    }
}
