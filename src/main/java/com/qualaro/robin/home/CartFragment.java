/*
 * Shows the stored shopping cart, keeps its price totals and item count up to date, and sends the
 * buyer to checkout in one of three ways picked by AppConfig.platform. Cart rows come from CartDao
 * through cartStore into cartItems. List edits and removals flow back through CartListView
 * callbacks into updateTotals and updateCartVisibility. For WooCommerce and KartRocket the hidden
 * WebView posts the cart to the store, then a BrowserActivity opens the store's cart or checkout
 * page. For Shopify, optional delivery date, time slot and area choices are loaded from StoreApi,
 * checked, and then either handed to the native checkout screens or added to a cart URL.
 */
package com.qualaro.robin.home;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.crafterscorner.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.Checkout;
import com.qualaro.model.Customer;
import com.qualaro.model.Product;
import com.qualaro.model.Settings;
import com.qualaro.robin.activity.BrowserActivity;
import com.qualaro.robin.activity.HomeActivity;
import com.qualaro.robin.activity.LoginActivity;
import com.qualaro.robin.activity.MyAddressActivity;
import com.qualaro.robin.activity.ProductDetailsActivity;
import com.qualaro.robin.activity.WishlistActivity;
import com.qualaro.robin.db.ActivityHelper;
import com.qualaro.robin.db.CartDao;
import com.qualaro.robin.parser.Callback;
import com.qualaro.robin.parser.StoreApi;
import com.qualaro.utils.Analytics;
import com.qualaro.widget.other.FontTextView;
import com.qualaro.widget.other.MessageDialog;
import com.qualaro.widget.verticallist.cart.CartListView;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * Fragment that owns the cart screen; context is set in onAttach and every listener and helper
 * here reads it, so the views are only built once the fragment is attached.
 */
public class CartFragment extends Fragment {
    Context context;
    LinearLayout emptyCartLayout;
    ScrollView cartScrollView;
    CartListView cartListView;
    Button checkoutButton;
    FontTextView topTotalView, bottomTotalView, discountTotalView, mrpTotalView, itemsCountView;
    FrameLayout favoriteLayout;
    /**
     * Static, so the latest helper built in onCreateView can be reached from other classes through
     * CartFragment.cartStore.
     */
    public static ActivityHelper cartStore;
    /**
     * Sum of sell price times quantity, written by updateTotals and read by every checkout branch
     * and its analytics; it stays 0 until updateTotals has run.
     */
    Float totalPrice = 0f;
    private List<Product> cartItems;
    JSONObject analyticsProps;
    StringBuilder productNames, checkoutUrl;
    WebView webView;
    View progressPopupView;
    AlertDialog progressDialog;
    /**
     * An empty string means nothing was chosen yet; the Shopify checkout checks deliveryDate and
     * timeSlot for length 0 before it goes on.
     */
    String deliveryDate ="", timeSlot = "";
    String area = "";
    FontTextView dateText;
    MaterialSpinner timeSlotSpinner, areaSpinner;
    LinearLayout timeSlotLayout, areaLayout;
    List<String> timeSlots, areas;
    Intent intent;
    DatePicker datePicker;
    /**
     * Filled in later by the second fetchDeliveryAreas callback, so until that answer arrives the
     * area warning on checkout is skipped.
     */
    Boolean areaAvailable = false;
    /**
     * Set once loadTimeSlots had to move the delivery day forward because a day had no slots; it
     * makes the Shopify web checkout ask the buyer to confirm the moved date first.
     */
    boolean dateShifted = false;
    /**
     * Counts the days in a row that returned no slots; onDateSet sets it back to 0 so a day the
     * user picks starts a new search.
     */
    int dateRetryCount = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds all views, wires the checkout and wishlist buttons, then loads the cart and delivery
     * options only when cartStore reports it is ready; if that load throws, the empty or full cart
     * layout is still set from whatever cartItems holds.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        // The host activity's intent is kept in a field; nothing below reads it.
        intent = getActivity().getIntent();
        cartStore = new ActivityHelper(context);

        webView = (WebView) view.findViewById(R.id.webview);
        cartScrollView = (ScrollView) view.findViewById(R.id.cart_items_scrollview);
        cartListView = (CartListView) view.findViewById(R.id.cartlist);
        checkoutButton = (Button) view.findViewById(R.id.checkout_button);
        emptyCartLayout = (LinearLayout) view.findViewById(R.id.empty_cart_layout);
        favoriteLayout = (FrameLayout) view.findViewById(R.id.favorite_layout);
        topTotalView = (FontTextView) view.findViewById(R.id.top_total_textview);
        bottomTotalView = (FontTextView) view.findViewById(R.id.bottom_total_textview);
        discountTotalView = (FontTextView) view.findViewById(R.id.discount_total_textview);
        mrpTotalView = (FontTextView) view.findViewById(R.id.mrp_total_textview);
        itemsCountView = (FontTextView) view.findViewById(R.id.items_count_textview);
        dateText = (FontTextView)view.findViewById(R.id.date_text);
        timeSlotSpinner = (MaterialSpinner)view.findViewById(R.id.time_slot_spinner);
        timeSlotLayout = (LinearLayout)view.findViewById(R.id.time_slot_layout);
        areaLayout = (LinearLayout)view.findViewById(R.id.area_layout);
        areaSpinner = (MaterialSpinner)view.findViewById(R.id.area_spinner);
        areas = new ArrayList<>();
        timeSlots = new ArrayList<>();

        // Uses the context saved in onAttach, which Android calls before onCreateView, so context
        // is not null here.
        LayoutInflater popupInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        progressPopupView = popupInflater.inflate(R.layout.template_progress_popup, null, false);

        cartStore = new ActivityHelper(context);
        cartItems = new ArrayList<>();

        try {
            checkoutButton.setBackgroundColor(Color.parseColor(AppConfig.themeColor));


            checkoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // With an empty cart the same button reads "START SHOPPING" (see
                        // updateCartVisibility) and only returns to HomeActivity, clearing the
                        // activities above it.
                        if (cartItems.size() == 0) {
                            Intent intent = new Intent(context, HomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        } else {
                            // Builds a comma list of names for analytics and the browser extras,
                            // e.g. items Mug and Bowl give "Mug, Bowl, " and then setLength cuts
                            // the last two characters to leave "Mug, Bowl".
                            productNames = new StringBuilder();
                            for (Product cartItem : cartItems) {
                                productNames.append(cartItem.getName() + ", ");
                            }
                            // Safe from going negative only because this branch needs at least one
                            // item, so the text ends with ", ".
                            productNames.setLength(productNames.length() - 2);
                            if (AppConfig.platform.equals("WooCommerce")) {
                                // Removes all WebView cookies first, so the store cart built by
                                // the posts below begins without an earlier stored session.
                                clearCookies(context);
                                // counts finished page loads, one per posted cart item
                                final int[] pagesLoaded = {0};
                                // The checkout snapshot is stored in Settings before the web flow
                                // starts, so other screens can read the items and total.
                                Checkout checkout = new Checkout();
                                checkout.setItems(cartItems);
                                checkout.setTotalPrice(totalPrice);
                                Settings.setCheckout(checkout);
                                showProgress();

                                webView.getSettings().setJavaScriptEnabled(true);
                                // This client is set before any post, so each finished load of the
                                // product posts below reaches onPageFinished.
                                webView.setWebViewClient(new WebViewClient() {

                                    @Override
                                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                        super.onPageStarted(view, url, favicon);
                                    }

                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        // Once the count matches the number of items, e.g. the
                                        // third finished load for a three-item cart, the progress
                                        // dialog closes and BrowserActivity opens storeUrl +
                                        // "/cart/".
                                        pagesLoaded[0]++;
                                        if (pagesLoaded[0] == cartItems.size()) {
                                            dismissProgress();
                                            Intent intent = new Intent(context, BrowserActivity.class);
                                            intent.putExtra("url", AppConfig.storeUrl + "/cart/");
                                            startActivity(intent);
                                        }
                                    }

                                    // Any certificate error cancels the load and shows a plain
                                    // message dialog; the pages after that error are not loaded,
                                    // so the item count may not be reached.
                                    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                                        handler.cancel();
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setMessage("Ssl Certificate invalid");
                                        final AlertDialog dialog = builder.create();
                                        dialog.show();
                                    }

                                    // Returning true tells the WebView not to load the new URL
                                    // itself, and nothing else loads it here, so redirects after a
                                    // post stay in the hidden WebView's current page.
                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                        return true;
                                    }
                                });
                                try {
                                    // One form post per cart item to storeUrl + "/product/"; with
                                    // no specifications the body carries only quantity,
                                    // add-to-cart, product_id and variation_id.
                                    for (Product cartItem : cartItems) {
                                        String productSpecifications = "";
                                        // Specifications are a JSON object whose keys and values
                                        // become extra form fields, e.g. quantity 2, product 15,
                                        // variant 40 and {"color":"red"} give
                                        // "quantity=2&add-to-cart=15&product_id=15&variation_id=40&color=red".
                                        if (cartItem.getSpecifications() != null && cartItem.getSpecifications().length() > 0) {

                                            JSONObject specifications = new JSONObject(cartItem.getSpecifications());
                                            Iterator<String> keys = specifications.keys();

                                            while (keys.hasNext()) {
                                                String key = keys.next();
                                                String value = specifications.getString(key);
                                                if (productSpecifications.length() < 1) {

                                                    // The first key adds the base fields as well, so
                                                    // they appear only once in the body; each later key
                                                    // adds only "&key=value".
                                                    productSpecifications += "quantity=" + cartItem.getQuantity() + "&add-to-cart=" + cartItem.getProductId() + "&product_id=" + cartItem.getProductId() + "&variation_id=" + cartItem.getVariantId() + "&" + key + "=" + value;
                                                } else {
                                                    productSpecifications = productSpecifications.concat("&" + key + "=" + value);
                                                }


                                            }

                                        } else {
                                            productSpecifications = "quantity=" + cartItem.getQuantity() + "&add-to-cart=" + cartItem.getProductId() + "&product_id=" + cartItem.getProductId() + "&variation_id=" + cartItem.getVariantId();

                                        }
                                        // Values are joined into the body as they are, without URL
                                        // encoding, so a space or "&" in a value is sent raw.
                                        webView.postUrl(AppConfig.storeUrl + "/product/", EncodingUtils.getBytes(productSpecifications, "BASE64"));

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (AppConfig.platform.equals("Shopify")) {
                                // When delivery slots are on, a date and then a time slot are both
                                // required and the area is not checked; the area check below runs
                                // only when slots are off.
                                if(Settings.deliverySlotsEnabled) {
                                    if (deliveryDate.length() == 0) {
                                        showDateWarning();
                                        return;
                                    }
                                    if (timeSlot.length() == 0) {
                                        showTimeSlotWarning();
                                        return;
                                    }
                                }
                                else if(Settings.deliveryAreaEnabled) {
                                    // A missing area only blocks checkout once fetchDeliveryAreas
                                    // has reported that areas are available.
                                    if (area.length() == 0 && areaAvailable) {
                                        showAreaWarning();
                                        return;
                                    }
                                }

                                // Native checkout saves the cart in Settings and sends a signed-in
                                // customer to MyAddressActivity and anyone else to LoginActivity,
                                // both tagged with source "cart".
                                if (Settings.nativeCheckoutProcessEnabled) {
                                    Checkout checkout = new Checkout();
                                    checkout.setItems(cartItems);
                                    checkout.setTotalPrice(totalPrice);

                                    Settings.setCheckout(checkout);

                                    analyticsProps = new JSONObject();
                                    try {
                                        analyticsProps.put("Name", productNames.toString());
                                        analyticsProps.put("Total Price", totalPrice.toString());
                                        analyticsProps.put("App Name", AppConfig.appName);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Analytics.track("Checkout Clicked", analyticsProps);
                                    Settings.cartItems = cartItems;

                                    try {
                                        if (Customer.current() != null) {
                                            Intent intent = new Intent(context, MyAddressActivity.class);
                                            intent.putExtra("source", "cart");
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(context, LoginActivity.class);
                                            intent.putExtra("source", "cart");
                                            startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Builds a Shopify cart permalink of variant:quantity pairs,
                                    // e.g. variants 111×2 and 222×1 give ".../cart/111:2,222:1,"
                                    // with the trailing comma kept.
                                    checkoutUrl = new StringBuilder();
                                    checkoutUrl.append("http://" + AppConfig.shopDomain + "/cart/");
                                    for (Product cartItem : cartItems) {
                                        checkoutUrl.append(cartItem.getVariantId() + ":" + cartItem.getQuantity() + ",");
                                    }
                                    // The channel parameters start the query string, so the slot
                                    // note below begins with "&" when they were added and with "?"
                                    // otherwise.
                                    if(Settings.shopifyMobileSalesChannelEnabled) {
                                        checkoutUrl.append("?channel_id=" + AppConfig.shopifyChannelId + "&channel=mobile_app&os=android");
                                    }
                                    if(Settings.deliverySlotsEnabled) {
                                        checkoutUrl.append(Settings.shopifyMobileSalesChannelEnabled ? "&" : "?");
                                        // Spaces become %20 by hand, e.g. date "Monday, May 06"
                                        // and slot "between 9 and 11" give
                                        // note=Monday,%20May%2006%20between%209%20and%2011; the
                                        // area is only added when it has more than one character.
                                        if(area.length()>1)
                                            checkoutUrl.append("note=" + deliveryDate.replace(" ", "%20") + "%20" + timeSlot.replace(" ", "%20") + "%20&area=" + area.replace(" ", "%20"));
                                        else
                                            checkoutUrl.append("note=" + deliveryDate.replace(" ", "%20") + "%20" + timeSlot.replace(" ", "%20"));
                                    }
                                    // When loadTimeSlots moved the date forward, the buyer must
                                    // confirm the new date in a dialog, and
                                    // confirmDeliveryAndCheckout opens the same BrowserActivity
                                    // only on confirm.
                                    if(Settings.deliverySlotsEnabled && dateShifted)
                                        confirmDeliveryAndCheckout();
                                    else {
                                        Intent intent = new Intent(context, BrowserActivity.class);
                                        intent.putExtra("url", checkoutUrl.toString());
                                        intent.putExtra("products", productNames.toString());
                                        intent.putExtra("totalPrice", totalPrice.toString());
                                        intent.putExtra("screenName", "Checkout");
                                        startActivity(intent);
                                    }
                                }
                            } else if (AppConfig.platform.equals("KartRocket")) {
                                // Builds a JSON body by hand, e.g. product 5 qty 2 gives
                                // {"product_id":"5","quantity":"2"}; items with option text put
                                // getVariantId() as is between the braces of "option", so it must
                                // already be JSON member text.
                                StringBuilder payloadJson = new StringBuilder();
                                String kurl = AppConfig.baseUrl + AppConfig.routeCart;
                                payloadJson.append("{\"products\":[");
                                for(Product item:cartItems){
                                    if(item.getOptionsText().length()>1) {
                                        String options = item.getVariantId();
                                        payloadJson.append(String.format("{\"product_id\":\"%s\",\"quantity\":\"%s\",\"option\":{%s}},", item.getProductId(), item.getQuantity().toString(), options));
                                    }
                                    else
                                        payloadJson.append(String.format("{\"product_id\":\"%s\",\"quantity\":\"%s\"},", item.getProductId(), item.getQuantity().toString()));
                                }
                                // Removes the comma after the last product object; the cart is not
                                // empty here, so at least one comma exists.
                                payloadJson.deleteCharAt(payloadJson.length() - 1);
                                payloadJson.append("]}");
                                // Any literal "^,^" in the built text is turned into a plain comma
                                // before sending.
                                String payload = payloadJson.toString().replace("^,^",",");
                                loadKartRocketCheckout(payload);
                            }
                            // Runs after whichever platform branch ran, unless a Shopify warning
                            // returned early or something threw; on the native Shopify path the
                            // same event was already tracked above.
                            analyticsProps = new JSONObject();

                            try {
                                analyticsProps.put("Name", productNames.toString());
                                analyticsProps.put("Total Price", totalPrice.toString());
                                analyticsProps.put("App Name", AppConfig.appName);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Analytics.track("Checkout Clicked", analyticsProps);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });

            favoriteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WishlistActivity.class);
                    context.startActivity(intent);
                }
            });

            try {
                // Cart loading and the delivery options both depend on the database helper being
                // ready; otherwise the layout keeps its inflated state.
                if (cartStore.isReady()) {
                    loadCartItems();
                    setupDeliveryOptions(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
                updateCartVisibility();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Shows the area row, then asks StoreApi for the list of areas and, through a second callback,
     * whether areas are available at all.
     */
    void loadDeliveryAreas(){
        areaLayout.setVisibility(View.VISIBLE);
        // The list callback swaps the contents of the shared areas list and binds a new adapter,
        // then selects position 1; the area spinner listener reads areas by the selected position.
        StoreApi.fetchDeliveryAreas(new Callback<List<String>>(){
            @Override
            public void onSuccess(List<String> data) {
                areaLayout.setVisibility(View.VISIBLE);
                areas.clear();
                areas.addAll(data);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_spinner_item, data);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                areaSpinner.setAdapter(adapter);
                areaSpinner.setSelection(1);

                adapter.notifyDataSetChanged();
            }
            @Override
            public void onError(String message) {
                Log.d("Error",message);
            }
        },new Callback<Boolean>(){
            @Override
            public void onSuccess(Boolean data) {
                // Only this flag makes the area warning in the checkout handler apply; an error
                // leaves it false.
                areaAvailable = data;

            }
            @Override
            public void onError(String message) {

            }
        });
        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position -1 is skipped so area keeps its earlier value rather than failing on
                // get(-1).
                if(i!=-1 && areas!=null) {
                    area = areas.get(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    void showAreaWarning(){
        MessageDialog messageDialog = new MessageDialog();
        messageDialog.showMessage(getActivity(),"Warning:","Kindly select a Delivery Area before proceeding to check out",false);
    }

    /**
     * Decides which delivery rows show: areas and slots each need their Settings flag and the
     * Shopify platform, and the whole block is hidden only when slots are off and areas are also
     * off.
     */
    void setupDeliveryOptions(View view){
        try {
            LinearLayout deliveryOptionLayout = (LinearLayout) view.findViewById(R.id.delivery_options_layout);
            LinearLayout slotOptionLayout = (LinearLayout) view.findViewById(R.id.deliveryslots_layout);
            FontTextView deliveryOptionText = (FontTextView)view.findViewById(R.id.delivery_option_textview);

            // When areas are off the question asks "When", since only the date row can remain;
            // when areas are on and slots off, the else branch below asks "Where" instead.
            if(Settings.deliveryAreaEnabled && AppConfig.platform.equals("Shopify"))
                loadDeliveryAreas();
            else {
                areaLayout.setVisibility(View.GONE);
                deliveryOptionText.setText("When would you like your order delivered?");
            }

            if(Settings.deliverySlotsEnabled && AppConfig.platform.equals("Shopify")) {
                timeSlotLayout.setVisibility(View.GONE);
                deliveryOptionLayout.setVisibility(View.VISIBLE);
                Calendar calendar = Calendar.getInstance();
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);

                // A date picked by the user is copied into a new Calendar and starts a fresh slot
                // search from day zero of the retry count.
                final DatePickerDialog pickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR,year);
                        calendar.set(Calendar.MONTH,month);
                        calendar.set(Calendar.DAY_OF_MONTH,day);
                        dateRetryCount = 0;
                        loadTimeSlots(calendar);
                    }
                },year,month,day);
                // The minimum date is today with the current time of day, so past days cannot be
                // picked; loadTimeSlots may raise it further if days have no slots.
                Calendar minDate = Calendar.getInstance();
                datePicker = pickerDialog.getDatePicker();
                minDate.set(Calendar.YEAR,year);
                minDate.set(Calendar.MONTH,month);
                minDate.set(Calendar.DAY_OF_MONTH,day);
                datePicker.setMinDate(minDate.getTimeInMillis());
                // Slots for today are requested at once, so the date text and slot list are filled
                // before the user opens the picker.
                loadTimeSlots(minDate);
                // Moves the dialog's title and picker to today before the title is set.
                pickerDialog.onDateChanged(datePicker,year,month,day);
                pickerDialog.setTitle("Select Date");
                dateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pickerDialog.show();
                    }
                });

                // Slot text is reworded for the note, e.g. "9:00 - 11:00" becomes "between 9:00
                // and 11:00"; position -1 clears timeSlot so the checkout warning shows.
                timeSlotSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if(i!=-1 && timeSlots!=null) {
                            Log.e("Time Slot:", timeSlots.get(i));
                            timeSlot = timeSlots.get(i);
                            timeSlot = "between " + timeSlot.replace("-", "and");
                        }
                        else
                            timeSlot = "";
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
            else {
                slotOptionLayout.setVisibility(View.GONE);
                if(!Settings.deliveryAreaEnabled)
                    deliveryOptionLayout.setVisibility(View.GONE);
                else
                    deliveryOptionText.setText("Where would you like your order delivered?");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a confirm dialog with the chosen date and slot; the checkout browser opens with the
     * URL built by the click handler only from onConfirm, and cancel does nothing.
     */
    void confirmDeliveryAndCheckout(){
        try {
            MessageDialog dialog = new MessageDialog();
            dialog.showConfirm(getActivity(),"Please Confirm","Your Order will be Delivered on "+deliveryDate+" "+timeSlot);
            dialog.setListener(new MessageDialog.DialogListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(context, BrowserActivity.class);
                    intent.putExtra("url", checkoutUrl.toString());
                    intent.putExtra("products", productNames.toString());
                    intent.putExtra("totalPrice", totalPrice.toString());
                    intent.putExtra("screenName", "Checkout");
                    startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the day in the date text, saves that same text as deliveryDate, and asks StoreApi for
     * slots at that moment; on an empty answer it moves the same Calendar forward one day and
     * calls itself again.
     */
    void loadTimeSlots(final Calendar calendar){
        // The date text uses the pattern full weekday, full month name, two-digit day and year,
        // and the checkout note copies it word for word.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, MMMM dd yyyy");
        dateText.setText(simpleDateFormat.format(calendar.getTime()));
        deliveryDate = dateText.getText().toString();
        // The request takes the time as whole seconds since the epoch, as a string; the division
        // drops the milliseconds.
        String deliveryTime = (calendar.getTimeInMillis())/1000 +"";
        StoreApi.fetchDeliverySlots(deliveryTime,new Callback<List<String>>() {
            @Override
            public void onSuccess(List<String> data) {
                // The slot row stays hidden until some day returns at least one slot, and position
                // 1 is then selected on the new adapter.
                if(data.size()>0) {
                    timeSlotLayout.setVisibility(View.VISIBLE);
                    timeSlots.clear();
                    timeSlots.addAll(data);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                            android.R.layout.simple_spinner_item, data);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    timeSlotSpinner.setAdapter(adapter);
                    timeSlotSpinner.setSelection(1);
                    adapter.notifyDataSetChanged();
                }
                else {
                    // no slots on this day: move on to the next day, giving up after seven tries
                    dateRetryCount++;
                    if(dateRetryCount<7) {
                        // Calendar is lenient by default, so day 31 plus one rolls over to the
                        // first of the next month.
                        calendar.set(Calendar.DAY_OF_MONTH, 1 + calendar.get(Calendar.DAY_OF_MONTH));
                        // Raising the picker's minimum to the moved day stops the user from
                        // picking the days that had no slots.
                        datePicker.setMinDate(calendar.getTimeInMillis());
                        // Set before the next request, so even if later days also return no slots
                        // the Shopify checkout will still ask for confirmation.
                        dateShifted = true;
                        loadTimeSlots(calendar);
                    }
                }
            }
            @Override
            public void onError(String message) {

            }
        });
    }

    void showDateWarning(){
        MessageDialog messageDialog = new MessageDialog();
        messageDialog.showMessage(getActivity(),"Warning:","Kindly choose Delivery Date before checking out",false);
    }

    void showTimeSlotWarning(){
        MessageDialog messageDialog = new MessageDialog();
        messageDialog.showMessage(getActivity(),"Warning:","Kindly select a Delivery time slot before proceeding to check out",false);
    }

    /**
     * Builds a new non-cancelable progress dialog each time and keeps it in progressDialog, which
     * dismissProgress later closes.
     */
    private void showProgress(){
        try{
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View progressView = inflater.inflate(R.layout.template_progress_popup, null,false);
            AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyDialogTheme);

            builder.setView(progressView);
            builder.setCancelable(false);
            progressDialog = builder.create();
            progressDialog.show();

        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Reads the stored cart, shows the empty or full layout, wires the list callbacks, then binds
     * the items and works out the totals.
     */
    private void loadCartItems() {
        try {
            if (cartStore.isReady()) {
                // The CartDao result replaces the whole list, so items the list view hands back
                // later are the ones the totals and checkout use.
                cartItems = CartDao.getCartItems(cartStore, "");
                updateCartVisibility();
                cartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                            long id) {
                    }
                });

                cartListView.setCartListener(new CartListView.CartListener() {
                    @Override
                    public void onItemClicked(Product product) {
                        Intent intent = new Intent(context, ProductDetailsActivity.class);
                        intent.putExtra("productID", product.getProductId());
                        context.startActivity(intent);
                    }

                    @Override
                    public void onCartChanged(final List<Product> changed) {
                        // updateCartVisibility returns true for an empty or null list, so totals
                        // are only worked out when items remain.
                        cartItems = changed;
                        boolean shouldTotalUpdate = updateCartVisibility();
                        if(!shouldTotalUpdate)
                            updateTotals();
                    }

                    @Override
                    public void onItemRemoveRequested(final Product product, final int position) {
                        try {

                            MessageDialog messageDialog = new MessageDialog();
                            messageDialog.setListener(new MessageDialog.DialogListener() {

                                @Override
                                public void onConfirm() {
                                    // The item leaves the in-memory list by position and the
                                    // database by product, so both must refer to the same row;
                                    // then the list is bound again and totals and layout are
                                    // updated.
                                    cartItems.remove(position);
                                    CartDao.removeItem(product, cartStore);
                                    analyticsProps = new JSONObject();
                                    try {
                                        analyticsProps.put("Name", product.getName());
                                        analyticsProps.put("App Name", AppConfig.appName);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Analytics.track("Removed From Cart", analyticsProps);
                                    cartListView.setItems(cartItems, getActivity());
                                    updateTotals();
                                    updateCartVisibility();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            messageDialog.showConfirm(getActivity(), "Warning:", "You're about to remove \"" + product.getName() + "\" from your cart. Are you sure?");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                cartListView.setItems(cartItems, getActivity());
                updateTotals();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * API 22 and later clear cookies through CookieManager and flush them to storage; older
     * versions wrap the removal in a CookieSyncManager sync.
     */
    public static void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Sums list and sell prices times quantity, e.g. items (MRP 100, sell 80, qty 2) and (50, 50,
     * 1) give MRP 250.00, total 210.00 and discount -40.00.
     */
    private void updateTotals() {
        try {
            float totalSellPrice = 0, totalMRP = 0;
            for (Product cartItem : cartItems) {
                totalMRP +=cartItem.getMrpPrice()*cartItem.getQuantity();
                totalSellPrice +=cartItem.getSellPrice()*cartItem.getQuantity();
            }
            // The format " %.2f" puts a space between the currency symbol and the amount and
            // rounds to two decimals.
            mrpTotalView.setText(Settings.getCurrencySymbol() + String.format(" %." + 2 + "f", totalMRP));
            // The sell total is written to totalPrice here, so the checkout branches rely on this
            // having run after the latest cart change.
            totalPrice = totalSellPrice;
            bottomTotalView.setText(Settings.getCurrencySymbol() + String.format(" %." + 2 + "f",totalSellPrice ));
            topTotalView.setText(Settings.getCurrencySymbol() + String.format(" %." + 2 + "f",totalSellPrice ));
            discountTotalView.setText("-" + Settings.getCurrencySymbol() + String.format(" %." + 2 + "f",totalMRP-totalSellPrice ));
            // The number of distinct cart rows, not the sum of quantities, is published in
            // AppConfig.cartCount.
            AppConfig.cartCount = cartItems.size();
            // Only a count above 1 uses "ITEMS"; both 0 and 1 show "ITEM".
            if (AppConfig.cartCount > 1) {
                itemsCountView.setText(String.format("ITEMS (%d):", AppConfig.cartCount));
            } else {
                itemsCountView.setText(String.format("ITEM (%d):", AppConfig.cartCount));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches between the item list and the empty layout and sets the button text to match;
     * returns true when the cart is empty or null.
     */
    private boolean updateCartVisibility() {
        if (cartItems != null) {
            if (cartItems.size() == 0) {
                cartScrollView.setVisibility(View.GONE);
                emptyCartLayout.setVisibility(View.VISIBLE);
                checkoutButton.setText("START SHOPPING");
                return true;
            } else {
                cartScrollView.setVisibility(View.VISIBLE);
                emptyCartLayout.setVisibility(View.GONE);
                checkoutButton.setText("CHECKOUT");
                return false;
            }
        } else {
            cartScrollView.setVisibility(View.GONE);
            emptyCartLayout.setVisibility(View.VISIBLE);
            checkoutButton.setText("START SHOPPING");
            return true;
        }
    }

    /**
     * Starts the KartRocket flow: shows progress, loads baseUrl + initPath, and once that page
     * finishes hands the JSON payload to postPayload.
     */
    private void loadKartRocketCheckout(final String payload){
            showProgress();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                // A finished page goes on to postPayload; this client stays set only until
                // postPayload replaces it.
                @Override
                public void onPageFinished(WebView view, String url) {
                    postPayload(payload);
                }

                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    handler.cancel();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Ssl Certificate invalid");
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return true;
                }
            });

            try{
                // The init page is loaded first and the cart is posted only after it finishes, so
                // whatever session it sets up is in the WebView before the post.
                String url = AppConfig.baseUrl+AppConfig.initPath;
                webView.loadUrl(url);
            } catch (Exception e){
                e.printStackTrace();
            }
    }

    /**
     * Expects showProgress to have run, since progressDialog is only assigned there.
     */
    private void dismissProgress(){
        if(progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Opens BrowserActivity on the store checkout page, with the given payload passed as the
     * "cookie" extra; postPayload passes an empty string.
     */
    void openCheckoutWebView(String payload){
        String checkoutPath = "";

        // The "&mapp=1" part is only removed when the store has a cart_page default page and
        // krMappEnabled is off; in every other case checkoutPath is used as given.
        if(AppConfig.defaultPages.has("cart_page")) {
            try {
                // split keeps the text before the first "&mapp=1", e.g.
                // "/index.php?route=checkout&mapp=1" becomes "/index.php?route=checkout".
                if(!Settings.krMappEnabled) checkoutPath = AppConfig.checkoutPath.split("\\&mapp=1")[0];
                else checkoutPath = AppConfig.checkoutPath;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
            checkoutPath = AppConfig.checkoutPath;
        String surl;
        // One trailing slash is dropped from storeUrl before the path is added.
        if(!AppConfig.storeUrl.endsWith("/"))
            surl = AppConfig.storeUrl+checkoutPath;
        else
            surl = AppConfig.storeUrl.substring(0,AppConfig.storeUrl.length()-1)+checkoutPath;
        Intent intent = new Intent(context,BrowserActivity.class);
        intent.putExtra("url",surl);
        intent.putExtra("screenName","Checkout");
        intent.putExtra("cookie",payload);
        startActivity(intent);
    }
    /**
     * Second KartRocket step: closes the progress dialog, fits a client that opens the checkout
     * browser after the post finishes, and posts the cart JSON as a form field.
     */
    private void postPayload(final String payload) {
        dismissProgress();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                openCheckoutWebView("");
            }

            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                handler.cancel();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Ssl Certificate invalid");
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        try{
            String post="";
            String url = AppConfig.baseUrl+AppConfig.routeCart;
            // The JSON goes in the "payload" field without URL encoding.
            post="payload="+payload.toString();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
            webView.postUrl(url, EncodingUtils.getBytes(post, "BASE64"));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Keeps the attaching context; onAttach runs before onCreateView, which is what lets
     * onCreateView and all later listeners use it.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
