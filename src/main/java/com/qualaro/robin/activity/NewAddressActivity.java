/*
 * Collects a shipping address in a form, checks it, and then either keeps it on the checkout
 * directly or saves it to the customer's account through StorefrontRequests. onCreate reads the
 * extras into source, userDetail, guestCheckout, addressIndex and forCheckout, and fills the
 * fields when an existing address is being edited. save uses those fields to choose between create
 * and update. After the store replies, it updates Customer.current().addresses and either finishes
 * or hands over to openSummary. The country text is chosen in a picker dialog whose rows come from
 * the app's raw countries file, parsed once per activity.
 */
package com.qualaro.robin.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.crafterscorner.R;
import com.qualaro.model.Address;
import com.qualaro.model.Country;
import com.qualaro.model.Customer;
import com.qualaro.model.Settings;
import com.qualaro.robin.adapter.CountryAdapter;
import com.qualaro.robin.parser.Callback;
import com.qualaro.robin.parser.JsonParser;
import com.qualaro.robin.parser.StorefrontRequests;
import com.qualaro.widget.other.MessageDialog;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

/**
 * The address form. Extras: "source" ("cart" in the checkout), "userDetail" ("New User" from
 * login/register, which start it only for the cart; "Edit" with "addressIndex" = the index in the
 * customer's addresses to update one), "guestcheckout" (the address only goes on the checkout,
 * not on the account). Saved through StorefrontRequests; in the checkout it then goes on to the
 * order summary with that address.
 */
public class NewAddressActivity extends AppCompatActivity {

    // Read by CountryAdapter while the country picker is shown.
    public static Dialog countryDialog;
    /**
     * Reassigned in every onCreate, so it points at the country view of the most recently created
     * form.
     */
    public static TextView countryField;

    /**
     * source is passed on unchanged to OrderSummaryActivity by openSummary.
     */
    String source, userDetail;
    /**
     * forCheckout is true when the address is for the order in progress: a cart source, a new user
     * sent on from login, or guest checkout. guestCheckout additionally keeps the address off the
     * account.
     */
    boolean guestCheckout, forCheckout;
    /**
     * Index into Customer.current().addresses of the address being edited, or -1 for a new one.
     */
    int addressIndex;
    EditText firstNameField, lastNameField, address1Field, address2Field, cityField, provinceField, zipField, phoneField;
    View saveButton;
    /**
     * Parsed by showCountries on the first picker open and reused on later opens.
     */
    List<Country> countries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_address);
        Intent intent = getIntent();
        source = intent.getStringExtra("source");
        userDetail = intent.getStringExtra("userDetail");
        guestCheckout = intent.getBooleanExtra("guestcheckout", false);
        // Only an "Edit" userDetail can give a non-negative index. For example, "Edit" with
        // addressIndex 2 edits the third saved address, while any other userDetail forces -1 even
        // if an index extra is present.
        addressIndex = "Edit".equals(userDetail) ? intent.getIntExtra("addressIndex", -1) : -1;
        forCheckout = "cart".equals(source) || "New User".equals(userDetail) || guestCheckout;
        HomeActivity.setupToolbar(this, getString(addressIndex >= 0 ? R.string.title_edit_address : R.string.title_new_address));

        firstNameField = (EditText) findViewById(R.id.first_name_edittext);
        lastNameField = (EditText) findViewById(R.id.last_name_edittext);
        address1Field = (EditText) findViewById(R.id.address1_edittext);
        address2Field = (EditText) findViewById(R.id.address2_edittext);
        cityField = (EditText) findViewById(R.id.city_edittext);
        provinceField = (EditText) findViewById(R.id.province_edittext);
        zipField = (EditText) findViewById(R.id.zip_edittext);
        phoneField = (EditText) findViewById(R.id.phone_edittext);
        countryField = (TextView) findViewById(R.id.country_edittext);
        saveButton = findViewById(R.id.save_address_button);

        // Requires a signed-in customer holding an address at addressIndex. Every field, country
        // included, starts from that saved address.
        if (addressIndex >= 0) {
            Address address = Customer.current().addresses.get(addressIndex);
            firstNameField.setText(address.firstName());
            lastNameField.setText(address.lastName());
            address1Field.setText(address.address1());
            address2Field.setText(address.address2());
            cityField.setText(address.city());
            provinceField.setText(address.province());
            countryField.setText(address.country());
            zipField.setText(address.zip());
            phoneField.setText(address.phone());
        }

        countryField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountries();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Builds a new ListView and dialog on every open; only the parsed country list is kept between
     * opens. The dialog is stored in the static countryDialog before it is shown.
     */
    void showCountries() {
        if (countries == null) {
            countries = JsonParser.parseCountries(readCountries());
        }
        ListView list = new ListView(this);
        list.setAdapter(new CountryAdapter(this, countries));
        countryDialog = new AlertDialog.Builder(this).setTitle(R.string.title_select_country).setView(list).create();
        countryDialog.show();
    }

    /** The countries shipped with the app (res/raw/countries.json). */
    JSONObject readCountries() {
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.countries), "UTF-8"));
            String line;
            // Lines are joined without separators, which JSON text tolerates because its strings
            // cannot contain raw line breaks.
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
            reader.close();
            return new JSONObject(text.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * Builds an Address from the trimmed fields and stops if a required field is empty. Otherwise
     * it stores the address on the checkout (guest) or sends it to the store. The save button is
     * disabled until the store answers and is enabled again only on error.
     */
    void save() {
        Address address = new Address();
        address.setFirstName(firstNameField.getText().toString().trim());
        address.setLastName(lastNameField.getText().toString().trim());
        address.setAddress1(address1Field.getText().toString().trim());
        address.setAddress2(address2Field.getText().toString().trim());
        address.setCity(cityField.getText().toString().trim());
        address.setProvince(provinceField.getText().toString().trim());
        address.setCountry(countryField.getText().toString().trim());
        address.setZip(zipField.getText().toString().trim());
        address.setPhone(phoneField.getText().toString().trim());
        // Only the second address line may stay empty.
        for (String value : new String[]{address.firstName(), address.lastName(), address.address1(), address.city(),
                address.province(), address.country(), address.zip(), address.phone()}) {
            // A field holding only spaces counts as empty because of the trim above.
            if (value.length() == 0) {
                new MessageDialog().showMessage(this, getString(R.string.popup_title_warning), getString(R.string.fill_all_fields_message));
                return;
            }
        }
        // The email is copied only when a customer is signed in.
        if (Customer.current() != null) {
            address.setEmail(Customer.current().email);
        }

        // Guest checkout never reaches the store: the address goes straight onto Settings'
        // checkout and the summary opens.
        if (guestCheckout) {
            Settings.getInstance().setAddress(address);
            openSummary();
            return;
        }

        saveButton.setEnabled(false);
        Callback<Address> callback = new Callback<Address>() {
            @Override
            public void onSuccess(final Address saved) {
                // List changes and navigation are posted to the main thread, since the callback is
                // not assumed to run there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An edit replaces the entry at the same index, while a new address is
                        // appended. The Address returned by the store is kept, not the locally
                        // built one.
                        if (addressIndex >= 0) {
                            Customer.current().addresses.set(addressIndex, saved);
                        } else {
                            Customer.current().addresses.add(saved);
                        }
                        // In a checkout, the saved address becomes the checkout's address before
                        // the summary opens; otherwise the form just closes.
                        if (forCheckout) {
                            Settings.getInstance().setAddress(saved);
                            openSummary();
                        } else {
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onError(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveButton.setEnabled(true);
                        // The "generic" code maps to a localized message; any other error text is
                        // shown as sent.
                        String message = "generic".equals(error) ? getString(R.string.generic_error_message) : error;
                        new MessageDialog().showMessage(NewAddressActivity.this, getString(R.string.popup_title_message), message);
                    }
                });
            }
        };
        if (addressIndex >= 0) {
            // An update carries the id of the address it replaces, taken from the customer's list
            // at addressIndex.
            address.setId(Customer.current().addresses.get(addressIndex).id());
            StorefrontRequests.updateCustomerAddress(address, callback);
        } else {
            StorefrontRequests.createCustomerAddress(address, callback);
        }
    }

    /**
     * Passes source on and finishes this form, so Back from the summary does not return to it.
     */
    void openSummary() {
        Intent intent = new Intent(this, OrderSummaryActivity.class);
        intent.putExtra("source", source);
        startActivity(intent);
        finish();
    }
}
