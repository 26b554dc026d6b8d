package com.qualaro.robin.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.crafterscorner.R;
import com.qualaro.model.Page;
import com.qualaro.robin.home.HomeFragment;
import com.qualaro.robin.parser.JsonParser;

/**
 * Shows the page of the "page_handle" extra in a HomeFragment, titled by the "title" extra or
 * the page's own title.
 */
public class DynamicActivity extends AppCompatActivity {
    Page page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        // The page is parsed before the toolbar is set up, because the title may come from it. A
        // missing page_handle reaches parsePage as null.
        page = JsonParser.parsePage(getIntent().getStringExtra("page_handle"));
        String title = getIntent().getStringExtra("title");
        HomeActivity.setupToolbar(this, title != null && title.length() > 0 ? title : page.getTitle());
        HomeActivity.place(this, R.id.container, new HomeFragment());
    }

    /**
     * Null until onCreate has run.
     */
    public Page getPage() {
        return page;
    }
}
