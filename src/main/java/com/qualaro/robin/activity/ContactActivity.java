/*
 * Builds a contact screen from the "contact-page" object in AppConfig.defaultPages. onCreate reads
 * the support mail, phone number, page title, mail subject and map link into fields, shows or
 * hides each contact row depending on whether its text is present, and loads the background and
 * logo with Picasso. It then turns every "dynamiclists" entry into a ContactSection and renders
 * the first two with populateSection. The click listeners and setupToolbar read the same fields
 * later, so they see whatever was parsed before any JSON error stopped onCreate. Row taps are
 * routed by item type to BrowserActivity or to the intent helpers sendMail, dialPhone, sendSms and
 * openLink.
 */
package com.qualaro.robin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crafterscorner.R;
import com.squareup.picasso.Picasso;
import com.qualaro.model.AppConfig;
import com.qualaro.model.CellItem;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.other.FontTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends AppCompatActivity {

    FontTextView storeAddressTextView, phoneTextView, extraPhoneTextView, emailTextView,
            quirkyTitleTextView, appNameTextView, quirkyDescriptionTextView,
            dynamicSectionTitle, contactSectionTitle;
    /**
     * Each field starts as an empty string, so the listeners and setupToolbar still get a non-null
     * value if a lookup throws first. For example, if "mapsurl" is missing, getString throws,
     * mapsUrl stays "" and a tap on the map row does nothing.
     */
    String supportMail="", phoneNumber="", extraPhoneNumber="", mapsUrl = "", mailSubject ="", pageTitle ="";
    LinearLayout contactLayout, dynamicLayout, extraCallLayout;
    CircleImageView storeLogo;
    ImageView bgImageView;
    /**
     * This is set only when the page has a "darkText" key. When true, onCreate and setupToolbar
     * switch the text to R.color.primary_text_color and the icons to their dark versions;
     * otherwise the toolbar uses white text and the light back icon.
     */
    Boolean darkText = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        quirkyDescriptionTextView = findViewById(R.id.quirky_description_textview);
        quirkyTitleTextView = findViewById(R.id.quirky_description_title);
        appNameTextView = findViewById(R.id.app_name_textview);
        storeAddressTextView = findViewById(R.id.store_address);
        phoneTextView = findViewById(R.id.phone_number);
        extraPhoneTextView = findViewById(R.id.extra_phone_number);
        emailTextView = findViewById(R.id.email_id);
        dynamicSectionTitle = findViewById(R.id.dynamic_layout_textview);
        contactSectionTitle = findViewById(R.id.contact_layout_textview);
        bgImageView = findViewById(R.id.bg_imageview);
        storeLogo =findViewById(R.id.store_logo);
        contactLayout = findViewById(R.id.contact_layout);
        dynamicLayout = findViewById(R.id.dynamic_layout);
        extraCallLayout = findViewById(R.id.extra_call_layout);
        LinearLayout mailLayout = findViewById(R.id.mail_layout);
        LinearLayout callLayout = findViewById(R.id.call_layout);
        LinearLayout mapLayout = findViewById(R.id.map_layout);

        try {
            // If "contact-page" or any required key below is missing, a JSONException jumps to the
            // outer catch. The remaining rows keep the visibility set in the layout, and the
            // toolbar and listeners are still installed after the try.
            JSONObject contactPage = AppConfig.defaultPages.getJSONObject("contact-page");


            //mail text, call button and map opening
            supportMail = contactPage.getString("supportmail");
            phoneNumber = contactPage.getString("phonenumber");
            pageTitle = contactPage.getString("pagetitle");
            mailSubject = contactPage.getString("mailsubject");
            mapsUrl = contactPage.getString("mapsurl");
            // "darkText" is optional and guarded by has(), unlike the keys above, which getString
            // requires.
            if(contactPage.has("darkText")){
                darkText = contactPage.getBoolean("darkText");
            }

            if(darkText){
                appNameTextView.setTextColor(getResources().getColor(R.color.primary_text_color));
                emailTextView.setTextColor(getResources().getColor(R.color.primary_text_color));
                phoneTextView.setTextColor(getResources().getColor(R.color.primary_text_color));
                storeAddressTextView.setTextColor(getResources().getColor(R.color.primary_text_color));
                extraPhoneTextView.setTextColor(getResources().getColor(R.color.primary_text_color));
                ImageView phoneImageView = findViewById(R.id.phone_imageview);
                phoneImageView.setImageDrawable(getDrawable(R.drawable.ic_phone_dark));
                ImageView locationImageView = findViewById(R.id.location_imageview);
                locationImageView.setImageDrawable(getDrawable(R.drawable.ic_location_dark));
                ImageView mailImageview = findViewById(R.id.mail_imageview);
                mailImageview.setImageDrawable(getDrawable(R.drawable.ic_mail_dark));
            }

            emailTextView.setText(supportMail);
            // The address row is shown only for text longer than one character, so "" or a single
            // character hides the map row. The map tap still uses mapsUrl, not the address.
            if (contactPage.getString("address").length()>1){
                storeAddressTextView.setText(contactPage.getString("address"));
                mapLayout.setVisibility(View.VISIBLE);
            }
            else{
                mapLayout.setVisibility(View.GONE);
            }
            // This uses the same more-than-one-character rule as the address, so a one-character
            // number hides the call row.
            if(phoneNumber.length()>1){
                phoneTextView.setText(phoneNumber);
                callLayout.setVisibility(View.VISIBLE);
            }else {
                callLayout.setVisibility(View.GONE);
            }
            // If the key is absent, the extra call row keeps its layout-defined visibility and
            // extraPhoneNumber stays "". A tap on that row would then dial an empty "tel:" number.
            if (contactPage.has("extra_phonenumber")) {
                extraPhoneNumber = contactPage.getString("extra_phonenumber");
                if (extraPhoneNumber.length() > 1) {
                    extraPhoneTextView.setText(extraPhoneNumber);
                    extraCallLayout.setVisibility(View.VISIBLE);
                } else {
                    extraCallLayout.setVisibility(View.GONE);
                }
            }
            // Unlike the address and phone checks, this uses > 0, so a one-character app name is
            // still shown.
            if(contactPage.getString("appname").length()>0) {
                appNameTextView.setText(contactPage.getString("appname"));
                appNameTextView.setVisibility(View.VISIBLE);
            }
            else{
                appNameTextView.setVisibility(View.GONE);
            }
            //quirks description and title
            if(contactPage.getString("quirkytitle").length()>0) {
                // The title alone decides visibility: when it is non-empty, the description is set
                // even if it is empty, and when it is empty, both views are hidden.
                quirkyTitleTextView.setText(contactPage.getString("quirkytitle"));
                quirkyDescriptionTextView.setText(contactPage.getString("quirkydescription"));
            }
            else{
                quirkyTitleTextView.setVisibility(View.GONE);
                quirkyDescriptionTextView.setVisibility(View.GONE);
            }
            // storeLogoImage and backgroundImage
            try {
                // This inner try keeps a missing image URL from aborting the method, so the
                // dynamic lists below are still built.
                Boolean hideBgImage = false;
                String bgColor = "";
                // bgColor is read only when "hideBgImage" is present, and optString returns "" if
                // "bgColor" is absent. In that case a true hideBgImage leaves bgImageView
                // untouched. An unparseable colour makes Color.parseColor throw
                // IllegalArgumentException, which the inner catch does not handle. It reaches the
                // outer catch, and the dynamic lists are then not built.
                if(contactPage.has("hideBgImage")){
                    hideBgImage = contactPage.getBoolean("hideBgImage");
                    bgColor = contactPage.optString("bgColor");
                }
                if(hideBgImage){
                    if(bgColor.length()>0){
                        bgImageView.setBackgroundColor(Color.parseColor(bgColor));
                    }
                }else{
                    // Picasso loads the image asynchronously, so the view fills in after onCreate
                    // returns.
                    Picasso.with(this).load(contactPage.getString("bgimageurl")).into(bgImageView);

                }
                // The logo loads whether or not the background is hidden. A missing "imageurl"
                // throws here after the background request has already been issued.
                Picasso.with(this).load(contactPage.getString("imageurl")).into(storeLogo);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // dynamic view
            for(int i =0;i <contactPage.getJSONArray("dynamiclists").length();i++) {
                //loop through all dynamic items
                JSONObject item = contactPage.getJSONArray("dynamiclists").getJSONObject(i);
                // Each entry needs "title", "textsize" and "data". A missing one throws, which
                // stops parsing of this section and every later one.
                ContactSection section = new ContactSection();
                section.title = item.getString("title");
                section.textSize = item.getInt("textsize");
                section.items = new ArrayList<>();
                for (int j = 0; j < item.getJSONArray("data").length(); j++) {

                    //loop through all data items
                    JSONObject dataItem = item.getJSONArray("data").getJSONObject(j);
                    CellItem c = new CellItem();
                    c.setName(dataItem.getString("name"));
                    c.setType(dataItem.getString("type"));
                    c.setValue(dataItem.getString("value"));

                    // Both "imageUrl" and "imageurl" are accepted, with the camel-case key taking
                    // priority. If neither is present, getString throws and all remaining sections
                    // are dropped.
                    if (dataItem.has("imageUrl")) {
                        c.setImageUrl(dataItem.getString("imageUrl"));
                    }else {

                        c.setImageUrl(dataItem.getString("imageurl"));
                    }
                    section.items.add(c);
                }
                // only the first two sections have a place on the screen
                if (i < 2) {
                    // Every section is parsed, but only indexes 0 and 1 are handed on; the index
                    // picks the container in populateSection.
                    populateSection(section, i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        // These run after the try, so the toolbar and tap handlers work even when parsing failed.
        // The lambdas read the fields at tap time.
        setupToolbar();
        // This listener is attached even when the extra call row is hidden.
        extraCallLayout.setOnClickListener(v -> dialPhone(extraPhoneNumber));
        callLayout.setOnClickListener(v -> dialPhone(phoneNumber));
        mailLayout.setOnClickListener(v -> sendMail(supportMail, mailSubject));
        mapLayout.setOnClickListener(v -> {
            // This repeats the more-than-one-character rule, so a map row can be visible yet do
            // nothing when the address is set but mapsUrl is not.
            if(mapsUrl.length()>1)
                openLink(mapsUrl);
        });
    }

    /**
     * For each item, this inflates template_contact_list with no parent and sets the image and
     * text size (in sp). It then appends the row to contactLayout for index 0 or dynamicLayout for
     * index 1; rows for any other index are built but added nowhere. The section title is
     * rewritten once per item, so an empty item list leaves the title unchanged.
     */
    private void populateSection(ContactSection section, int index) {
        try {
            for (CellItem cItem : section.items) {
                View singleItem = View.inflate(this, R.layout.template_contact_list, null);

                FontTextView itemTextView = singleItem.findViewById(R.id.item_textview);
                ImageView itemImageView = singleItem.findViewById(R.id.item_imageview);
                LinearLayout dividerLayout = singleItem.findViewById(R.id.divider_layout);
                LinearLayout singleLayout = singleItem.findViewById(R.id.contact_item_layout);

                // An empty image URL hides the icon rather than leaving an empty placeholder.
                if (cItem.getImageUrl().length() > 0) {
                    Picasso.with(this).load(cItem.getImageUrl()).into(itemImageView);
                    itemImageView.setVisibility(View.VISIBLE);
                } else {
                    itemImageView.setVisibility(View.GONE);
                }
                itemTextView.setText(cItem.getName());
                itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, section.textSize);
                // This is a reference comparison with the last element, so only the final row
                // loses its divider. For example, with three items, rows one and two keep their
                // dividers and row three does not.
                if (cItem == section.items.get(section.items.size() - 1)) {
                    dividerLayout.setVisibility(View.GONE);
                }
                if (index == 0) {
                    contactSectionTitle.setText(section.title);
                    contactLayout.addView(singleItem);
                }
                else if (index == 1) {
                    dynamicSectionTitle.setText(section.title);
                    dynamicLayout.addView(singleItem);
                }
                // Types are matched case-sensitively. "url" opens the in-app BrowserActivity
                // titled with the item name, "eUrl" hands the link to an external app, and any
                // unknown type ignores the tap.
                singleLayout.setOnClickListener(v -> {
                    try {
                        if (cItem.getType().equals("url")) {
                            Intent browserIntent = new Intent(ContactActivity.this, BrowserActivity.class);
                            browserIntent.putExtra("screenName", cItem.getName());
                            browserIntent.putExtra("url", cItem.getValue());
                            startActivity(browserIntent);
                        } else if (cItem.getType().equals("eUrl")) {
                            openLink(cItem.getValue());
                        } else if (cItem.getType().equals("mail")) {
                            // an item without its own value uses the page's address or number
                            sendMail(cItem.getValue().length() > 0 ? cItem.getValue() : supportMail, mailSubject);
                        } else if (cItem.getType().equals("phone")) {
                            dialPhone(cItem.getValue().length() > 0 ? cItem.getValue() : phoneNumber);
                        } else if (cItem.getType().equals("sms")) {
                            sendSms(cItem.getValue().length() > 0 ? cItem.getValue() : phoneNumber);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The parameters shadow the fields of the same name. The recipient goes in an array as
     * EXTRA_EMAIL expects, the body is empty, and a chooser lets the user pick the mail app.
     */
    private void sendMail(String supportMail, String mailSubject) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{supportMail});
        email.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
        email.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(email, "Send mail..."));
    }

    /**
     * ACTION_SENDTO with an "sms:" URI opens a messaging app addressed to the number.
     */
    private void sendSms(String phoneNumber) {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setData(Uri.parse("sms:" + phoneNumber));
        startActivity(smsIntent);
    }

    /**
     * ACTION_VIEW with a "tel:" URI opens the dialer with the number filled in rather than placing
     * the call.
     */
    private void dialPhone(String phone_number) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("tel:" + phone_number));

        startActivity(i);
    }

    /**
     * Uri.parse does not validate its input. If no app can handle the URI, startActivity throws
     * ActivityNotFoundException, which only the populateSection listener catches.
     */
    private void openLink(String location) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(location));
        startActivity(browserIntent);
    }

    /**
     * This holds one "dynamiclists" entry between parsing and rendering; textSize is applied in sp
     * units.
     */
    class ContactSection {
        String title;
        Integer textSize;
        List<CellItem> items;
    }
    /**
     * An empty pageTitle keeps the title text from the layout. The built-in action bar title is
     * hidden because text_view_toolbar_title shows it, and the icon and text colour follow
     * darkText.
     */
    private void setupToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = findViewById(R.id.text_view_toolbar_title);
        try {
            setSupportActionBar(toolbar);
            if(pageTitle.length()>0)
                title.setText(pageTitle);

            if(darkText){
                title.setTextColor(getResources().getColor(R.color.primary_text_color));
                toolbar.setNavigationIcon(R.mipmap.ic_back_button_dark);

            }
            else {
                title.setTextColor(Color.WHITE);
                toolbar.setNavigationIcon(R.mipmap.ic_action_back_light);
            }
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The toolbar arrow behaves exactly like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The status bar is black whatever the darkText setting.
        ViewUtils.setStatusBarColor(this,getResources().getColor(R.color.black));

    }
}
