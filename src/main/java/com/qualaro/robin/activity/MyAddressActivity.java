/*
 * Lists the current customer's addresses as plain text lines and lets the user pick, edit, delete
 * or add one. The list comes from Customer.current().addresses and is rebuilt in onResume, so
 * changes made on NewAddressActivity show once the user returns. Rows follow the list's order, so
 * a row position indexes that same list. Picking an address writes it to the checkout through
 * Settings before opening OrderSummaryActivity. The source extra is passed on to each screen
 * opened from here.
 */
package com.qualaro.robin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.crafterscorner.R;
import com.qualaro.model.Address;
import com.qualaro.model.Customer;
import com.qualaro.model.Settings;
import com.qualaro.robin.parser.Callback;
import com.qualaro.robin.parser.StorefrontRequests;
import com.qualaro.widget.other.MessageDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in customer's addresses (extra "source", handed on). A tap makes the address the
 * checkout's shipping address and goes on to the order summary; a long press offers to edit or
 * delete it; the button adds one (NewAddressActivity). Read again on resume.
 */
public class MyAddressActivity extends AppCompatActivity {

    String source;
    ListView listView;
    List<Address> addresses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);
        HomeActivity.setupToolbar(this, getString(R.string.title_my_address));
        source = getIntent().getStringExtra("source");
        // A missing source becomes "" so the later putExtra calls never pass null.
        if (source == null) {
            source = "";
        }

        listView = (ListView) findViewById(R.id.address_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the list read by the last loadAddresses, which is the one the rows were
                // built from.
                Settings.getInstance().setAddress(addresses.get(position));
                Intent intent = new Intent(MyAddressActivity.this, OrderSummaryActivity.class);
                intent.putExtra("source", source);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showOptions(position);
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
        findViewById(R.id.add_address_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForm(-1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAddresses();
    }

    void loadAddresses() {
        // Holds the customer's own list, not a copy, so removing from it here also changes the
        // data Customer holds.
        addresses = Customer.current().addresses;
        List<String> lines = new ArrayList<>();
        for (Address address : addresses) {
            lines.add(format(address));
        }
        // A new adapter each time replaces all rows at once.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }

    /** Name, street, town and phone of an address on a few lines. */
    public static String format(Address a) {
        // Example output: "Ann Lee\n1 Main St, Apt 2\nSpringfield, IL 62704, US\n555-0100"; an
        // empty or null second address line or phone is left out, while other null parts print as
        // "null".
        StringBuilder text = new StringBuilder(a.firstName() + " " + a.lastName() + "\n" + a.address1());
        if (a.address2() != null && a.address2().length() > 0) {
            text.append(", ").append(a.address2());
        }
        text.append("\n").append(a.city()).append(", ").append(a.province()).append(" ").append(a.zip())
                .append(", ").append(a.country());
        if (a.phone() != null && a.phone().length() > 0) {
            text.append("\n").append(a.phone());
        }
        return text.toString();
    }

    /** The form for a new address (index -1) or for the customer's address at index. */
    void openForm(int index) {
        Intent intent = new Intent(this, NewAddressActivity.class);
        intent.putExtra("source", source);
        // Any negative index opens an empty form; otherwise the form gets the "Edit" flag and the
        // index into the customer's address list.
        if (index >= 0) {
            intent.putExtra("userDetail", "Edit");
            intent.putExtra("addressIndex", index);
        }
        startActivity(intent);
    }

    void showOptions(final int position) {
        String[] options = {getString(R.string.edit_text), getString(R.string.delete_text)};
        new AlertDialog.Builder(this).setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is edit and item 1 is delete, in the order of the options array.
                if (which == 0) {
                    openForm(position);
                } else {
                    confirmDelete(addresses.get(position));
                }
            }
        }).show();
    }

    void confirmDelete(final Address address) {
        MessageDialog dialog = new MessageDialog();
        dialog.setListener(new MessageDialog.DialogListener() {
            @Override
            public void onConfirm() {
                // Deletion starts only after confirmation, and cancel does nothing.
                deleteAddress(address);
            }

            @Override
            public void onCancel() { }
        });
        dialog.showConfirm(this, getString(R.string.title_my_address), getString(R.string.delete_address_message));
    }

    void deleteAddress(final Address address) {
        // Both outcomes switch to the UI thread before they touch views or the dialog, so the
        // callback may arrive on any thread.
        StorefrontRequests.deleteCustomerAddress(address.id(), new Callback<String>() {
            @Override
            public void onSuccess(String deletedId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The local list changes only after the request succeeds; it removes this
                        // same Address by equality, and the rows are then rebuilt.
                        Customer.current().addresses.remove(address);
                        loadAddresses();
                    }
                });
            }

            @Override
            public void onError(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error text from the request is shown as it is.
                        new MessageDialog().showMessage(MyAddressActivity.this, getString(R.string.popup_title_message), error);
                    }
                });
            }
        });
    }
}
