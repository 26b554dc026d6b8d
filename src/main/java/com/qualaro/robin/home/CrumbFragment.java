/*
 * Shows the category list as a grid of plain text cells, one per category name, with the column
 * count taken from the fragment arguments. The caller fills the public categories list before the
 * view is built, and a tap looks up that same list by position. A category with children is handed
 * to CrumbActivity through its static currentCategory before that activity starts. A leaf is
 * turned into a CellItem and passed to AccountNavigator.open, which picks the screen by the
 * category's type.
 */
package com.qualaro.robin.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.qualaro.model.Category;
import com.qualaro.model.CellItem;
import com.qualaro.robin.activity.CrumbActivity;
import com.qualaro.utils.AccountNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of categories in the given number of columns. A category with children opens them in a
 * CrumbActivity; any other opens its cell.
 */
public class CrumbFragment extends Fragment {
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Must be filled before onCreateView runs. A list changed later is not shown in the grid, but
     * taps still index into it.
     */
    public List<Category> categories = new ArrayList<>();

    public static CrumbFragment newInstance(int columnCount) {
        CrumbFragment fragment = new CrumbFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        List<String> names = new ArrayList<>();
        for (Category category : categories) {
            names.add(category.getName());
        }
        GridView grid = new GridView(activity);
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        grid.setBackgroundColor(Color.WHITE);
        // Without the column-count argument the grid falls back to one column.
        grid.setNumColumns(getArguments().getInt(ARG_COLUMN_COUNT, 1));
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Category category = categories.get(position);
                if (category.getChildren().size() > 0) {
                    // Set before startActivity so that the new CrumbActivity finds the category
                    // already in place.
                    CrumbActivity.currentCategory = category;
                    activity.startActivity(new Intent(activity, CrumbActivity.class));
                } else {
                    CellItem cell = new CellItem();
                    cell.setName(category.getName());
                    cell.setType(category.getType());
                    cell.setValue(category.getValue());
                    AccountNavigator.open(activity, activity, cell, "Category Menu");
                }
            }
        });
        return grid;
    }
}
