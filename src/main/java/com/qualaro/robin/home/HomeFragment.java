/*
 * Builds a scrollable page out of an ordered list of configured sections, each an AppSettings
 * whose numeric type picks how it is loaded and drawn. loadSections picks a Page from the host
 * activity or the fragment arguments. loadAllSections then turns each section's JSON items into
 * model lists and stores them by position in the static sectionData, and onSectionLoaded calls
 * renderSections once no slot is still null. renderSections walks sections and sectionData in
 * step, adds one view per enabled section, and wires clicks to navigation, analytics, cart,
 * wishlist and sharing. The category sections read Settings.getCategories(), the tree section
 * tracks clicked parent nodes in the static expandedNodes, and pull-to-refresh refetches store
 * data and recreates the activity.
 */
package com.qualaro.robin.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.n;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crafterscorner.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppSettings;
import com.qualaro.model.Category;
import com.qualaro.model.CellItem;
import com.qualaro.model.Page;
import com.qualaro.model.Product;
import com.qualaro.model.ProductGroup;
import com.qualaro.model.Settings;
import com.qualaro.robin.activity.CrumbActivity;
import com.qualaro.robin.activity.DynamicActivity;
import com.qualaro.robin.activity.HomeActivity;
import com.qualaro.robin.activity.ProductDetailsActivity;
import com.qualaro.robin.activity.SearchResultsActivity;
import com.qualaro.robin.db.CartDao;
import com.qualaro.robin.db.ActivityHelper;
import com.qualaro.robin.parser.Callback;
import com.qualaro.robin.parser.JsonParser;
import com.qualaro.robin.parser.StoreApi;
import com.qualaro.robin.receiver.AbandonedCartReceiver;
import com.qualaro.utils.AccountNavigator;
import com.qualaro.utils.Analytics;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.header.AddonHeaderView;
import com.qualaro.widget.horizontalview.HorizontalRecyclerView;
import com.qualaro.widget.horizontalview.RecyclerTouchListener;
import com.qualaro.widget.other.FontTextView;
import com.qualaro.widget.other.MessageDialog;
import com.qualaro.widget.slider.ImageSliderView;
import com.qualaro.widget.treeview.TreeChildBinder;
import com.qualaro.widget.treeview.TreeParentBinder;
import com.qualaro.widget.verticallist.dynamiclist.DynamicListView;
import com.qualaro.widget.verticallist.banner.BannerView;
import com.qualaro.widget.verticallist.featured.FeaturedListView;
import com.qualaro.widget.verticallist.grid.VerticalGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    /**
     * Static, so it is shared by every HomeFragment instance and outlives any one tree. It holds
     * the parent nodes appended by the click listeners that addTreeNodes attaches, and those
     * listeners also read, trim and clear it.
     */
    public static List<com.c.a.a.b.a_2> expandedNodes = new ArrayList<com.c.a.a.b.a_2>();
    public static int ROW_LIMIT = 5469;
    /**
     * One slot per entry in sections, at the same index. null means still loading, -1 means the
     * section needs no prepared data, and a List holds parsed items. Because the field is static,
     * a later loadAllSections in any instance replaces the list for all of them.
     */
    public static List<Object> sectionData;
    List<Product> recentProducts;
    RelativeLayout splashLayout;
    LinearLayout sectionContainer;
    LinearLayout templateProgressLayout;
    FrameLayout progressWheelLayout;
    NestedScrollView scrollView;
    com.pnikosis.materialishprogress.ProgressWheel progressWheel;
    ActivityHelper dbHelper;
    AbandonedCartReceiver cartReceiver;
    FrameLayout parentHome;
    View popParent;
    public String backgroundColor;
    public List<AppSettings> sections;
    com.c.a.a.c.a_2 treeView;
    LinearLayout fragContainer;
    JSONObject eventData;
    /**
     * Scratch flags that each product-list section (type 2) rewrites while rendering. The click
     * listener for that section captures its own copies, so a later section cannot change them.
     */
    boolean firstCellEnabled, lastCellEnabled;
    private Context context;
    private SharedPreferences prefs;
    private String prefsName = "usercount";
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Passed to AddonHeaderView for type 13 sections. Together with Settings.reloadOnResume it
     * lets onResume reload a page that already has sections.
     */
    public boolean forceReload = false;

    /**
     * The context is kept only when the argument is an Activity. Otherwise the field stays null,
     * and onCreateView, which calls context.getSharedPreferences, would fail.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof Activity) {
            this.context = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * All view lookups must finish before loadAllSections runs, because loading can reach
     * renderSections at once. renderSections writes into sectionContainer, parentHome and
     * progressWheelLayout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.super_fragment, container, false);
        prefs = context.getSharedPreferences(prefsName, context.MODE_PRIVATE);
        progressWheelLayout = (FrameLayout) view.findViewById(R.id.progress_wheel_layout);
        progressWheelLayout.setVisibility(View.VISIBLE);
        scrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        sectionContainer = (LinearLayout) view.findViewById(R.id.lv_customisable);
        splashLayout = (RelativeLayout) view.findViewById(R.id.splashscreen_layout);
        templateProgressLayout = (LinearLayout) view.findViewById(R.id.template_progress_layout);
        progressWheel = (com.pnikosis.materialishprogress.ProgressWheel) view.findViewById(R.id.progress_wheel);
        parentHome = (FrameLayout) view.findViewById(R.id.parent_home);
        popParent = view.findViewById(R.id.pop_parent);
        dbHelper = new ActivityHelper(context);
        cartReceiver = new AbandonedCartReceiver();
        fragContainer = (LinearLayout) view.findViewById(R.id.frag_container);
        // A failed init is only printed. loadRecentProducts checks dbHelper.isReady() before it
        // queries, so a type 4 section still reports as loaded, only without recent products.
        try {
            dbHelper.init();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Uses whatever sections holds now. When it is null this only hides the progress wheel.
        // onResume then sees the null sections and calls loadSections, which fills sections and
        // runs loadAllSections again.
        loadAllSections();
        setupRefresh();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // && binds tighter than ||, so this reads sections == null || (forceReload &&
        // Settings.reloadOnResume). A fragment without sections always loads; one that has
        // sections reloads only when both flags are true.
        if (sections == null || forceReload == true && Settings.reloadOnResume) {
            loadSections();
        }
    }

    /**
     * When AppConfig.swipeRefreshEnabled is false the gesture is disabled and any spinner is
     * stopped. When it is true the spinner uses the theme colour, which Color.parseColor must be
     * able to read.
     */
    private void setupRefresh() {
        if (AppConfig.swipeRefreshEnabled) {
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setColorSchemeColors(Color.parseColor(AppConfig.themeColor));
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh refetches the whole store payload and does not rebuild sections in
                    // place. The fragment is rebuilt through the activity recreation in onSuccess.
                    StoreApi.fetchStoreData(new Callback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject obj) {
                            JsonParser.parseAppConfig(obj, context);
                            // The response is parsed before the activity is recreated, so the
                            // rebuilt activity comes after the parse. onSuccess posts
                            // setRefreshing(false) through runOnUiThread, while onError below
                            // calls it directly.
                            getActivity().recreate();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        }

                        @Override
                        public void onError(String error) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            });
        } else {
            swipeRefreshLayout.setEnabled(false);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The page source depends on the host. With HomeActivity and no arguments, or with a
     * page_handle of one character or less, it is the home page. A drawer=true argument gives the
     * drawer page, and a longer page_handle is parsed through JsonParser.parsePage. With
     * DynamicActivity it is that activity's page. Any other host, or a null page, leaves sections
     * untouched and renders nothing.
     */
    private void loadSections() {
        Page page = null;
        if (HomeActivity.class.isInstance(getActivity())) {
            if (getArguments() == null) {
                page = ((HomeActivity) getActivity()).getHomePage();
            } else {
                if (getArguments().getBoolean("drawer", false) == true) {
                    page = ((HomeActivity) getActivity()).getDrawerPage();
                } else if (getArguments().getString("page_handle").length() > 1) {
                    page = JsonParser.parsePage(getArguments().getString("page_handle"));
                } else {
                    page = ((HomeActivity) getActivity()).getHomePage();
                }
            }
        } else if (DynamicActivity.class.isInstance(getActivity())) {
            page = ((DynamicActivity) getActivity()).getPage();
        }
        if (page != null) {
            sections = page.getSections();
            backgroundColor = page.getBackgroundColor();
            loadAllSections();
        }
    }

    // Renders the page once every section has reported its data.
    private void onSectionLoaded() {
        // Counts filled slots against sections.size(). Slots are appended one at a time in
        // loadAllSections, so for three sections the counts go 1, 2, 3 and only the third call
        // renders. A section whose loader throws before filling its slot leaves a null there, and
        // the page is then not rendered.
        int loadedSections = 0;
        for (Object obj : sectionData) {
            if (obj != null) loadedSections++;
        }

        if (loadedSections == sections.size()) {
            renderSections();
        }
    }

    /**
     * The list is replaced on every call, so results of an earlier load are dropped. Each index
     * gets a null placeholder before its loader runs, which keeps onSectionLoaded from rendering
     * before the last section has reported.
     */
    private void loadAllSections() {
        sectionData = new ArrayList<Object>();

        // Both a null list and an empty one only hide the progress wheel. renderSections is not
        // reached, so any views from a previous render stay in sectionContainer.
        if (sections == null) {
            progressWheelLayout.setVisibility(View.GONE);
        } else if (sections.size() > 0) {
            for (int i = 0; i < sections.size(); i++) {
                try {
                    // add(i, null) keeps the list index equal to the section index. Because the
                    // list has exactly i entries at this point, set(i, ...) in the loaders below
                    // then replaces this placeholder.
                    sectionData.add(i, null);
                    if (sections.get(i).getType() == 1) {
                        loadSliderItems(i, sections.get(i).getItems());
                    } else if (sections.get(i).getType() == 6) {
                        loadGridItems(i, sections.get(i).getItems());
                    } else if (sections.get(i).getType() == 7) {
                        loadBannerItems(i, sections.get(i).getItems());
                    } else if (sections.get(i).getType() == 4) {
                        // Recent products are kept in the recentProducts field rather than in the
                        // slot. The slot gets -1 so that the completion count still advances.
                        loadRecentProducts();
                        sectionData.set(i, -1);
                        onSectionLoaded();
                    } else if (sections.get(i).getType() == 2) {
                        loadProductList(i, sections.get(i));
                    } else if (sections.get(i).getType() == 11) {
                        loadProductList(i, sections.get(i));
                    } else if (sections.get(i).getType() == 10) {
                        loadConfigItems(i, sections.get(i).getItems());
                    } else if (sections.get(i).getType() == 9) {
                        // Types 9, 13, 15, 16 and 17 draw from the section's own config, the addon
                        // header or Settings.getCategories() when rendered. Their slot is only
                        // marked done.
                        sectionData.set(i, -1);
                        onSectionLoaded();
                    } else if (sections.get(i).getType() == 12) {
                        loadDynamicItems(i, sections.get(i));
                    } else if (sections.get(i).getType() == 13) {
                        sectionData.set(i, -1);
                        onSectionLoaded();
                    } else if (sections.get(i).getType() == 15 || sections.get(i).getType() == 17) {
                        sectionData.set(i, -1);
                        onSectionLoaded();
                    } else if (sections.get(i).getType() == 16) {
                        sectionData.set(i, -1);
                        onSectionLoaded();
                    } else {
                        // A type this page does not know (footerView, or none) is skipped when rendering.
                        sectionData.set(i, -1);
                        onSectionLoaded();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            progressWheelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called only from onSectionLoaded, once every slot is filled. The container is cleared first,
     * so a second render replaces the previous views instead of appending to them.
     */
    private void renderSections() {
        progressWheelLayout.setVisibility(View.GONE);
        sectionContainer.removeAllViews();

        // The page background applies only when the Page supplied a colour. buildHeaderView also
        // reads this field for left-aligned headers.
        if (backgroundColor != null)
            parentHome.setBackgroundColor(Color.parseColor(backgroundColor));

        // i advances once per section, including disabled sections and unknown types, so
        // sectionData.get(i) always stays aligned with the current appSettings.
        int i = 0;
        for (final AppSettings appSettings : sections) {
            if (appSettings.getType() == 1) {
                if (appSettings.isEnabled()) {
                    ImageSliderView slider = new ImageSliderView(context);
                    // The cast relies on loadSliderItems having stored a List<CellItem> for this
                    // index. Only type 1 slots hold that shape.
                    slider.setItems((List<CellItem>) sectionData.get(i), appSettings.getConfig());
                    try {
                        // A header is added only when hasHeader() is true and its "name" is
                        // non-empty. A missing "name" key throws inside the try, so the slider
                        // still renders without a header.
                        if (appSettings.hasHeader() && appSettings.getHeaderConfig().getString("name").length() > 0) {
                            sectionContainer.addView(buildHeaderView(appSettings.getHeaderConfig(), false));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Each click replaces the shared eventData field before tracking. Analytics
                    // gets "<section title> Clicked" with type Slider, the cell's name and value,
                    // and the app name, and then AccountNavigator opens the cell.
                    slider.setOnItemClickedListener(new ImageSliderView.OnItemClickedListener() {
                        @Override
                        public void onItemClicked(CellItem cell) {

                            HomeFragment.this.eventData = new JSONObject();
                            try {
                                eventData.put("Type", "Slider");
                                eventData.put("Name", cell.getName());
                                eventData.put("Value", cell.getValue());
                                eventData.put("App Name", AppConfig.appName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Analytics.track(appSettings.getTitle() + " Clicked", eventData);
                            AccountNavigator.open(getActivity(), context, cell, "Slider");
                        }
                    });
                    sectionContainer.addView(slider);
                }
            } else if (appSettings.getType() == 2) {
                if (appSettings.isEnabled()) {
                    firstCellEnabled = false;
                    lastCellEnabled = false;
                    final FeaturedListView featuredListView = new FeaturedListView(context);
                    final List<ProductGroup> products = (List<ProductGroup>) sectionData.get(i);
                    // The html_cell flags are read only when the config has "html_cell". If
                    // first_cell or last_cell is missing, the exception leaves whatever was
                    // already assigned. A missing first_cell leaves both flags false, and a
                    // missing last_cell leaves only firstCellEnabled set.
                    if (appSettings.getConfig().has("html_cell")) {
                        try {
                            firstCellEnabled = appSettings.getConfig().getJSONObject("html_cell").getJSONObject("first_cell").getBoolean("enabled");
                            lastCellEnabled = appSettings.getConfig().getJSONObject("html_cell").getJSONObject("last_cell").getBoolean("enabled");
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                    // This section's own flags: the fields are rewritten by every product-list section.
                    final boolean firstCell = firstCellEnabled, lastCell = lastCellEnabled;
                    featuredListView.setData(products, appSettings, ViewUtils.getSpanCount());
                    featuredListView.setOnItemClickedListener(new FeaturedListView.FeaturedListListener() {
                        @Override
                        public void onProductClicked(int groupPos, int pos) {
                            // Positions are checked in order: position 0 with a first cell, then
                            // the last position of that group with a last cell, then a product.
                            // For a group of 5 products with both cells on, position 0 and
                            // position 4 open the html_cell configs, and positions 1 to 3 open
                            // product details with the productID and the section title as source.
                            if (firstCell && pos == 0) {
                                try {
                                    CellItem cellItem = new CellItem(appSettings.getConfig().getJSONObject("html_cell").getJSONObject("first_cell"));
                                    AccountNavigator.open(getActivity(), context, cellItem, "Html Grid");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (lastCell && pos == products.get(groupPos).getProducts().size() - 1) {
                                try {
                                    CellItem cellItem = new CellItem(appSettings.getConfig().getJSONObject("html_cell").getJSONObject("last_cell"));
                                    AccountNavigator.open(getActivity(), context, cellItem, "Html Grid");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Intent intent = new Intent(context, ProductDetailsActivity.class);
                                if (intent != null) {
                                    Product product = products.get(groupPos).getProducts().get(pos);
                                    intent.putExtra("productID", product.getId());
                                    intent.putExtra("source", appSettings.getTitle());
                                    eventData = new JSONObject();
                                    try {
                                        eventData.put("Type", "Product");
                                        eventData.put("Name", product.getTitle());
                                        eventData.put("Value", product.getId());
                                        eventData.put("App Name", AppConfig.appName);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Analytics.track(appSettings.getTitle() + " Clicked", eventData);
                                    HomeFragment.this.startActivity(intent);
                                }
                            }
                        }

                        @Override
                        public void onHtmlCellClicked(int groupPos, Product product) {
                            // A product with options always goes to its details screen, where
                            // options can be picked. Otherwise it is added straight to the cart,
                            // but only after tryAddToCart passes its availability and duplicate
                            // checks.
                            if (product.hasOptions()) {
                                Intent intentProduct = new Intent(context, ProductDetailsActivity.class);
                                intentProduct.putExtra("source", "Product Grid");
                                intentProduct.putExtra("productID", product.getId());
                                intentProduct.putExtra("productID", product.getId());
                                context.startActivity(intentProduct);
                            } else {
                                if (tryAddToCart(product)) {
                                    if (CartDao.addToCart(product, dbHelper)) {
                                        Toast.makeText(context, "Product added to cart Successfully", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onProductLongClicked(int groupPos, int pos) {
                            // Long-press shares the product at that position in the clicked group
                            // through the system chooser.
                            shareProduct(products.get(groupPos), pos);
                        }

                        @Override
                        public void onProductAction(int groupPos, int pos) {
                            // Toggles the wishlist. A product not yet listed is added and tracked
                            // as "Added To Wishlist"; a listed one is removed and tracked as
                            // "Removed From Wishlist". Each branch shows a matching toast.
                            if (!CartDao.isInWishlist(products.get(groupPos).getProducts().get(pos).getId(), dbHelper)) {
                                CartDao.addToWishlist(products.get(groupPos).getProducts().get(pos), dbHelper);
                                eventData = new JSONObject();
                                try {
                                    eventData.put("Type", "Product");
                                    eventData.put("Name", products.get(groupPos).getProducts().get(pos).getTitle());
                                    eventData.put("App Name", AppConfig.appName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Analytics.track("Added To Wishlist", eventData);
                                Toast.makeText(context, "Item added to Wishlist", Toast.LENGTH_SHORT).show();
                            } else {
                                CartDao.removeFromWishlist(products.get(groupPos).getProducts().get(pos).getId(), dbHelper);
                                eventData = new JSONObject();
                                try {
                                    eventData.put("Type", "Product");
                                    eventData.put("Name", products.get(groupPos).getProducts().get(pos).getTitle());
                                    eventData.put("App Name", AppConfig.appName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Analytics.track("Removed From Wishlist", eventData);
                                Toast.makeText(context, "Item removed from Wishlist", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    featuredListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    sectionContainer.addView(featuredListView);
                }
            } else if (appSettings.getType() == 11) {
                if (appSettings.isEnabled()) {
                    // Type 11 uses the same list view as type 2 but has no html cells. Only taps
                    // are handled, always opening details; html-cell taps, long-presses and item
                    // actions do nothing.
                    final List<ProductGroup> products = (List<ProductGroup>) sectionData.get(i);
                    FeaturedListView featuredListView = new FeaturedListView(context);
                    featuredListView.setData((List<ProductGroup>) sectionData.get(i), appSettings, ViewUtils.getSpanCount());
                    featuredListView.setOnItemClickedListener(new FeaturedListView.FeaturedListListener() {
                        @Override
                        public void onProductClicked(int groupPos, int pos) {
                            Product product = products.get(groupPos).getProducts().get(pos);
                            Intent intent = new Intent(context, ProductDetailsActivity.class);
                            intent.putExtra("productID", product.getId());
                            intent.putExtra("source", appSettings.getTitle());
                            eventData = new JSONObject();
                            try {
                                eventData.put("Type", "Product");
                                eventData.put("Name", product.getTitle());
                                eventData.put("Value", product.getId());
                                eventData.put("App Name", AppConfig.appName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Analytics.track(appSettings.getTitle() + " Clicked", eventData);
                            HomeFragment.this.startActivity(intent);
                        }

                        @Override
                        public void onHtmlCellClicked(int groupPos, Product product) {

                        }

                        @Override
                        public void onProductLongClicked(int groupPos, int pos) {

                        }

                        @Override
                        public void onProductAction(int groupPos, int pos) {

                        }
                    });

                    featuredListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    sectionContainer.addView(featuredListView);
                }
            } else if (appSettings.getType() == 4) {
                if (appSettings.isEnabled()) {
                    HorizontalRecyclerView recyclerView = new HorizontalRecyclerView(context);
                    // The header and the list are added only when recent products exist and at
                    // least one is present. With none, the recycler view is set up below but never
                    // attached, so the section leaves no trace on the page.
                    if (recentProducts != null) {

                        if (recentProducts.size() > 0) {
                            try {
                                if (appSettings.hasHeader() && appSettings.getHeaderConfig().getString("name").length() > 0) {
                                    sectionContainer.addView(buildHeaderView(appSettings.getHeaderConfig(), false));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            recyclerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                            recyclerView.setData(recentProducts, ViewUtils.getSpanCount());

                            if (appSettings.isEnabled()) {
                                sectionContainer.addView(recyclerView);
                            }
                        }
                    }
                    // The listener reads recentProducts at click time and uses the position
                    // directly. It assumes the field still holds the list that was bound here.
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setOnItemClickedListener(new HorizontalRecyclerView.OnItemClickedListener() {
                        @Override
                        public void onItemClicked(int position) {
                            Intent intent = new Intent(context, ProductDetailsActivity.class);
                            if (intent != null) {
                                Product product = recentProducts.get(position);
                                intent.putExtra("source", "Recently Viewed");
                                intent.putExtra("productID", product.getId());
                                HomeFragment.this.startActivity(intent);
                            }
                        }
                    });
                }
            } else if (appSettings.getType() == 6) {
                if (appSettings.isEnabled()) {
                    try {
                        // This header path also reads the section's "bgColor" and an optional
                        // "margin". A config without "bgColor" throws JSONException, which skips
                        // the header but still draws the grid below.
                        if (appSettings.hasHeader() && appSettings.getHeaderConfig().getString("name").length() > 0) {
                            int margin = 0;
                            if (appSettings.getConfig().has("margin")) {
                                margin = appSettings.getConfig().getInt("margin");
                            }
                            // margin is in dp and is converted to pixels in buildHeaderView. It is
                            // applied to the top and sides of the header, with a bottom margin of
                            // 0.
                            sectionContainer.addView(buildHeaderView(appSettings.getHeaderConfig(), true, appSettings.getConfig().getString("bgColor"), margin));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // cells is the same list bound to the grid, so a click position indexes
                    // straight into it.
                    final List<CellItem> cells = (List<CellItem>) sectionData.get(i);
                    VerticalGridView view = new VerticalGridView(context);
                    view.configure((List<CellItem>) sectionData.get(i), appSettings.getConfig(), ViewUtils.getSpanCount());
                    view.setOnItemClickedListener(new VerticalGridView.OnItemClickedListener() {
                        @Override
                        public void onItemClicked(int position) {
                            CellItem cell = cells.get(position);
                            HomeFragment.this.eventData = new JSONObject();
                            try {
                                eventData.put("Type", "Category Grid");
                                eventData.put("Name", cell.getName());
                                eventData.put("Value", cell.getValue());
                                eventData.put("App Name", AppConfig.appName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Analytics.track(appSettings.getTitle() + " Clicked", eventData);
                            AccountNavigator.open(getActivity(), context, cells.get(position), "Category Grid");
                        }
                    });
                    sectionContainer.addView(view);
                }
            } else if (appSettings.getType() == 7) {
                if (appSettings.isEnabled()) {
                    try {
                        if (appSettings.hasHeader() && appSettings.getHeaderConfig().getString("name").length() > 0) {
                            sectionContainer.addView(buildHeaderView(appSettings.getHeaderConfig(), true));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final List<CellItem> cells = (List<CellItem>) sectionData.get(i);
                    BannerView bannerView = new BannerView(context);
                    bannerView.configure((List<CellItem>) sectionData.get(i), appSettings.getConfig(), ViewUtils.getSpanCount());
                    // Banner taps are detected through a RecyclerTouchListener rather than an item
                    // listener. Each tap tracks a "Banner" event and opens the tapped cell.
                    bannerView.addOnItemTouchListener(new RecyclerTouchListener(context, new RecyclerTouchListener.OnItemTouchCallback() {
                        @Override
                        public void onItemClicked(View view, int position) {
                            CellItem cell = cells.get(position);
                            HomeFragment.this.eventData = new JSONObject();
                            try {
                                eventData.put("Type", "Banner");
                                eventData.put("Name", cell.getName());
                                eventData.put("Value", cell.getValue());
                                eventData.put("App Name", AppConfig.appName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Analytics.track(appSettings.getTitle() + " Clicked", eventData);
                            AccountNavigator.open(getActivity(), context, cells.get(position), "Banner");
                        }
                    }));
                    sectionContainer.addView(bannerView);
                }
            } else if (appSettings.getType() == 10) {
                if (appSettings.isEnabled()) {
                    try {
                        if (appSettings.hasHeader() && appSettings.getHeaderConfig().getString("name").length() > 0) {
                            sectionContainer.addView(buildHeaderView(appSettings.getHeaderConfig(), false));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    final List<CellItem> cells = (List<CellItem>) sectionData.get(i);
                    DynamicListView view = new DynamicListView(context);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    try {
                        // "padding" is required. If it is missing, getInt throws before the white
                        // background is set, so the list keeps its default background and no
                        // margins. The value goes to setMargins unconverted, so it is treated as
                        // pixels, not dp.
                        int padding = appSettings.getConfig().getInt("padding");
                        view.setBackground(getResources().getDrawable(R.color.white));
                        param.setMargins(padding, padding, padding, padding);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    view.setLayoutParams(param);
                    view.setData((List<CellItem>) sectionData.get(i), appSettings);
                    view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            AccountNavigator.open(getActivity(), context, cells.get(position), "");
                        }
                    });

                    sectionContainer.addView(view);
                }

            } else if (appSettings.getType() == 9) {
                if (appSettings.isEnabled()) {
                    // buildSpaceView returns null for a zero height or an incomplete config, and
                    // then nothing is added.
                    View space_view = buildSpaceView(appSettings);
                    if (space_view != null)
                        sectionContainer.addView(space_view);
                }
            } else if (appSettings.getType() == 16) {

                if (appSettings.isEnabled()) {
                    try {
                        if (appSettings.hasHeader() && appSettings.getHeaderConfig().getString("name").length() > 0) {
                            sectionContainer.addView(buildHeaderView(appSettings.getHeaderConfig(), false));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The header is added before the web content, so it sits above it in the
                    // column.
                    View html_view = buildHtmlView(appSettings);
                    sectionContainer.addView(html_view);
                }
            } else if (appSettings.getType() == 12) {
                if (appSettings.isEnabled()) {
                    try {
                        if (appSettings.hasHeader() && appSettings.getHeaderConfig().getString("name").length() > 0) {
                            sectionContainer.addView(buildHeaderView(appSettings.getHeaderConfig(), false));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    final List<CellItem> cells = (List<CellItem>) sectionData.get(i);

                    HorizontalRecyclerView recyclerView = new HorizontalRecyclerView(context);

                    // This section's cells come from loadDynamicItems. Taps open the cell with
                    // "Horizontal Dynamic List" as source.
                    recyclerView.setData(appSettings, cells);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setOnItemClickedListener(new HorizontalRecyclerView.OnItemClickedListener() {
                        @Override
                        public void onItemClicked(int position) {
                            AccountNavigator.open(getActivity(), context, cells.get(position), "Horizontal Dynamic List");
                        }
                    });
                    recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    sectionContainer.addView(recyclerView);
                    try {
                        // The background is applied after the view is added. If "bgAlpha" is
                        // missing, the colour is set but getInt throws, so the alpha stays
                        // unchanged.
                        if (appSettings.getConfig().has("bgColor")) {
                            recyclerView.setBackgroundColor(Color.parseColor(appSettings.getConfig().getString("bgColor")));
                            recyclerView.getBackground().setAlpha(appSettings.getConfig().getInt("bgAlpha"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (appSettings.getType() == 13) {
                if (appSettings.isEnabled()) {
                    // The addon header gets both the Activity and the stored context, along with
                    // the forceReload flag.
                    AddonHeaderView view = new AddonHeaderView(getActivity(), context, appSettings, forceReload);
                    sectionContainer.addView(view);
                }
            } else if (appSettings.getType() == 15) {
                if (appSettings.isEnabled()) {
                    try {
                        if (appSettings.hasHeader() && appSettings.getHeaderConfig().getString("name").length() > 0) {
                            sectionContainer.addView(buildHeaderView(appSettings.getHeaderConfig(), false));
                        }

                        // The tree is rebuilt from Settings.getCategories() on every render. The
                        // View returned by b() is what goes into the column.
                        com.c.a.a.c.a_2 view = buildTreeView(Settings.getCategories());
                        View tree = view.b();
                        sectionContainer.addView(tree);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            } else if (appSettings.getType() == 17) {
                if (appSettings.isEnabled()) {
                    try {
                        if (appSettings.hasHeader() && appSettings.getHeaderConfig().getString("name").length() > 0) {
                            sectionContainer.addView(buildHeaderView(appSettings.getHeaderConfig(), false));
                        }

                        // Each category is flattened into a CellItem with its name, type and
                        // value, so DynamicListView can show it. The original categories list is
                        // kept so that clicks can reach children.
                        final List<Category> categories = Settings.getCategories();
                        final List<CellItem> cells = new ArrayList<>();
                        CellItem cellItem;
                        for (int j = 0; j < categories.size(); j++) {
                            cellItem = new CellItem();
                            cellItem.setName(categories.get(j).getName());
                            cellItem.setType(categories.get(j).getType());
                            cellItem.setValue(categories.get(j).getValue());
                            cells.add(cellItem);
                        }

                        DynamicListView view = new DynamicListView(context);
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        try {
                            int padding = appSettings.getConfig().getInt("padding");
                            view.setBackground(getResources().getDrawable(R.color.white));
                            param.setMargins(padding, padding, padding, padding);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        view.setLayoutParams(param);
                        view.setData(cells, appSettings);
                        view.setDivider(null);
                        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                CellItem cell = new CellItem();
                                Category category = categories.get(position);
                                // A category with children does not navigate away. It becomes
                                // CrumbActivity.currentCategory, and a CrumbFragment with its
                                // children, titled with the category name, is placed into
                                // R.id.drawer_linearlayout through the object returned by
                                // getFragmentManager().a().
                                if (category.getChildren().size() > 0) {
                                    n transaction = getFragmentManager().a();
                                    transaction.a((CharSequence) getString(R.string.title_activity_crumbview));
                                    CrumbActivity.currentCategory = category;
                                    if (CrumbActivity.currentCategory == null) {

                                        CrumbFragment crumbFragment = CrumbFragment.newInstance(2);
                                        crumbFragment.categories = Settings.getCategories();
                                        transaction.a(R.id.drawer_linearlayout, crumbFragment);
                                        transaction.a((String) null);
                                        transaction.f();
                                    } else {
                                        CrumbFragment crumbFragment = CrumbFragment.newInstance(2);
                                        crumbFragment.categories = CrumbActivity.currentCategory.getChildren();
                                        transaction.a((CharSequence) CrumbActivity.currentCategory.getName());
                                        transaction.a(R.id.drawer_linearlayout, crumbFragment);
                                        transaction.a((String) null);
                                        transaction.f();
                                    }
                                } else {
                                    // A leaf category is opened like any other cell, with
                                    // "Category Menu" as source. The cast assumes the stored
                                    // context is an Activity, which onAttach ensures whenever the
                                    // field is set.
                                    cell.setName(category.getName());
                                    cell.setType(category.getType());
                                    cell.setValue(category.getValue());
                                    AccountNavigator.open((Activity) context, context, cell, "Category Menu");
                                }
                            }
                        });

                        sectionContainer.addView(view);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            i += 1;

        }

    }

    /**
     * Returns true only for a product that is in stock and not already in the cart. An
     * out-of-stock product shows an alert. A product already in the cart returns false with no
     * message, because hideEmptyState has an empty body.
     */
    private boolean tryAddToCart(Product product) {
        if (!product.isAvailable()) {
            showAlert("Error:", "One or more variant of the product you chose is out of stock. Please check after sometime.");
        } else if (CartDao.isAlreadyInCart(product, dbHelper)) {
            hideEmptyState();
        } else {
            return true;
        }
        return false;
    }

    /**
     * The shared text is "Check out <title> on <app name>! <url>", sent as text/plain through a
     * chooser titled "Share via".
     */
    private void shareProduct(ProductGroup productGroup, int pos) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out " + productGroup.getProducts().get(pos).getTitle() + " on " + AppConfig.appName + "! " + productGroup.getProducts().get(pos).getUrl());
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    /**
     * Returns the treeView field. If building throws, the previous value is returned instead,
     * which is null the first time. The root from a_2.a() receives every category as a child node.
     */
    public com.c.a.a.c.a_2 buildTreeView(List<Category> categories) {
        try {
            com.c.a.a.b.a_2 root = com.c.a.a.b.a_2.a();
            addTreeNodes(root, categories, context);
            treeView = new com.c.a.a.c.a_2(context, root);
            treeView.a(true);
            treeView.a(R.style.TreeNodeStyleCustom);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return treeView;
    }

    /**
     * Recurses into children, so the nesting depth follows the category data. Categories with
     * children get a TreeParentBinder node and an expansion listener. Categories without children
     * get a TreeChildBinder node whose listener opens the category.
     */
    private void addTreeNodes(com.c.a.a.b.a_2 parent, List<Category> categories, final Context context) {
        for (int i = 0; i < categories.size(); i++) {
            final Category category_cell = categories.get(i);
            if (category_cell.getChildren().size() > 0) {
                com.c.a.a.b.a_2 node1 = new com.c.a.a.b.a_2(new TreeParentBinder.ParentNode(categories.get(i).getName())).a(new TreeParentBinder(context));
                addTreeNodes(node1, category_cell.getChildren(), context);
                node1.a(new com.c.a.a.b.a_2.b_2() {
                    @Override
                    public void a(com.c.a.a.b.a_2 clickedNode, Object value) {
                        // The single | evaluates both operands. When clickedNode.e() is true or
                        // treeView is null, the node is removed from expandedNodes if it is listed
                        // and the listener returns without adding it.
                        if (clickedNode.e() | treeView == null) {
                            if (expandedNodes.contains(clickedNode)) {
                                expandedNodes.remove(clickedNode);
                                Log.d("TreeviewExpansion", "Expanded node removed from level:" + clickedNode.f());
                            }
                            return;
                        } else if (expandedNodes.size() > 0) {
                            // When the clicked node's f() is 1, every listed node whose f() is 1
                            // is passed to treeView.b() and the list is cleared. Otherwise the
                            // last listed node is passed to treeView.a() and removed, but only
                            // when clickedNode.c() is non-null and differs from that node.
                            if (clickedNode.f() == 1) {
                                // Collapse others
                                for (com.c.a.a.b.a_2 node : expandedNodes) {
                                    if (node.f() == 1) {
                                        treeView.b(node);
                                    }
                                }
                                expandedNodes.clear();
                            } else {
                                // Collapse last
                                com.c.a.a.b.a_2 previousNode = expandedNodes.get(expandedNodes.size() - 1);
                                if (previousNode != null && clickedNode.c() != null && clickedNode.c() != previousNode) {
                                    treeView.a(previousNode);
                                    expandedNodes.remove(previousNode);
                                }
                            }
                        }
                        // Every click that passes the checks above ends with the clicked node at
                        // the end of the list. The next click compares against it as the previous
                        // node.
                        expandedNodes.add(clickedNode);
                        Log.d("TreeviewExpansion", "Expanded node added from level:" + clickedNode.f());
                    }
                });

                parent.a(node1);
            } else {
                com.c.a.a.b.a_2 node1 = new com.c.a.a.b.a_2(new TreeChildBinder.ChildNode(categories.get(i).getName())).a(new TreeChildBinder(context));
                parent.a(node1);
                node1.a(new com.c.a.a.b.a_2.b_2() {
                    @Override
                    public void a(com.c.a.a.b.a_2 clickedNode, Object value) {
                        // treeView.a() is called before navigating. Analytics is tracked after
                        // AccountNavigator.open returns, with the category name, its category id
                        // and the app name.
                        treeView.a();
                        CellItem cell = new CellItem();
                        cell.setName(category_cell.getName());
                        cell.setType(category_cell.getType());
                        cell.setValue(category_cell.getValue());
                        AccountNavigator.open((Activity) context, context, cell, "Category Tree");
                        eventData = new JSONObject();
                        try {
                            eventData.put("Name", category_cell.getName());
                            eventData.put("Category ID", category_cell.getCategoryId());
                            eventData.put("App Name", AppConfig.appName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Analytics.track("Category Menu Clicked", eventData);
                    }
                });
            }
        }
    }

    /**
     * Each item needs "name", "value" and "type"; "imageUrl" and "config" are optional. A
     * malformed item is skipped. If items is null, the outer catch leaves the slot null and the
     * page is not rendered.
     */
    private void loadConfigItems(int sectionNo, JSONArray items) {
        List<CellItem> cells = new ArrayList<>();
        try {
            for (int i = 0; i < items.length(); i++) {
                try {
                    JSONObject obj = (JSONObject) items.get(i);
                    CellItem cell = new CellItem();
                    cell.setName(ViewUtils.toDisplayName(obj.getString("name")));
                    cell.setValue(obj.getString("value"));
                    cell.setType(obj.getString("type"));
                    if (obj.has("imageUrl")) {
                        cell.setImageUrl(obj.getString("imageUrl"));
                    }
                    if (obj.has("config")) {
                        cell.setConfig(obj.getJSONObject("config"));
                    }
                    cells.add(cell);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The slot is filled even when every item failed, so an empty list still counts as
            // loaded.
            sectionData.set(sectionNo, cells);
            onSectionLoaded();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Every slider item needs name, imageUrl, value and type. A missing key skips that item only.
     * A null items array throws before the slot is set, and the outer catch in loadAllSections
     * leaves it null.
     */
    private void loadSliderItems(int sectionNo, JSONArray items) {
        List<CellItem> cells = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            try {
                JSONObject obj = (JSONObject) items.get(i);
                CellItem cell = new CellItem();
                cell.setName(obj.getString("name"));
                cell.setImageUrl(obj.getString("imageUrl"));
                cell.setValue(obj.getString("value"));
                cell.setType(obj.getString("type"));
                cells.add(cell);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        sectionData.set(sectionNo, cells);
        onSectionLoaded();
    }

    /**
     * Same parsing as the slider, with the same required keys, but the result is drawn as a grid
     * (type 6). The name is kept as given, not passed through toDisplayName.
     */
    private void loadGridItems(int sectionNo, JSONArray items) {
        List<CellItem> cells = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            try {
                JSONObject obj = (JSONObject) items.get(i);
                CellItem cell = new CellItem();
                cell.setName(obj.getString("name"));
                cell.setType(obj.getString("type"));
                cell.setValue(obj.getString("value"));
                cell.setImageUrl(obj.getString("imageUrl"));
                cells.add(cell);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        sectionData.set(sectionNo, cells);
        onSectionLoaded();
    }

    /**
     * An empty product list stores an empty group list rather than a group with no products; a
     * missing header "name" gives the group an empty title.
     */
    private void loadProductList(int sectionNo, AppSettings appSettings) {
        // Parsing failures are caught after the slot is left null, which holds back rendering. A
        // successful parse with products yields a single group keyed by the section handle.
        List<Product> products = new ArrayList<>();
        try {
            List<ProductGroup> productGroups = new ArrayList<>();
            products = JsonParser.parseProducts(appSettings.getItems());
            if (products.size() > 0) {
                ProductGroup productGroup = new ProductGroup(appSettings.getHeaderConfig().optString("name"), products, appSettings.getHandle());
                productGroups.add(productGroup);
            }
            sectionData.set(sectionNo, productGroups);
            onSectionLoaded();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Items come from the section itself. name passes through ViewUtils.toDisplayName, and
     * imageUrl, type and value are all required. A failing item is dropped, and the slot is always
     * filled afterwards.
     */
    private void loadDynamicItems(int sectionNo, AppSettings appSettings) {
        List<CellItem> cells = new ArrayList<>();
        List<CellItem> items = new ArrayList<>();
        for (int i = 0; i < appSettings.getItems().length(); i++) {
            try {

                JSONObject obj = (JSONObject) appSettings.getItems().get(i);
                CellItem cell = new CellItem();

                cell.setName(ViewUtils.toDisplayName(obj.getString("name")));
                cell.setImageUrl(obj.getString("imageUrl"));
                cell.setType(obj.getString("type"));
                cell.setValue(obj.getString("value"));

                cells.add(cell);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sectionData.set(sectionNo, cells);
        onSectionLoaded();
    }

    /**
     * Banners parse like slider items but also need a numeric "aspectRatio". A missing or
     * non-numeric value drops that banner.
     */
    private void loadBannerItems(int sectionNo, JSONArray items) {
        List<CellItem> cells = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            try {
                JSONObject obj = (JSONObject) items.get(i);
                CellItem cell = new CellItem();
                cell.setName(obj.getString("name"));
                cell.setImageUrl(obj.getString("imageUrl"));
                cell.setValue(obj.getString("value"));
                cell.setType(obj.getString("type"));
                cell.setAspectRatio(obj.getDouble("aspectRatio"));
                cells.add(cell);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sectionData.set(sectionNo, cells);
        onSectionLoaded();
    }

    private void loadRecentProducts() {
        if (dbHelper.isReady()) {
            // The query string is passed as a suffix to CartDao.queryProducts, so products come
            // newest first by timestamp.
            String query = " ORDER BY timestamp DESC";
            recentProducts = CartDao.queryProducts(query, dbHelper);
            if (recentProducts.size() == 0) {
            } else if (recentProducts.size() > 0) {
                // Keeps the first 10 products. For example, 25 stored products become entries 0 to
                // 9, which is the newest ten. subList returns a view over the queried list, not a
                // copy. If the database is not ready, recentProducts keeps its previous value.
                if (recentProducts.size() > 10) {
                    recentProducts = recentProducts.subList(0, 10);
                }
            } else {

                Log.e("Products available:", "0");
            }
        } else {
            Log.e("Products available:", "0");
        }
    }

    /**
     * Shorthand with no header background colour and no margin. The "default" header type then
     * keeps its template colour, and layout params are left alone.
     */
    private View buildHeaderView(JSONObject header, boolean includeMargin) {
        return buildHeaderView(header, includeMargin, "", 0);
    }

    /**
     * Builds a section title from header JSON. "left", "centre"/"center" and "default" pick a
     * layout; any other headerType leaves the views null, and the resulting exception makes this
     * return an empty view, which callers add as is.
     */
    private View buildHeaderView(JSONObject header, boolean includeMargin, String bgColor, int margin) {
        FontTextView title;
        View main_view;
        FrameLayout layout;
        FontTextView viewMore;
        String headerColor = "";
        try {
            // headerType is required. If it is missing, JSONException sends control to the end and
            // an empty View is returned.
            if (header.getString("headerType").equals("left")) {
                main_view = View.inflate(context, R.layout.template_title_left, null);
                layout = (FrameLayout) main_view.findViewById(R.id.container_layout);
                title = (FontTextView) main_view.findViewById(R.id.tv_title_left);
                viewMore = (FontTextView) main_view.findViewById(R.id.viewmore_textview);
                // Only left-aligned headers copy the page backgroundColor onto the view-more
                // label. This depends on the Page having supplied that colour.
                viewMore.setBackgroundColor(Color.parseColor(backgroundColor));
            } else if (header.getString("headerType").equals("centre") || header.getString("headerType").equals("center")) {
                main_view = View.inflate(context, R.layout.template_title_center, null);
                layout = (FrameLayout) main_view.findViewById(R.id.container_layout);
                title = (FontTextView) main_view.findViewById(R.id.tv_title_center);
                viewMore = (FontTextView) main_view.findViewById(R.id.viewmore_textview);
                main_view.findViewById(R.id.bg_line).setVisibility(View.GONE);
            } else if (header.getString("headerType").equals("default")) {
                main_view = View.inflate(context, R.layout.template_title_center, null);
                layout = (FrameLayout) main_view.findViewById(R.id.container_layout);
                title = (FontTextView) main_view.findViewById(R.id.tv_title_center);
                viewMore = (FontTextView) main_view.findViewById(R.id.viewmore_textview);
                // bgColor is honoured only for the "default" type. Left and centre headers ignore
                // it even when a caller passes one.
                if (bgColor.length() > 0) {
                    headerColor = bgColor;
                }
            } else {
                main_view = null;
                layout = null;
                title = null;
                viewMore = null;
            }
            // After the branches, a null title from an unknown headerType throws here or at
            // setText below. The outer catch turns that into the empty View.
            if (headerColor.length() > 0) {
                title.setBackgroundColor(Color.parseColor(headerColor));
            }
            title.setText(header.getString("name"));
            viewMore.setVisibility(View.GONE);
            // fontSize is stored as a string and parsed as an integer in sp. A value like "16"
            // works, while "16.5" or a missing key throws and yields the empty View.
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(header.getString("fontSize")));
            viewMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(header.getString("fontSize")));
            title.setTypeface(Typeface.DEFAULT);
            viewMore.setTypeface(Typeface.DEFAULT);


            if (header.has("textColor")) {
                title.setTextColor(Color.parseColor(header.getString("textColor")));
                viewMore.setTextColor(Color.parseColor(header.getString("textColor")));
            } else {
                title.setTextColor(getResources().getColor(R.color.secondary_text_color));
                viewMore.setTextColor(getResources().getColor(R.color.secondary_text_color));
            }

            // fontType is required. A missing key likewise returns the empty View, even though
            // title and size are already set.
            if (header.getString("fontType").equals("bold")) {
                title.setTypeface(Typeface.DEFAULT_BOLD);
                viewMore.setTypeface(Typeface.DEFAULT_BOLD);
            }

            // Failures from here on no longer discard the header. The catch below returns
            // main_view with its title and font already applied.
            try {
                if (header.has("text_bg_color")) {
                    layout.setBackgroundColor(Color.parseColor(header.getString("text_bg_color")));
                    header.getString("text_bg_color");
                }

                if (header.has("border_enabled")) {
                    if (header.getBoolean("border_enabled") == true) {
                        // setBackground replaces the colour set from text_bg_color just above, so
                        // with the border enabled the fixed border drawable wins.
                        layout.setBackground(ViewUtils.createBorderDrawable("#DDDDDD", "#FFFFFF"));
                    }
                }
                // Only a positive margin changes the layout. For example, margin 8 becomes
                // dpToPx(8) pixels on the left, top and right, with the bottom kept at 0.
                if (margin > 0) {
                    int marginInt = ViewUtils.dpToPx(margin);
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    param.setMargins(marginInt, marginInt, marginInt, 0);
                    layout.setLayoutParams(param);
                }

                return main_view;

            } catch (Exception e) {
                e.printStackTrace();
                return main_view;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception escaped the outer try. Callers add this blank View as is,
        // so the column gains an empty child instead of a header.
        return new View(context);
    }

    /**
     * Returns the inflated view even when config is incomplete. The WebView then stays blank and
     * no click handling is attached.
     */
    private View buildHtmlView(final AppSettings appSettings) {
        View view = View.inflate(context, R.layout.template_htmlcss, null);
        WebView webView = (WebView) view.findViewById(R.id.img_css);
        webView.setWebChromeClient(new WebChromeClient());
        final CellItem cell;
        FrameLayout webViewLayout = (FrameLayout) view.findViewById(R.id.webview_layout);
        // File access and file-URL cross-origin access are off, and caching is disabled, so every
        // render fetches content again. The tag stores the section title, and LinkWebViewClient
        // later passes it to AccountNavigator as the source.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.setTag(appSettings.getTitle());
        webView.getSettings().setAllowFileAccess(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Hardware layering is used from KitKat on, and software layering on older releases. Text
        // autosizing below is likewise KitKat-only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.getSettings().setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        // The tap target is built from the config's "type" and "value" before anything loads. If
        // either is missing, nothing is loaded into the WebView.
        try {
            cell = new CellItem();
            cell.setType(appSettings.getConfig().getString("type"));
            cell.setValue(appSettings.getConfig().getString("value"));
            // A URL-backed section only loads the page. It gets neither the multi-click
            // WebViewClient nor the layout tap listener.
            if (appSettings.getConfig().has("loadFromUrl") && appSettings.getConfig().getBoolean("loadFromUrl")) {
                webView.loadUrl(appSettings.getConfig().getString("url"));
            } else {
                // A viewport meta tag is prepended so the markup scales to the device width.
                // "final_html" is preferred over "content", and one of them must exist.
                String html = appSettings.getConfig().has("final_html") ? "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" /> " + appSettings.getConfig().getString("final_html") : "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" /> " + appSettings.getConfig().getString("content");
                webView.loadData(html, "text/html", "utf-8");

                Boolean multi_click = false;

                // With multi_click, links inside the HTML each navigate through LinkWebViewClient.
                // Without it, the layout tap listener sends any tap to the single configured cell.
                if (appSettings.getConfig().has("multi_click") && appSettings.getConfig().getBoolean("multi_click")) {
                    multi_click = true;
                    webView.setWebViewClient(new LinkWebViewClient());
                }

                if (!multi_click) {
                    webViewLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AccountNavigator.open(getActivity(), context, cell, "Html Addon");
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return view;
    }

    /**
     * Returns null when the configured height is 0 or config is incomplete; the caller then adds
     * nothing.
     */
    private View buildSpaceView(AppSettings appSettings) {
        // Both height and bgColor must exist. A missing bgColor throws after the height check and
        // yields null. An empty bgColor string gives a transparent background.
        try {
            if (appSettings.getConfig().getInt("height") != 0) {
                int height = appSettings.getConfig().getInt("height");
                String bgColor = appSettings.getConfig().getString("bgColor");
                View view = View.inflate(context, R.layout.template_space, null);
                LinearLayout space_layout = (LinearLayout) view.findViewById(R.id.space_layout);
                if (bgColor.length() > 0) {
                    space_layout.setBackgroundColor(Color.parseColor(bgColor));
                } else {
                    space_layout.setBackgroundColor(Color.TRANSPARENT);
                }

                // height is in dp and sets only the layout height. For example, a config height of
                // 24 becomes dpToPx(24) pixels, with a MATCH_PARENT width.
                int heightPx = ViewUtils.dpToPx(height);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                param.height = heightPx;
                space_layout.setLayoutParams(param);
                return view;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shows a MessageDialog whose confirm and cancel actions do nothing, so the dialog only
     * informs. The listener is attached after showMessage is called.
     */
    private void showAlert(String title, String message) {
        MessageDialog alert = new MessageDialog();
        alert.showMessage(getActivity(), title, message);
        alert.setListener(new MessageDialog.DialogListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void hideEmptyState() {

    }


    /**
     * Every link tap is claimed by returning true, so the WebView never follows links itself.
     * Links are turned into CellItems and opened through AccountNavigator, with the WebView tag as
     * source.
     */
    private class LinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // contains is used, not equals. Any scheme containing "vjr" reads name, type and value
            // from the query string. Otherwise any scheme containing "http", which covers https,
            // opens the full URL as type "url".
            if (uri.getScheme().contains("vjr")) {
                try {
                    CellItem cellItem = new CellItem();
                    cellItem.setName(uri.getQueryParameter("name"));
                    cellItem.setType(uri.getQueryParameter("type"));
                    cellItem.setValue(uri.getQueryParameter("value"));
                    AccountNavigator.open(getActivity(), context, cellItem, view.getTag().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (uri.getScheme().contains("http")) {
                try {
                    CellItem cellItem = new CellItem();
                    cellItem.setName("");
                    cellItem.setType("url");
                    cellItem.setValue(url);
                    AccountNavigator.open(getActivity(), context, cellItem, view.getTag().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        /**
         * This overload takes a WebResourceRequest. Before Lollipop the uri stays null, and the
         * method returns true without navigating.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                uri = request.getUrl();
            }
            if (uri == null) {
                return true;
            } else if (uri.getScheme().contains("vjr")) {
                try {
                    CellItem cellItem = new CellItem();
                    cellItem.setName(uri.getQueryParameter("name"));
                    cellItem.setType(uri.getQueryParameter("type"));
                    cellItem.setValue(uri.getQueryParameter("value"));
                    AccountNavigator.open(getActivity(), context, cellItem, view.getTag().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (uri.getScheme().contains("http")) {
                try {
                    CellItem cellItem = new CellItem();
                    cellItem.setName("");
                    cellItem.setType("url");
                    cellItem.setValue(request.getUrl().toString());
                    AccountNavigator.open(getActivity(), context, cellItem, view.getTag().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Schemes matching neither branch are still claimed, so such links do nothing.
            return true;
        }
    }
}
