/*
 * Lists store products for a collection id, a collection handle or search words, paging through
 * StoreApi on background threads. Results are merged back on the main thread, guarded by a request
 * counter. A first-page load restarts the list; the scroll listener asks for further pages.
 * Search, sort and filter changes each call loadProducts(true). Typed text runs a separate
 * page-one search for title suggestions, restoring FilterActivity.filterGroups afterwards.
 */
package com.qualaro.robin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.crafterscorner.R;
import com.qualaro.model.FilterGroup;
import com.qualaro.model.Product;
import com.qualaro.model.Settings;
import com.qualaro.robin.adapter.SearchAdapter;
import com.qualaro.robin.adapter.SortAdapter;
import com.qualaro.robin.db.ActivityHelper;
import com.qualaro.robin.db.CartDao;
import com.qualaro.robin.parser.StoreApi;
import com.qualaro.robin.parser.StoreProductParser;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.gridview.ProductGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Products of a search ("keyword"), a collection id ("collection") or a collection handle
 * ("handle"), titled by "toolbarTitle", in a product grid that loads its next page when scrolled
 * to the end. Sort through SortAdapter, filter through FilterActivity (when sortFilterEnabled),
 * suggestions for the typed words (when suggestionsEnabled); a tap opens the product.
 */
public class SearchResultsActivity extends AppCompatActivity {

    /**
     * Matched in onActivityResult to pick out FilterActivity's answer.
     */
    static final int FILTER_REQUEST = 1;
    // The sort keys StoreApi sends, in the order of R.array.sort_labels ("" = the store's order)
    static final String[] SORT_ORDERS = {"", "price-ascending", "price-descending", "title-ascending",
            "title-descending", "created-descending"};

    ActivityHelper dbHelper;
    String keyword, collection, handle;
    /**
     * sortOrder is always one of SORT_ORDERS. filter is the string FilterActivity returns, passed
     * to StoreApi as is.
     */
    String sortOrder = "", filter = "";
    /**
     * Index into SORT_ORDERS and R.array.sort_labels, preselected when the sort dialog opens.
     */
    int sortIndex = 0;
    /**
     * The next page to fetch, counting from 1. Once page n arrives it becomes n + 1.
     */
    int page = 1;
    /**
     * loading blocks overlapping next-page loads; hasMore stops them after the last page. A
     * first-page load bypasses both.
     */
    boolean hasMore = true, loading = false;
    // Each first-page load starts a new request; answers of older ones are dropped.
    int request = 0;
    /**
     * Grid positions index into this list, which the grid receives through setProducts. A first
     * page replaces the whole list.
     */
    List<Product> products = new ArrayList<>();
    ProductGridView gridView;
    ScrollView scrollView;
    EditText searchField;
    ListView suggestionsView;
    SearchAdapter searchAdapter;
    View progressBar, emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        dbHelper = new ActivityHelper(this);
        keyword = extra("keyword");
        collection = extra("collection");
        handle = extra("handle");
        String title = extra("toolbarTitle");
        // The title falls back from toolbarTitle to the keyword, then to the generic search title.
        // extra returns "" for missing extras, so these length checks never meet null.
        HomeActivity.setupToolbar(this, title.length() > 0 ? title : keyword.length() > 0 ? keyword : getString(R.string.title_search));

        progressBar = findViewById(R.id.progress_bar);
        emptyView = findViewById(R.id.no_products_textview);
        scrollView = (ScrollView) findViewById(R.id.products_scrollview);
        gridView = (ProductGridView) findViewById(R.id.product_gridview);
        // Column count comes from ViewUtils.getSpanCount.
        gridView.numColumns = ViewUtils.getSpanCount();
        gridView.setOnItemClickedListener(new ProductGridView.ProductGridListener() {
            @Override
            public void onItemClicked(int index) {
                openProduct(products.get(index));
            }

            @Override
            public void onItemLongClicked(int index) { }

            @Override
            public void onItemAction(int index) {
                Product product = products.get(index);
                // The card action toggles the wishlist: an entry already there is removed,
                // otherwise the product is stored.
                if (CartDao.isInWishlist(product.getId(), dbHelper)) {
                    CartDao.removeFromWishlist(product.getId(), dbHelper);
                    Toast.makeText(SearchResultsActivity.this, R.string.removed_from_wishlist_message, Toast.LENGTH_SHORT).show();
                } else {
                    CartDao.addToWishlist(product, dbHelper);
                    Toast.makeText(SearchResultsActivity.this, R.string.added_to_wishlist_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onItemExtraAction(int index) { }

            @Override
            public void onHtmlCellClicked(Product product, boolean readMore) {
                // The card's add-to-cart: a product with options is chosen on its own page (the
                // Shopify and Opencart list parsers fill the options but not the hasOptions flag).
                if (product.hasOptions() || !product.options.isEmpty()) {
                    openProduct(product);
                } else if (!product.isAvailable()) {
                    Toast.makeText(SearchResultsActivity.this, R.string.out_of_stock_message, Toast.LENGTH_SHORT).show();
                } else if (CartDao.addToCart(product, dbHelper)) {
                    Toast.makeText(SearchResultsActivity.this, R.string.added_to_cart_message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires within 100 dp of the grid's bottom. For example, a viewport of 800 px, a
                // grid of 3000 px and 100 dp = 300 px fire from scrollY 1900. It repeats on every
                // scroll event, and loadProducts ignores calls while a load is running or no pages
                // remain.
                if (scrollY + v.getHeight() >= gridView.getHeight() - ViewUtils.dpToPx(100.0)) {
                    loadProducts(false);
                }
            }
        });

        findViewById(R.id.sort_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });
        View filterButton = findViewById(R.id.filter_button);
        // Only the filter button depends on Settings.sortFilterEnabled; the sort button is always
        // shown.
        filterButton.setVisibility(Settings.sortFilterEnabled ? View.VISIBLE : View.GONE);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchResultsActivity.this, FilterActivity.class);
                // The current filter goes along so FilterActivity can start from it. Its answer
                // arrives in onActivityResult.
                intent.putExtra("filter", filter);
                startActivityForResult(intent, FILTER_REQUEST);
            }
        });

        searchAdapter = new SearchAdapter(this);
        suggestionsView = (ListView) findViewById(R.id.suggestions_listview);
        suggestionsView.setAdapter(searchAdapter);
        suggestionsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped suggestion becomes a full search for that title.
                search((String) searchAdapter.getItem(position));
            }
        });
        searchField = (EditText) findViewById(R.id.search_edittext);
        searchField.setText(keyword);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action (any actionId) searches for the trimmed text and consumes
                // the event.
                search(v.getText().toString().trim());
                return true;
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit asks for suggestions. loadSuggestions drops text that is too short or
                // equal to the keyword.
                loadSuggestions(s.toString().trim());
            }
        });

        loadProducts(true);
    }

    /**
     * Missing extras become "", so callers can test length without null checks.
     */
    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        return value == null ? "" : value;
    }

    /** A new search through the whole store, without the filter chosen for the last list. */
    void search(String words) {
        // Collection and handle are cleared because loadProducts prefers a collection id, then a
        // handle, over the words. Left set, they would make the new words be ignored.
        keyword = words;
        collection = "";
        handle = "";
        filter = "";
        suggestionsView.setVisibility(View.GONE);
        // setText triggers the TextWatcher, but keyword already equals words, so loadSuggestions
        // only hides the list.
        if (!words.equals(searchField.getText().toString())) searchField.setText(words);
        loadProducts(true);
    }

    /**
     * Loads the first page again (firstPage) or the next one, off the main thread: StoreApi's
     * list calls block. The reply's "pages", when given, tells whether more pages follow.
     */
    void loadProducts(final boolean firstPage) {
        // A first page increments request, which makes any reply still in flight be dropped, and
        // resets paging.
        if (firstPage) {
            request++;
            page = 1;
            hasMore = true;
        } else if (loading || !hasMore) {
            return;
        }
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        // Snapshots of the request, page, source, sort and filter let the thread work with the
        // values current at the start, even if the user changes them meanwhile.
        final int thisRequest = request;
        final int thisPage = page;
        final String words = keyword, cid = collection, collectionHandle = handle, order = sortOrder, chosen = filter;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject data;
                // The source is chosen in order: collection id, then handle, then search words.
                if (cid.length() > 0) data = StoreApi.fetchProductsByCollection(cid, thisPage, chosen, order);
                else if (collectionHandle.length() > 0) data = StoreApi.fetchProductsByHandle(collectionHandle, thisPage, chosen, order);
                else data = StoreApi.searchProducts(words, thisPage, chosen, order);
                // A null reply is treated as an empty page. more is then false, so paging stops.
                final List<Product> result = data == null ? new ArrayList<Product>()
                        : StoreProductParser.parseProducts(data, dbHelper, true);
                // With "pages", more pages follow only while the total exceeds this page: pages 3
                // on page 2 gives true, pages 3 on page 3 gives false. Without "pages", paging
                // continues while a page yields any product.
                final boolean more = data != null && (data.has("pages") ? data.optInt("pages") > thisPage : result.size() > 0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replies from a superseded request change nothing, not even loading or
                        // the progress bar. The newer request owns them.
                        if (thisRequest != request) return;
                        if (firstPage) products = new ArrayList<>();
                        products.addAll(result);
                        // Page numbers come from the snapshot, so a reply always advances from the
                        // page it actually fetched.
                        page = thisPage + 1;
                        hasMore = more;
                        loading = false;
                        progressBar.setVisibility(View.GONE);
                        emptyView.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
                        gridView.setProducts(products, "Grid");
                        // Only a fresh list returns to the top; appended pages keep the scroll
                        // position.
                        if (firstPage) scrollView.scrollTo(0, 0);
                        // A page whose products were all left out (e.g. sold out) shows nothing new.
                        if (more && result.isEmpty()) loadProducts(false);
                    }
                });
            }
        }).start();
    }

    /** Product titles matching the typed words, shown under the search field. */
    void loadSuggestions(final String words) {
        // No lookup when suggestions are disabled, the text is under two characters, or it equals
        // the current keyword, as happens right after a search.
        if (!Settings.suggestionsEnabled || words.length() < 2 || words.equals(keyword)) {
            suggestionsView.setVisibility(View.GONE);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Suggestions always come from page one, unfiltered and in the store's order.
                JSONObject data = StoreApi.searchProducts(words, 1, "", "");
                final List<String> titles = new ArrayList<>();
                if (data != null) {
                    // Parsing also sets the filter groups: those of the shown list stay.
                    List<FilterGroup> groups = FilterActivity.filterGroups;
                    for (Product product : StoreProductParser.parseProducts(data, dbHelper, true)) {
                        // Duplicate titles are skipped; the first-seen order is kept.
                        if (!titles.contains(product.getName())) titles.add(product.getName());
                    }
                    FilterActivity.filterGroups = groups;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the answer for what the field still holds is shown.
                        if (!words.equals(searchField.getText().toString().trim()) || words.equals(keyword)) return;
                        // Runs only when the reply still matches the field, so stale answers never
                        // replace newer ones.
                        searchAdapter.setItems(titles);
                        searchAdapter.notifyDataSetChanged();
                        suggestionsView.setVisibility(titles.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                });
            }
        }).start();
    }

    void showSortDialog() {
        final SortAdapter sortAdapter = new SortAdapter(this);
        // Label positions line up with SORT_ORDERS, so the tapped index picks both.
        sortAdapter.setItems(Arrays.asList(getResources().getStringArray(R.array.sort_labels)));
        sortAdapter.setSelectedIndex(sortIndex);
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_sort)
                .setAdapter(sortAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sortIndex = which;
                        // For example, which 2 gives "price-descending". The list then reloads
                        // from page one.
                        sortOrder = SORT_ORDERS[which];
                        loadProducts(true);
                    }
                })
                .show();
    }

    void openProduct(Product product) {
        Intent intent = new Intent(this, ProductDetailsActivity.class);
        // Only the id is passed; ProductDetailsActivity gets nothing else about the product here.
        intent.putExtra("productID", product.getId());
        intent.putExtra("source", "Search Results");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without data, keeps the current filter and list.
        if (requestCode == FILTER_REQUEST && resultCode == RESULT_OK && data != null) {
            // A missing "filter" extra clears the filter rather than storing null.
            filter = data.getStringExtra("filter") == null ? "" : data.getStringExtra("filter");
            loadProducts(true);
        }
    }
}
