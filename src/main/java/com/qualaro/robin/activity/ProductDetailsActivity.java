/*
 * Loads one product from the store and lets the buyer pick its options, see the matching price and
 * stock, and add it to the cart or wishlist. onCreate wires the views and buttons, then fetches
 * the product. showProduct stores the product and builds the image pager with its dot indicator,
 * one spinner per option, the details list and, when enabled, the reviews; it also records the
 * view. Spinner changes run selectVariant, which recomputes selectedVariant, variantTitle, price,
 * comparePrice and available. addToCart reads those fields, so it uses the choice currently
 * displayed. The cart, wishlist and share handlers return early while product is still null.
 */
package com.qualaro.robin.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.Toolbar;

import com.crafterscorner.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.OptionValue;
import com.qualaro.model.Product;
import com.qualaro.model.ProductAttribute;
import com.qualaro.model.ProductOption;
import com.qualaro.model.Settings;
import com.qualaro.model.Variant;
import com.qualaro.robin.adapter.ExtraDetailsAdapter;
import com.qualaro.robin.adapter.ProductImagePagerAdapter;
import com.qualaro.robin.adapter.ReviewAdapter;
import com.qualaro.robin.db.ActivityHelper;
import com.qualaro.robin.db.CartDao;
import com.qualaro.robin.parser.Callback;
import com.qualaro.robin.parser.StoreApi;
import com.qualaro.robin.parser.StoreProductParser;
import com.qualaro.utils.Analytics;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.other.FontButton;
import com.qualaro.widget.other.FontTextView;
import com.qualaro.widget.other.MessageDialog;
import com.qualaro.widget.other.SlowViewPager;
import com.qualaro.widget.slider.ViewPagerIndicatorAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * A product's page. Extras: "productID" (a product id, or a product handle when "opt" is
 * "product_handle") and "source" (where it was opened from). Shows the images with their dots,
 * name, prices, a picker per option (the chosen values select the variant whose title joins them
 * as "Red / L"), add to cart (not for an unavailable variant), wishlist, share, details and, when
 * enabled, reviews; the product is recorded as recently viewed.
 */
public class ProductDetailsActivity extends AppCompatActivity {

    ActivityHelper dbHelper;
    Product product;
    /**
     * The variant whose title matches the chosen values, or null when none matches or the product
     * has no variants.
     */
    Variant selectedVariant;
    /**
     * The chosen values joined with " / "; empty when the product has no pickers.
     */
    String variantTitle = "";
    /**
     * Whether the current choice can be bought; addToCart refuses when it is false.
     */
    boolean available;
    /**
     * The price and compare-at price for the current choice, including any per-value price
     * changes.
     */
    float price, comparePrice;
    /**
     * One spinner per option that has values, in option order; selectVariant relies on this order.
     */
    List<Spinner> optionSpinners = new ArrayList<>();
    Toolbar toolbar;
    SlowViewPager viewPager;
    ViewPagerIndicatorAdapter indicatorAdapter;
    RecyclerView extraDetailsView;
    ReviewAdapter reviewAdapter;
    FontTextView nameTextView, priceTextView, comparePriceTextView, stockTextView, descriptionTextView, reviewsTitle;
    FontButton addToCartButton, wishlistButton;
    LinearLayout optionsLayout, reviewsLayout;
    View progressBar, contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        toolbar = HomeActivity.setupToolbar(this, "");
        dbHelper = new ActivityHelper(this);

        viewPager = (SlowViewPager) findViewById(R.id.product_viewpager);
        nameTextView = (FontTextView) findViewById(R.id.product_name);
        priceTextView = (FontTextView) findViewById(R.id.product_price);
        comparePriceTextView = (FontTextView) findViewById(R.id.product_compare_price);
        // The compare-at price is drawn struck through, as the old price.
        comparePriceTextView.setPaintFlags(comparePriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        stockTextView = (FontTextView) findViewById(R.id.product_stock);
        descriptionTextView = (FontTextView) findViewById(R.id.product_description);
        reviewsTitle = (FontTextView) findViewById(R.id.reviews_title);
        optionsLayout = (LinearLayout) findViewById(R.id.options_layout);
        reviewsLayout = (LinearLayout) findViewById(R.id.reviews_layout);
        addToCartButton = (FontButton) findViewById(R.id.add_to_cart_button);
        wishlistButton = (FontButton) findViewById(R.id.wishlist_button);
        extraDetailsView = (RecyclerView) findViewById(R.id.extra_details_recyclerview);
        progressBar = findViewById(R.id.progress_bar);
        contentView = findViewById(R.id.product_scrollview);

        indicatorAdapter = new ViewPagerIndicatorAdapter(this);
        RecyclerView indicatorView = (RecyclerView) findViewById(R.id.indicator_recyclerview);
        indicatorView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        indicatorView.setAdapter(indicatorAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dots in step with the page, whether it was swiped or moved by
                // selectVariant.
                indicatorAdapter.setSelectedPosition(position);
                indicatorAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart();
            }
        });
        wishlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWishlist();
            }
        });
        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareProduct();
            }
        });

        // Without "opt" the extra is a product id; StoreApi reads "product_handle" as a handle.
        String opt = getIntent().getStringExtra("opt");
        StoreApi.fetchProduct(opt == null ? "" : opt, getIntent().getStringExtra("productID"), new Callback<Product>() {
            @Override
            public void onSuccess(Product data) {
                showProduct(data);
            }

            @Override
            public void onError(String error) {
                // On failure the page content stays hidden and only the dialog is shown.
                progressBar.setVisibility(View.GONE);
                new MessageDialog().showMessage(ProductDetailsActivity.this, getString(R.string.popup_title_message),
                        getString(R.string.product_error_message), true);
            }
        });
    }

    void showProduct(Product data) {
        product = data;
        progressBar.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        toolbar.setTitle(product.getName());
        nameTextView.setText(product.getName());
        descriptionTextView.setText(ViewUtils.toDisplayName(product.getDescription()));

        viewPager.setAdapter(new ProductImagePagerAdapter(this, product, product.getImages(), null));
        int pages = viewPager.getAdapter().getCount();
        // The dots are hidden (count 0) for one page or none. For example, 3 images give 3 dots
        // with the first selected.
        indicatorAdapter.setItemCount(pages > 1 ? pages : 0);
        indicatorAdapter.setSelectedPosition(0);
        indicatorAdapter.notifyDataSetChanged();

        // One picker per option that has values, starting at the parser's preselected value.
        for (ProductOption option : product.options) {
            // Options without values get no picker, so spinner positions and option positions can
            // differ; selectVariant allows for this.
            if (option.getValues().size() == 0) continue;
            List<String> names = new ArrayList<>();
            int selected = 0;
            for (OptionValue value : option.getValues()) {
                // Compared by identity: the parser's preselected object sets the start position.
                // If nothing matches, the first value is used.
                if (value == option.getSelectedValue()) selected = names.size();
                names.add(value.getValue());
            }
            FontTextView label = new FontTextView(this);
            label.setText(option.getName());
            optionsLayout.addView(label);
            Spinner spinner = new Spinner(this);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setSelection(selected);
            spinner.setPrompt(option.getName());
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectVariant();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
            optionsLayout.addView(spinner);
            optionSpinners.add(spinner);
        }
        // Called once directly, so prices and stock also show when there are no pickers.
        selectVariant();
        showWishlistState();

        // Each detail row is a map with "Title" and "Value" keys, the shape ExtraDetailsAdapter
        // receives.
        ArrayList<HashMap<String, String>> details = new ArrayList<>();
        addDetail(details, getString(R.string.vendor_title), product.getVendor());
        addDetail(details, getString(R.string.sku_title), product.getSku());
        addDetail(details, getString(R.string.dispatch_time_title), product.getDispatchTime());
        if (product.getAttributes() != null) {
            for (ProductAttribute attribute : product.getAttributes()) {
                addDetail(details, attribute.getName(), attribute.getText());
            }
        }
        extraDetailsView.setLayoutManager(new LinearLayoutManager(this));
        extraDetailsView.setAdapter(new ExtraDetailsAdapter(this, details));

        if (Settings.productReviewsEnabled) {
            // A failed review fetch is ignored, and the reviews section stays as it was.
            StoreApi.fetchReviews(product.getId(), new Callback<Product>() {
                @Override
                public void onSuccess(Product reviewData) {
                    showReviews(reviewData);
                }

                @Override
                public void onError(String error) { }
            });
        }

        // Each successful load is recorded as recently viewed, and an analytics event is sent with
        // the name, id, opening source and app name.
        CartDao.addToRecent(product, dbHelper);
        JSONObject eventData = new JSONObject();
        try {
            eventData.put("Name", product.getName());
            eventData.put("Value", product.getId());
            eventData.put("Source", getIntent().getStringExtra("source"));
            eventData.put("App Name", AppConfig.appName);
        } catch (Exception e) {
            // A failure while building the event data is only logged; the event is still tracked
            // with whatever was put in.
            e.printStackTrace();
        }
        Analytics.track("Product Viewed", eventData);
    }

    private void addDetail(List<HashMap<String, String>> details, String title, String value) {
        // For example, a vendor of "-" or an empty SKU adds no row.
        if (value == null || value.length() == 0 || value.equals("-")) return;
        HashMap<String, String> detail = new HashMap<>();
        detail.put("Title", title);
        detail.put("Value", value);
        details.add(detail);
    }

    /**
     * The chosen values, joined as variant titles are ("Red / L"), pick the variant; a product
     * without variants stands for itself. Shows its prices and stock.
     */
    void selectVariant() {
        // For example, spinners on "Red" and "L" give "Red / L"; with no spinners the title is
        // empty.
        StringBuilder title = new StringBuilder();
        for (Spinner spinner : optionSpinners) {
            if (title.length() > 0) title.append(" / ");
            title.append(spinner.getSelectedItem());
        }
        variantTitle = title.toString();
        selectedVariant = null;
        // If several variants share the title, the last one in the list is chosen.
        for (Variant variant : product.getVariants()) {
            if (variantTitle.equals(variant.getTitle())) selectedVariant = variant;
        }

        // The product's own prices are the starting point; a matching variant replaces them.
        price = product.getSellPrice();
        comparePrice = product.getMrpPrice();
        if (selectedVariant != null) {
            price = selectedVariant.getPrice();
            // Without a compare-at price the variant compares to itself, so the struck price stays
            // hidden.
            comparePrice = selectedVariant.getComparePrice() == null ? price : selectedVariant.getComparePrice();
            available = selectedVariant.isAvailable();
            // Moves the pager to the image whose src equals the variant's image; with no match the
            // page stays where it is.
            for (int i = 0; selectedVariant.image != null && i < product.getImages().size(); i++) {
                if (selectedVariant.image.equals(product.getImages().get(i).src)) viewPager.setCurrentItem(i);
            }
        } else {
            // A combination no variant has is not for sale.
            available = product.getVariants().isEmpty() && product.isAvailable();
            // Without variants (Opencart), each chosen value carries its own stock and price change.
            for (int i = 0, shown = 0; product.getVariants().isEmpty() && i < product.options.size(); i++) {
                // shown counts only options with values, matching the spinner list, so each option
                // reads its own spinner.
                if (product.options.get(i).getValues().size() == 0) continue;
                OptionValue chosen = product.options.get(i).getValues().get(optionSpinners.get(shown++).getSelectedItemPosition());
                // A chosen value with a quantity of zero or less makes the whole choice
                // unavailable; a null quantity does not affect availability.
                if (chosen.getQuantity() != null && Integer.parseInt(chosen.getQuantity()) <= 0) available = false;
                // A "-" prefix subtracts the value's price and any other prefix adds it. For
                // example, a sell price of 20 with a "+" 5 and a "-" 2 gives 23, and the compare
                // price moves by the same 3.
                float change = "-".equals(chosen.getPricePrefix()) ? -chosen.getPrice() : chosen.getPrice();
                price += change;
                comparePrice += change;
            }
        }
        priceTextView.setText(ViewUtils.formatPrice(price));
        comparePriceTextView.setText(ViewUtils.formatPrice(comparePrice));
        // The old price shows only when it is higher than the current one.
        comparePriceTextView.setVisibility(comparePrice > price ? View.VISIBLE : View.GONE);
        stockTextView.setText(available ? R.string.in_stock_text : R.string.out_of_stock_text);
        addToCartButton.setText(available ? R.string.add_to_cart_text : R.string.out_of_stock_text);
    }

    void addToCart() {
        if (product == null) return;
        if (!available) {
            new MessageDialog().showMessage(this, getString(R.string.popup_title_warning), getString(R.string.out_of_stock_message));
            return;
        }
        // The cart line is the product at the chosen variant and the price shown; the product then
        // gets its own prices back.
        float ownPrice = product.getPrice(), ownSpecialPrice = product.getSpecialPrice(), ownComparePrice = product.getComparePrice();
        product.setSelectedVariantTitle(variantTitle);
        // The chosen options as text ("Size: M"): the KartRocket checkout sends a line's option only with one.
        StringBuilder options = new StringBuilder();
        for (Spinner spinner : optionSpinners) {
            options.append(options.length() > 0 ? ", " : "").append(spinner.getPrompt()).append(": ").append(spinner.getSelectedItem());
        }
        product.setOptionsText(options.toString());
        // Both the price and the special price take the shown price for the cart line.
        product.setPrice(price);
        product.setSpecialPrice(price);
        product.setComparePrice(comparePrice);
        if (selectedVariant != null) {
            product.setVariantId(selectedVariant.getId());
            // Stock is copied from the variant only when the variant reports an inventory
            // quantity.
            if (selectedVariant.getInventoryQuantity() != null) product.setStockQuantity(selectedVariant.getInventoryQuantity());
        }
        boolean added = CartDao.addToCart(product, dbHelper);
        // Only the three prices are restored. The variant title, options text, variant id and
        // stock quantity stay on the product object.
        product.setPrice(ownPrice);
        product.setSpecialPrice(ownSpecialPrice);
        product.setComparePrice(ownComparePrice);
        // The toast appears only when CartDao reports the product as added.
        if (added) {
            Toast.makeText(this, R.string.added_to_cart_message, Toast.LENGTH_SHORT).show();
        }
    }

    void toggleWishlist() {
        if (product == null) return;
        // The database is checked on each tap, so the toggle follows the stored state rather than
        // a flag in memory.
        if (CartDao.isInWishlist(product.getId(), dbHelper)) {
            CartDao.removeFromWishlist(product.getId(), dbHelper);
            Toast.makeText(this, R.string.removed_from_wishlist_message, Toast.LENGTH_SHORT).show();
        } else {
            CartDao.addToWishlist(product, dbHelper);
            Toast.makeText(this, R.string.added_to_wishlist_message, Toast.LENGTH_SHORT).show();
        }
        showWishlistState();
    }

    void showWishlistState() {
        // Needs product to be set. It is called only from showProduct and from toggleWishlist,
        // both after the product has loaded.
        wishlistButton.setText(CartDao.isInWishlist(product.getId(), dbHelper)
                ? R.string.remove_from_wishlist_text : R.string.add_to_wishlist_text);
    }

    void shareProduct() {
        if (product == null) return;
        String text = StoreProductParser.buildShareText(product);
        // The parser's share text is used when it is non-empty. Otherwise a sentence is built with
        // the product URL, or with the store URL when the product has none.
        if (text.length() == 0) {
            text = "Check out " + product.getName() + " on " + AppConfig.appName + "! "
                    + (product.getUrl() == null ? AppConfig.storeUrl : product.getUrl());
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
    }

    void showReviews(Product reviewData) {
        if (reviewData == null || reviewData.getReviews() == null || reviewData.getReviews().size() == 0) return;
        reviewAdapter = new ReviewAdapter(this);
        reviewAdapter.setReviews(reviewData.getReviews());
        // The title is formatted with the rating and the number of reviews.
        reviewsTitle.setText(getString(R.string.reviews_title, reviewData.getRating(), reviewData.getReviews().size()));
        reviewsTitle.setVisibility(View.VISIBLE);
        // The page scrolls as a whole, so the adapter's rows go straight into the page.
        reviewsLayout.removeAllViews();
        // Rows are built without reusing views, and old rows were removed just above, so a
        // repeated call does not duplicate them.
        for (int i = 0; i < reviewAdapter.getCount(); i++) {
            reviewsLayout.addView(reviewAdapter.getView(i, null, reviewsLayout));
        }
    }
}
