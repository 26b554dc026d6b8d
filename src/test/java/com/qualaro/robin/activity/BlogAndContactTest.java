/*
 * Opens the blog list, article pages and contact page with the intents their cells send, and
 * checks what they show and which screens they start. Each test runs after the crafterscorner
 * store is loaded. openBlog always sets both blog_handle and article_handle, leaving one of them
 * empty. assertArticle checks the HTMLActivity intent an article opens. The contact test appends a
 * Reach us list to the default contact page before starting the screen, so that list's sms and url
 * rows can be tapped.
 */
package com.qualaro.robin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.crafterscorner.R;
import com.qualaro.AppTest;
import com.qualaro.model.AppConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The blog list and its articles, and the contact page, as their cells open them. */
public class BlogAndContactTest extends AppTest {

    @Before
    public void loadCraftersCorner() {
        loadStore("crafterscorner");
    }

    /** BlogListActivity as a "blog" (handle) or "article" (handle) cell opens it. */
    private BlogListActivity openBlog(String blog, String article) {
        return start(BlogListActivity.class, new Intent(app, BlogListActivity.class)
                .putExtra("blog_handle", blog).putExtra("article_handle", article));
    }

    private static void assertArticle(Intent intent, String title, String body) {
        // An article opens as HTMLActivity with its title. The html extra must start with the
        // doctype and hold the article body unchanged between the body tags.
        assertEquals(HTMLActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
        String html = intent.getStringExtra("html");
        assertTrue(html, html.startsWith("<!doctype html>") && html.contains("<body>" + body + "</body>"));
    }

    @Test
    public void blogListsItsArticlesAndOpensOne() {
        BlogListActivity blog = openBlog("news", "");
        ListView list = (ListView) blog.findViewById(R.id.blog_listview);
        // The wait covers both laid-out rows, not just the adapter, because the children are then
        // read by index. The news blog holds two articles.
        waitFor("the articles", () -> list.getAdapter() != null && list.getChildCount() == 2);
        assertTrue(textView(list.getChildAt(0), "Your first scarf") != null);      // newest first
        assertTrue(textView(list.getChildAt(1), "Choosing the right yarn") != null);
        // Tapping the row's title must start the article, and the intent started by that tap is
        // returned.
        Intent article = startedBy(() -> tap(textView(list, "Your first scarf")));
        assertArticle(article, "Your first scarf", "<p>Cast on 30 stitches and knit every row until the scarf is as long as you like.</p>");
        // Starting the page from that intent checks that the body reaches the WebView through
        // loadDataWithBaseURL.
        HTMLActivity page = start(HTMLActivity.class, article);
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("Cast on 30"));
    }

    @Test
    public void articleHandleAndUnknownBlog() {
        // an article cell opens that article; the store's own blog (blog_id b1) is listed behind it
        BlogListActivity blog = openBlog("", "bear-pattern");
        ListView list = (ListView) blog.findViewById(R.id.blog_listview);
        // Both conditions are awaited together: blog b1's list with its two rows, and the article
        // screen already started from the handle.
        waitFor("the article and the list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2
                && shadowOf(app).peekNextStartedActivity() != null);
        assertArticle(nextStarted(), "Amigurumi bear pattern", "<p>Round 1: 6 sc in a magic ring. Round 2: inc in each st (12).</p>");

        // a blog handle with no article extra: that blog's articles
        blog = start(BlogListActivity.class, new Intent(app, BlogListActivity.class).putExtra("blog_handle", "patterns"));
        // Unlike openBlog, this intent has no article extra at all, and the patterns blog lists
        // one article.
        ListView patterns = (ListView) blog.findViewById(R.id.blog_listview);
        waitFor("the blog's articles", () -> patterns.getAdapter() != null);
        assertEquals(1, patterns.getAdapter().getCount());

        // a blog the store does not have: a message, and the list closes when it is confirmed
        BlogListActivity missing = openBlog("knitting-news", "");
        // Waits until a showing dialog carries blog_error_message. Confirming it must finish the
        // list screen at once, with no further wait.
        waitFor("the error message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && app.getString(R.string.blog_error_message).equals(
                        String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(missing.isFinishing());
    }

    @Test
    public void contactPageShowsTheStoreAndOpensCallMailAndMap() throws Exception {
        // The added list has an sms row with an empty value and a url row. The single quotes are
        // accepted by org.json's lenient parser.
        AppConfig.defaultPages.getJSONObject("contact-page").getJSONArray("dynamiclists").put(new JSONObject("{'title': 'Reach us',"
                + " 'textsize': 14, 'data': [{'name': 'Text us', 'type': 'sms', 'value': '', 'imageurl': ''},"
                + " {'name': 'Our blog', 'type': 'url', 'value': 'https://crafterscorner.example/blogs/news', 'imageUrl': ''}]}"));
        ContactActivity contact = start(ContactActivity.class, new Intent(app, ContactActivity.class));
        View root = contact.getWindow().getDecorView();
        // Every listed text must be found somewhere under the decor view, including the added
        // Reach us title.
        for (String shown : new String[]{"Contact us", "Crafters Corner", "We reply within a day",
                "Write to us or call us, Monday to Saturday.", "12 Market Street, Springfield", "+1 555 0100",
                "help@crafterscorner.example", "Help", "Shipping", "Returns", "Reach us"}) {
            assertTrue(shown, textView(root, shown) != null);
        }
        // The extra call row stays hidden for this store.
        assertEquals(View.GONE, contact.findViewById(R.id.extra_call_layout).getVisibility());
        View reach = contact.findViewById(R.id.dynamic_layout);                      // the second list's rows
        // The sms row's value is empty, yet its uri carries the store's phone, +1 555 0100.
        assertEquals(Uri.parse("sms:+1 555 0100"), startedBy(() -> tap(textView(reach, "Text us"))).getData());
        Intent blog = startedBy(() -> tap(textView(reach, "Our blog")));
        assertEquals(BrowserActivity.class.getName(), blog.getComponent().getClassName());
        assertEquals("https://crafterscorner.example/blogs/news", blog.getStringExtra("url"));

        // The call row starts ACTION_VIEW on a tel uri with the store's phone, and the map row
        // starts ACTION_VIEW on a geo query for the store's name.
        Intent call = startedBy(() -> tap(contact.findViewById(R.id.call_layout)));
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals(Uri.parse("tel:+1 555 0100"), call.getData());
        // Mail goes through a chooser, so the ACTION_SEND intent is read from its EXTRA_INTENT,
        // with the store's email as a one-item array and a fixed subject.
        Intent chooser = startedBy(() -> tap(contact.findViewById(R.id.mail_layout)));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"help@crafterscorner.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Question about my order", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent map = startedBy(() -> tap(contact.findViewById(R.id.map_layout)));
        assertEquals(Uri.parse("geo:0,0?q=Crafters Corner"), map.getData());
        assertEquals(Intent.ACTION_VIEW, map.getAction());
    }
}
