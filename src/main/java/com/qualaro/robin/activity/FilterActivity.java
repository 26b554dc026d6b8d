/*
 * Builds the filter screen from the static filterGroups. It first parses the incoming filter into
 * group:value keys, then adds a bold title for each group and one check box for each value,
 * ticking the boxes whose keys were passed in. Apply walks the groups and values in the same order
 * to read the boxes back into a filter string, and Clear returns an empty one. Both finish with
 * RESULT_OK. Boxes are matched to values only by position, so the box list and filterGroups must
 * stay in step.
 */
package com.qualaro.robin.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.crafterscorner.R;
import com.qualaro.model.FilterGroup;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.other.FontTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows filterGroups (filled by JsonParser from the last product list) as check boxes and hands
 * the chosen values back in the result's "filter" extra, as StoreApi sends it:
 * "alias:value1|value2;alias2:value" (groups ANDed, values ORed). Extra "filter": the filter in
 * force, whose values start checked. Clear hands back "".
 */
public class FilterActivity extends AppCompatActivity {

    /**
     * Static and shared, so it must be filled before this screen opens and stay unchanged while it
     * is open, or buildFilter reads boxes against the wrong values.
     */
    public static List<FilterGroup> filterGroups = new ArrayList<>();

    List<CheckBox> checkBoxes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        HomeActivity.setupToolbar(this, getString(R.string.title_filter));

        List<String> chosen = new ArrayList<>();
        String current = getIntent().getStringExtra("filter");
        // Example: "color:red|blue;size:M" gives color:red, color:blue and size:M; a null or empty
        // filter gives one empty segment, which has no colon and is skipped.
        for (String group : (current == null ? "" : current).split(";")) {
            int colon = group.indexOf(':');
            if (colon < 0) continue;
            // split takes a regular expression, so the bar is escaped.
            for (String value : group.substring(colon + 1).split("\\|")) {
                chosen.add(group.substring(0, colon) + ":" + value);
            }
        }

        LinearLayout groupsLayout = (LinearLayout) findViewById(R.id.filter_groups_layout);
        for (FilterGroup group : filterGroups) {
            FontTextView title = new FontTextView(this);
            title.setText(group.getTitle());
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(0, ViewUtils.dpToPx(12.0), 0, 0);
            groupsLayout.addView(title);
            for (FilterGroup.FilterValue value : group.getValues()) {
                CheckBox checkBox = new CheckBox(this);
                // A value named Red with count 3 reads "Red (3)"; a count of zero or less adds
                // nothing.
                checkBox.setText(label(value) + (value.getCount() > 0 ? " (" + value.getCount() + ")" : ""));
                checkBox.setChecked(chosen.contains(groupKey(group) + ":" + valueKey(value)));
                groupsLayout.addView(checkBox);
                checkBoxes.add(checkBox);
            }
        }

        findViewById(R.id.apply_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(buildFilter());
            }
        });
        findViewById(R.id.clear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith("");
            }
        });
    }

    // Facet groups (JsonParser) carry their alias as the title and no alias of their own.
    private static String groupKey(FilterGroup group) {
        return group.getAlias() != null ? group.getAlias() : group.getTitle();
    }

    private static String valueKey(FilterGroup.FilterValue value) {
        return value.getAlias() != null ? value.getAlias() : value.getName();
    }

    // A price facet's name is its whole JSON text, {"from": 0, "to": 25, "count": 3}.
    private static String label(FilterGroup.FilterValue value) {
        // A name that starts with "{" but is not valid JSON, or has no "from", is logged and shown
        // as the raw name.
        try {
            if (value.getName().startsWith("{")) {
                JSONObject range = new JSONObject(value.getName());
                // Example: from 0 and to 25 gives the two formatted prices joined by " - "; with
                // no "to", the label is the formatted from price followed by "+".
                return ViewUtils.formatPrice((float) range.getDouble("from"))
                        + (range.has("to") ? " - " + ViewUtils.formatPrice((float) range.getDouble("to")) : "+");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value.getName();
    }

    String buildFilter() {
        StringBuilder filter = new StringBuilder();
        int box = 0;
        for (FilterGroup group : filterGroups) {
            StringBuilder values = new StringBuilder();
            for (FilterGroup.FilterValue value : group.getValues()) {
                // box moves on for every value, ticked or not, so it keeps pace with the order in
                // which onCreate added the boxes.
                if (!checkBoxes.get(box++).isChecked()) continue;
                if (values.length() > 0) values.append('|');
                values.append(valueKey(value));
            }
            // Groups with nothing ticked are left out, so ticking nothing gives an empty string,
            // the same as Clear.
            if (values.length() == 0) continue;
            if (filter.length() > 0) filter.append(';');
            // Example: colour with red and blue ticked and size with M ticked gives
            // "colour:red|blue;size:M".
            filter.append(groupKey(group)).append(':').append(values);
        }
        return filter.toString();
    }

    private void finishWith(String filter) {
        Intent data = new Intent();
        data.putExtra("filter", filter);
        // RESULT_OK is set for both Apply and Clear; the caller tells them apart only by the
        // extra's content.
        setResult(RESULT_OK, data);
        finish();
    }
}
