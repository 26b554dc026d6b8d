/*
 * Lists the store's notifications and opens a notification's target when it is tapped. onCreate
 * sets the click listener first and then asks StoreApi for the list. The reply fills the messages
 * field, which the listener reads by row position, so rows exist to tap only once that field is
 * set. An empty reply or an error shows the empty-state view.
 */
package com.qualaro.robin.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.crafterscorner.R;
import com.qualaro.model.CellItem;
import com.qualaro.model.Message;
import com.qualaro.robin.adapter.NotificationAdapter;
import com.qualaro.robin.parser.Callback;
import com.qualaro.robin.parser.StoreApi;
import com.qualaro.utils.AccountNavigator;

import java.util.List;

/**
 * The store's notifications (StoreApi.fetchNotifications) in NotificationAdapter rows; a tap
 * opens what the notification points at (its type and value, as a cell) through AccountNavigator.
 */
public class NotificationsActivity extends AppCompatActivity {

    /**
     * Set by the fetch reply; row positions index straight into it.
     */
    List<Message> messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        HomeActivity.setupToolbar(this, getString(R.string.title_notifications));
        final ListView list = (ListView) findViewById(R.id.notifications_listview);
        final View emptyView = findViewById(R.id.empty_notifications_textview);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message message = messages.get(position);
                // AccountNavigator works on cells, so the message's type, value and title are
                // copied into one and passed with the label "Notifications".
                CellItem cell = new CellItem();
                cell.setType(message.getType());
                cell.setValue(message.getValue());
                cell.setName(message.getTitle());
                AccountNavigator.open(NotificationsActivity.this, NotificationsActivity.this, cell, "Notifications");
            }
        });

        StoreApi.fetchNotifications(new Callback<List>() {
            @Override
            public void onSuccess(List data) {
                // The raw List is kept as messages as it arrives. An empty list still gets an
                // adapter, and the empty view is shown.
                messages = data;
                NotificationAdapter adapter = new NotificationAdapter(NotificationsActivity.this);
                adapter.setItems(messages);
                list.setAdapter(adapter);
                emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String error) {
                // On error no adapter is set, so only the empty view shows.
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }
}
