/*
 * Builds the main screen once from the parsed home page: a toolbar with a cart action, an optional
 * side drawer holding the drawer page, and an optional bottom bar with one tab per configured
 * page. showPage swaps the fragment in R.id.container between the cart, the home page and other
 * pages by handle, records the handle and hides the drawer. Back first tries the fragment back
 * stack, then closes the drawer, then returns to the home page, and only from home finishes the
 * screen. The static place and setupToolbar helpers are shared with the package's other screens.
 */
package com.qualaro.robin.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.crafterscorner.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.BottomBar;
import com.qualaro.model.Page;
import com.qualaro.robin.home.CartFragment;
import com.qualaro.robin.home.HomeFragment;
import com.qualaro.robin.parser.JsonParser;
import com.qualaro.utils.AccountNavigator;

import java.net.URI;

/**
 * The home screen: the store's home page (a HomeFragment) or the cart (a CartFragment) in
 * R.id.container, the drawer page in the side panel R.id.drawer_panel when the home page
 * shows a drawer, and the home page's bottom bar switching between pages. Extra "cart" opens the
 * cart; a Uri as data is opened as a deep link.
 */
public class HomeActivity extends AppCompatActivity {
    /**
     * Handles for showPage; HOME_PAGE and DRAWER_PAGE are also the page names given to
     * JsonParser.parsePage, while CART_PAGE selects a CartFragment.
     */
    public static final String HOME_PAGE = "home";
    public static final String DRAWER_PAGE = "drawer";
    public static final String CART_PAGE = "cart";
    Toolbar toolbar;
    View drawer;
    /**
     * The handle last given to showPage; onBackPressed compares it with HOME_PAGE to decide
     * between going home and finishing.
     */
    String shownPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Page homePage = getHomePage();
        toolbar = setupToolbar(this, AppConfig.storeName);
        // setupToolbar always adds a back arrow, so home removes it here and gets a navigation
        // icon back only when it shows a drawer.
        toolbar.setNavigationIcon(null);
        // The single menu item opens the cart; the listener does not check which item was tapped.
        toolbar.getMenu().add(R.string.title_cart).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showCart();
                return true;
            }
        });

        drawer = findViewById(R.id.drawer_panel);
        if (homePage.isShowDrawer()) {
            toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap on the drawer icon toggles the panel between visible and gone.
                    drawer.setVisibility(drawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
            HomeFragment drawerFragment = new HomeFragment();
            // The drawer's HomeFragment differs from the main one only by forceReload and the
            // "drawer" argument.
            drawerFragment.forceReload = true;
            Bundle args = new Bundle();
            args.putBoolean("drawer", true);
            drawerFragment.setArguments(args);
            place(this, R.id.drawer_panel, drawerFragment);
        }

        // The bar appears only when the page asks for it and has at least one item; BottomBar's
        // static colour strings must be readable by Color.parseColor, for example "#FFFFFF".
        if (homePage.isShowBottomBar() && homePage.getBottomBar().size() > 0) {
            LinearLayout bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.setBackgroundColor(Color.parseColor(BottomBar.bgColor));
            for (final BottomBar item : homePage.getBottomBar()) {
                TextView tab = new TextView(this);
                tab.setText(item.getTitle());
                tab.setTextColor(Color.parseColor(BottomBar.textColor));
                tab.setGravity(Gravity.CENTER);
                // Padding here is in raw pixels, not dp.
                tab.setPadding(0, 24, 0, 24);
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPage(item.getPageHandle());
                    }
                });
                // Width 0 with weight 1 gives each tab an equal share of the bar; with four tabs,
                // each takes a quarter.
                bottomBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
        }

        // Runs after the drawer and bar are set up, because showPage hides the drawer and uses the
        // toolbar; the "cart" extra picks the first page.
        showPage(getIntent().getBooleanExtra("cart", false) ? CART_PAGE : HOME_PAGE);

        if (getIntent().getData() != null) {
            try {
                // A deep link is handed on after the first page is placed; a URI that cannot be
                // parsed is only logged.
                AccountNavigator.openUri(new URI(getIntent().getData().toString()), this, this, "Deeplink", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Page getHomePage() {
        // Parsed afresh on each call rather than cached.
        return JsonParser.parsePage(HOME_PAGE);
    }

    public Page getDrawerPage() {
        return JsonParser.parsePage(DRAWER_PAGE);
    }

    public void showCart() {
        showPage(CART_PAGE);
    }

    /**
     * Shows the cart, the home page or another page (a HomeFragment with its "page_handle").
     */
    void showPage(String handle) {
        Fragment fragment;
        if (handle.equals(CART_PAGE)) {
            fragment = new CartFragment();
            toolbar.setTitle(R.string.title_cart);
        } else {
            fragment = new HomeFragment();
            // The home page gets no arguments, while any other page gets its handle as
            // "page_handle".
            if (!handle.equals(HOME_PAGE)) {
                Bundle args = new Bundle();
                args.putString("page_handle", handle);
                fragment.setArguments(args);
            }
            toolbar.setTitle(AppConfig.storeName);
        }
        drawer.setVisibility(View.GONE);
        shownPage = handle;
        place(this, R.id.container, fragment);
        // A category list that a section (of this page or the drawer's) puts over this page
        // (R.id.drawer_linearlayout of HomeFragment's layout) closes the side panel.
        View crumbs = fragment.getView().findViewById(R.id.drawer_linearlayout);
        if (crumbs instanceof ViewGroup) {
            ((ViewGroup) crumbs).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    drawer.setVisibility(View.GONE);
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().popBackStack()) {
            return;
        } else if (drawer.getVisibility() == View.VISIBLE) {
            drawer.setVisibility(View.GONE);
        } else if (!shownPage.equals(HOME_PAGE)) {
            showPage(HOME_PAGE);
        } else {
            finish();
        }
    }

    /**
     * Puts a fragment in the activity's container view, in place of what the container showed.
     */
    public static void place(AppCompatActivity activity, int containerId, Fragment fragment) {
        activity.getSupportFragmentManager().a().a(containerId, fragment).f();
    }

    /**
     * The toolbar (R.id.toolbar) of this package's screens: title and the store's theme colour;
     * screens other than home get a back arrow.
     */
    public static Toolbar setupToolbar(final Activity activity, CharSequence title) {
        // Every screen that calls this needs a view with id R.id.toolbar in its layout.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(Color.WHITE);
        // A null themeColor keeps the toolbar background from the layout.
        if (AppConfig.themeColor != null) toolbar.setBackgroundColor(Color.parseColor(AppConfig.themeColor));
        toolbar.setNavigationIcon(R.mipmap.ic_action_back_light);
        // The arrow calls the activity's own onBackPressed, so a screen that overrides it, as
        // HomeActivity does, keeps its own back handling.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        return toolbar;
    }
}
