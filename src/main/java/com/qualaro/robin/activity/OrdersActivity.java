/*
 * Loads the signed-in customer's orders by customer id and shows them in a vertical list, with an
 * empty-state text when there are none. Customer.current() must be set before this screen opens. A
 * failed load shows the general error dialog instead of the empty text.
 */
package com.qualaro.robin.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.crafterscorner.R;
import com.qualaro.model.Checkout;
import com.qualaro.model.Customer;
import com.qualaro.robin.adapter.OrderStatusAdapter;
import com.qualaro.robin.parser.Callback;
import com.qualaro.robin.parser.StoreApi;
import com.qualaro.widget.other.MessageDialog;

import java.util.List;

/**
 * The signed-in customer's orders (StoreApi.fetchOrders) in OrderStatusAdapter rows; a tap opens
 * the order's status page. Opened by AccountNavigator.openAccount.
 */
public class OrdersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        HomeActivity.setupToolbar(this, getString(R.string.title_orders));
        final RecyclerView list = (RecyclerView) findViewById(R.id.orders_recyclerview);
        // The layout manager is set up front so the list can lay out rows once the adapter
        // arrives.
        list.setLayoutManager(new LinearLayoutManager(this));

        StoreApi.fetchOrders(Customer.current().id, new Callback<List<Checkout>>() {
            @Override
            public void onSuccess(List<Checkout> orders) {
                // The adapter is created only from the reply, so the list has none until then.
                list.setAdapter(new OrderStatusAdapter(OrdersActivity.this, orders));
                findViewById(R.id.empty_orders_textview).setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String error) {
                new MessageDialog().showMessage(OrdersActivity.this, getString(R.string.popup_title_message),
                        getString(R.string.generic_error_message), true);
            }
        });
    }
}
