/*
 * Chooses which categories a CrumbFragment lists from the static currentCategory. With none set,
 * it shows the root categories from Settings under a fixed title. Otherwise it shows the chosen
 * category's children under that category's name.
 */
package com.qualaro.robin.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.crafterscorner.R;
import com.qualaro.model.Category;
import com.qualaro.model.Settings;
import com.qualaro.robin.home.CrumbFragment;

/**
 * Lists the children of currentCategory (all root categories when it is null) in a CrumbFragment.
 */
public class CrumbActivity extends AppCompatActivity {
    /**
     * Static and not cleared in this class, so it is set before this screen starts and keeps its
     * value for later starts.
     */
    public static Category currentCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        CrumbFragment crumbFragment = CrumbFragment.newInstance(2);
        if (currentCategory == null) {
            HomeActivity.setupToolbar(this, getString(R.string.title_activity_crumbview));
            crumbFragment.categories = Settings.getCategories();
        } else {
            HomeActivity.setupToolbar(this, currentCategory.getName());
            crumbFragment.categories = currentCategory.getChildren();
        }
        HomeActivity.place(this, R.id.container, crumbFragment);
    }
}
