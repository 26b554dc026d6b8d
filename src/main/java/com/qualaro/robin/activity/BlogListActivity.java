/*
 * Shows a store's blog articles in a list and opens a tapped article's HTML body in HTMLActivity.
 * On creation, fetchArticles picks the article-list URL from the intent extras and the shared
 * Settings, and can also open a single article by handle at the same time. loadBlogArticles
 * fetches the JSON, fills the articles list and binds it to the list view, with a blocking
 * progress dialog shown before the request and hidden in both callbacks. wrapHtml builds every
 * page passed to HTMLActivity, so list taps and handle lookups render with the same styling.
 */
package com.qualaro.robin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.crafterscorner.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.BlogArticle;
import com.qualaro.model.Settings;
import com.qualaro.robin.adapter.BlogAdapter;
import com.qualaro.robin.parser.Callback;
import com.qualaro.robin.parser.StoreApi;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.other.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogListActivity extends AppCompatActivity {

    /**
     * Item positions in this view index straight into articles, because the adapter is built from
     * that same list.
     */
    ListView listView;
    /**
     * Filled only by loadBlogArticles, in the order the server returns the articles.
     */
    List<BlogArticle> articles;
    /**
     * Kept as a field so hideProgress can dismiss the dialog that showProgress created.
     */
    AlertDialog progressDialog;
    /**
     * Overwritten for each parsed article, so after a load it holds the blog_id of the last
     * article.
     */
    String blogId;
    String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_list);

        listView = (ListView) findViewById(R.id.blog_listview);

        // Created before fetchArticles so the success callback always has a list to add to.
        articles = new ArrayList<>();

        fetchArticles();

        ViewUtils.setTitle(this, getResources().getString(R.string.title_blog_activity));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // An article with an empty body opens nothing; only articles with content start
                // HTMLActivity.
                if(articles.get(position).getBody().isEmpty()){
                    listView.setClickable(false);
                }else {
                    Intent i = new Intent(BlogListActivity.this, HTMLActivity.class);
                    i.putExtra("html", wrapHtml(articles.get(position).getBody()));
                    i.putExtra("title", articles.get(position).getTitle());
                    startActivity(i);
                }
            }
        });

        ViewUtils.setTitle(this, getResources().getString(R.string.title_blog_activity));
    }

    /**
     * Wraps an article body in a full HTML document with a viewport meta tag and the shared CSS.
     * The body itself is not changed, apart from the URL rewrites at the end. Settings.customCss
     * must be non-null, because its length is read first.
     */
    private String wrapHtml(String body){

        // The default stylesheet is written into the shared Settings only when nothing is set yet,
        // so any CSS set elsewhere wins and later calls reuse it.
        if(Settings.customCss.length() == 0){
            Settings.customCss = "<style>div,img,iframe,ul,li,p,body,table{max-width:100% !important; font-size:15px;} div{margin-bottom: 20px; padding-left: 20px; padding-right: 20px;}p{margin-bottom:20px; padding:0px;}" +
                    "div > div{margin-bottom: 20px; padding-left: 0px; padding-right: 0px;}div > div > div{margin-bottom: 20px; padding-left: 0px; padding-right: 0px;}" +
                    "div > div > div > div{margin-bottom: 20px; padding-left: 0px; padding-right: 0px;}</style>";
        }

        body = "<!doctype html>" + "<html><head>"
                + "<meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />"
                + Settings.customCss + "</head><body>"
                + body + "</body></html>";
        body = body.replaceAll("\"//cdn.shopify", "\"https://cdn.shopify");
        body = body.replaceAll("src=\"//", "src=\"https://");

        return body;
    }

    /**
     * Chooses which list to load. By default it uses Settings.blogId. A non-empty "blog_handle"
     * extra replaces that URL. A non-empty "article_handle" extra also opens that one article, but
     * the default list still loads behind it.
     */
    private void fetchArticles(){

        // Stays empty if building the URL throws, and the finally block then skips loading.
        String urlToLoadArticles = "";

        try{

            urlToLoadArticles = AppConfig.baseUrl +"/fetch_shopify_article?appid=" + AppConfig.appId +"&blogId="+ Settings.blogId;

            Intent i = getIntent();

            if(i != null){

                // An absent extra counts as empty.
                if(!TextUtils.isEmpty(i.getStringExtra("article_handle"))){

                    openArticleByHandle(AppConfig.baseUrl +"/fetch_shopify_article?appid=" + AppConfig.appId +"&handle="+ i.getStringExtra("article_handle"));
                }
                else if(!TextUtils.isEmpty(i.getStringExtra("blog_handle"))){

                    urlToLoadArticles = AppConfig.baseUrl +"/fetch_shopify_article?appid=" + AppConfig.appId +"&blog_handle="+ i.getStringExtra("blog_handle");

                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{

            // The finally block runs even after a caught exception, so the list loads whenever a
            // URL was built.
            if(urlToLoadArticles.length() > 0){
                loadBlogArticles(urlToLoadArticles);
            }
        }

    }

    /**
     * Fetches the articles matching a handle and, if at least one is parsed, opens only the first
     * in HTMLActivity. Nothing is added to the on-screen list. A failed request, or JSON with no
     * articles, does nothing visible.
     */
    private void openArticleByHandle(String url){

        StoreApi.fetchJson(url, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                try {

                    List<BlogArticle> blogArticles = new ArrayList<>();
                    JSONArray jArr = result.getJSONArray("articles");

                    for(int i=0;i< jArr.length();i++){

                        String articleId = jArr.getJSONObject(i).getString("id");
                        String articleTitle = jArr.getJSONObject(i).getString("title");
                        String createdDate = jArr.getJSONObject(i).getString("created_at");
                        String body = jArr.getJSONObject(i).getString("body_html");
                        String author = jArr.getJSONObject(i).getString("author");

                        // The image-based constructor is used only when an "image" object is
                        // present; it needs its src, width and height.
                        if(jArr.getJSONObject(i).has("image")){
                            JSONObject jImage = jArr.getJSONObject(i).getJSONObject("image");
                            imageUrl = jImage.getString("src");
                            int width = jImage.getInt("width");
                            int height = jImage.getInt("height");
                            blogArticles.add(new BlogArticle(articleId, articleTitle, createdDate, body, blogId, author, imageUrl, width, height));
                        }else {
                            if(!jArr.getJSONObject(i).has("image")) {
                                blogArticles.add(new BlogArticle(articleId, articleTitle, createdDate, body, blogId, author));
                            }
                        }
                    }

                    // With an empty result, nothing is opened and the user stays on the list.
                    if(blogArticles.size() > 0){
                        Intent i = new Intent(BlogListActivity.this, HTMLActivity.class);
                        i.putExtra("html", wrapHtml(blogArticles.get(0).getBody()));
                        i.putExtra("title", blogArticles.get(0).getTitle());
                        startActivity(i);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {

            }
        });

    }

    /**
     * Fetches the article list, appends each parsed article to articles, and then binds a new
     * BlogAdapter. Each article needs id, title, created_at, body_html, author and blog_id. A
     * missing key throws JSONException, which skips the adapter binding and is sent to onError so
     * the user sees the error dialog.
     */
    private void loadBlogArticles(String url){

        // The dialog cannot be cancelled, so each callback below must hide it.
        showProgress();

        StoreApi.fetchJson(url, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                // Hidden before parsing so that a parse failure does not leave the dialog on
                // screen.
                hideProgress();

                try {

                    JSONArray jArr = result.getJSONArray("articles");

                    for(int i=0;i< jArr.length();i++){

                        String articleId = jArr.getJSONObject(i).getString("id");
                        String articleTitle = jArr.getJSONObject(i).getString("title");
                        String createdDate = jArr.getJSONObject(i).getString("created_at");
                        String body = jArr.getJSONObject(i).getString("body_html");
                        String author = jArr.getJSONObject(i).getString("author");
                        blogId = jArr.getJSONObject(i).getString("blog_id");

                        if(jArr.getJSONObject(i).has("image")){
                            JSONObject jImage = jArr.getJSONObject(i).getJSONObject("image");
                            imageUrl = jImage.getString("src");
                            int width = jImage.getInt("width");
                            int height = jImage.getInt("height");
                            articles.add(new BlogArticle(articleId, articleTitle, createdDate, body, blogId, author, imageUrl, width, height));
                        }else {
                            if(!jArr.getJSONObject(i).has("image")) {
                                articles.add(new BlogArticle(articleId, articleTitle, createdDate, body, blogId, author));
                            }
                        }
                    }

                    // The adapter is bound once, after the whole array is parsed, so a failure
                    // partway leaves the list unbound.
                    BlogAdapter adapter = new BlogAdapter(BlogListActivity.this, articles);
                    listView.setAdapter(adapter);
                    adapter.setBlogs(articles);

                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(e.getMessage());
                } catch (Exception e) {
                    // Other exceptions are only logged: the progress dialog is already gone and no
                    // error dialog appears.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {

                hideProgress();

                // Confirming the message closes this activity, because no list could be shown.
                MessageDialog md = new MessageDialog();
                md.showMessage(BlogListActivity.this, getResources().getString(R.string.title_message_text),
                        getResources().getString(R.string.blog_error_message));

                md.setListener(new MessageDialog.DialogListener() {
                    @Override
                    public void onConfirm() {

                        finish();
                    }

                    @Override
                    public void onCancel() {
                        // no use
                    }
                });
            }
        });

    }

    private void hideProgress() {

        // The null check covers the case where showProgress threw before the dialog was created.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    /**
     * Inflates the progress layout into a dialog that cannot be cancelled, shows it and stores it
     * in progressDialog. Any failure is only logged, so loading goes on without a dialog.
     */
    private void showProgress() {

        try {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.template_progress_popup, null, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setView(v);
            builder.setCancelable(false);
            progressDialog = builder.create();
            progressDialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

}
