/*
 * Turns the local cart into a store checkout for review, then lets the buyer pick shipping and
 * apply a discount before paying on the web. onCreate copies the cart rows from the local database
 * into Settings.current(), shows them with the address and a local total, and calls
 * createCheckout. Its reply goes through show and then fetchShippingRates, which applies the first
 * rate through chooseShipping. Later shipping and discount replies go through answer, which on the
 * main thread replaces the checkout via show, clears the busy state and reports any message.
 * setBusy shows the progress bar and disables the discount and proceed buttons while a request is
 * out.
 */
package com.qualaro.robin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.crafterscorner.R;
import com.qualaro.model.Address;
import com.qualaro.model.Checkout;
import com.qualaro.model.Product;
import com.qualaro.model.Settings;
import com.qualaro.model.ShippingOption;
import com.qualaro.robin.adapter.OrderSummaryAdapter;
import com.qualaro.robin.adapter.ShippingAdapter;
import com.qualaro.robin.db.ActivityHelper;
import com.qualaro.robin.db.CartDao;
import com.qualaro.robin.parser.Callback;
import com.qualaro.robin.parser.StorefrontRequests;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.other.MessageDialog;

import java.util.List;

/**
 * The order before payment (extra "source"): the cart lines and the shipping address of the
 * checkout in progress (Settings.current()). On opening it creates the store's checkout, then
 * offers its shipping rates (the first is chosen at once) and a discount code; proceeding opens
 * the checkout's web page in BrowserActivity. Each store reply replaces Settings' checkout.
 */
public class OrderSummaryActivity extends AppCompatActivity {

    ActivityHelper dbHelper;
    /**
     * The shipping address taken from the checkout at start. show attaches it to every checkout
     * the store sends back.
     */
    Address address;
    ListView shippingList;
    /**
     * Created only when the store returns at least one rate; null until then.
     */
    ShippingAdapter shippingAdapter;
    TextView totalText;
    EditText discountField;
    View progress, applyButton, proceedButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_summary);
        HomeActivity.setupToolbar(this, getString(R.string.title_order_summary));
        dbHelper = new ActivityHelper(this);
        shippingList = (ListView) findViewById(R.id.shipping_listview);
        totalText = (TextView) findViewById(R.id.total_textview);
        discountField = (EditText) findViewById(R.id.discount_edittext);
        progress = findViewById(R.id.summary_progressbar);
        applyButton = findViewById(R.id.apply_discount_button);
        proceedButton = findViewById(R.id.proceed_button);

        Checkout cart = Settings.current();
        address = cart.getShippingAddress();
        // The rows from the local cart replace the checkout's items, so the checkout created below
        // carries what the database holds at this moment.
        List<Product> items = CartDao.getCartItems(dbHelper, "");
        cart.setItems(items);
        OrderSummaryAdapter adapter = new OrderSummaryAdapter(this);
        adapter.setItems(items);
        ((ListView) findViewById(R.id.order_items_listview)).setAdapter(adapter);
        ((TextView) findViewById(R.id.address_textview)).setText(getString(R.string.deliver_to_text, MyAddressActivity.format(address)));
        // This first total is computed locally; show replaces it with the store's total once the
        // checkout exists.
        totalText.setText(getString(R.string.total_text, ViewUtils.formatPrice(cart.getTotalPrice())));

        shippingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is marked at once, before the store confirms the rate.
                shippingAdapter.setSelected(position);
                chooseShipping(position);
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyDiscount();
            }
        });
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderSummaryActivity.this, BrowserActivity.class);
                // Read at tap time from Settings, so it is the URL of the most recent checkout
                // reply.
                intent.putExtra("url", Settings.current().webUrl);
                intent.putExtra("screenName", getString(R.string.title_checkout));
                startActivity(intent);
            }
        });

        StorefrontRequests.createCheckout(cart, new Callback<Checkout>() {
            @Override
            public void onSuccess(final Checkout checkout) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rates are fetched only after show has stored the new checkout, because
                        // the request uses that checkout's id.
                        show(checkout);
                        fetchShippingRates();
                    }
                });
            }

            @Override
            public void onError(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        new MessageDialog().showMessage(OrderSummaryActivity.this, getString(R.string.popup_title_message), messageOf(error), true);
                    }
                });
            }
        });
    }

    /** Makes the store's checkout the one in progress and shows its total. */
    void show(Checkout checkout) {
        // The address is set before storing, so the store's reply carries it too when later code
        // reads Settings.current().
        checkout.setShippingAddress(address);
        Settings.setCheckout(checkout);
        totalText.setText(getString(R.string.total_text, ViewUtils.formatPrice(checkout.getTotalPrice())));
    }

    void fetchShippingRates() {
        StorefrontRequests.fetchShippingRates(Settings.current().id, new Callback<List<ShippingOption>>() {
            @Override
            public void onSuccess(final List<ShippingOption> options) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The options are kept on the checkout because chooseShipping looks up the
                        // chosen handle there by position.
                        Settings.current().shippingOptions = options;
                        // With no rates nothing is chosen; setBusy(false) hides the progress bar
                        // and enables the buttons.
                        if (options.isEmpty()) {
                            setBusy(false);
                            return;
                        }
                        findViewById(R.id.shipping_label_textview).setVisibility(View.VISIBLE);
                        shippingAdapter = new ShippingAdapter(OrderSummaryActivity.this, options);
                        shippingList.setAdapter(shippingAdapter);
                        // The first rate is applied automatically. This sends a shipping update to
                        // the store and shows the total that comes back.
                        chooseShipping(0);
                    }
                });
            }

            @Override
            public void onError(String error) {
                // A null checkout only clears the busy state and shows the error.
                answer(null, error);
            }
        });
    }

    /**
     * position must be a valid index into the stored options. The whole option list and the chosen
     * handle are sent, and the reply replaces the checkout.
     */
    void chooseShipping(int position) {
        setBusy(true);
        List<ShippingOption> options = Settings.current().shippingOptions;
        StorefrontRequests.updateCheckoutShipping(Settings.current().id, options, options.get(position).handle, new Callback<Checkout>() {
            @Override
            public void onSuccess(Checkout checkout) {
                answer(checkout, null);
            }

            @Override
            public void onError(String error) {
                answer(null, error);
            }
        });
    }

    void applyDiscount() {
        String code = discountField.getText().toString().trim();
        // A blank code is ignored: no request is sent and no message is shown.
        if (code.length() == 0) {
            return;
        }
        setBusy(true);
        StorefrontRequests.applyDiscountCode(Settings.current().id, code, new Callback<Checkout>() {
            @Override
            public void onSuccess(Checkout checkout) {
                // On success the updated total is shown first, then the confirmation message.
                answer(checkout, getString(R.string.coupon_applied_message));
            }

            @Override
            public void onError(String error) {
                // The "invalid_coupon" code becomes a localized message; other errors pass through
                // messageOf inside answer.
                answer(null, "invalid_coupon".equals(error) ? getString(R.string.invalid_coupon_message) : error);
            }
        });
    }

    /** On the main thread: shows the updated checkout if any, then tells the message if any. */
    void answer(final Checkout checkout, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkout != null) {
                    show(checkout);
                }
                setBusy(false);
                if (message != null) {
                    new MessageDialog().showMessage(OrderSummaryActivity.this, getString(R.string.popup_title_message), messageOf(message));
                }
            }
        });
    }

    void setBusy(boolean busy) {
        progress.setVisibility(busy ? View.VISIBLE : View.GONE);
        applyButton.setEnabled(!busy);
        proceedButton.setEnabled(!busy);
    }

    String messageOf(String error) {
        // For example, null or "generic" gives the general error text, while any other string is
        // shown as it is.
        return error == null || "generic".equals(error) ? getString(R.string.generic_error_message) : error;
    }
}
