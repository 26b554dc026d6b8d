/*
 * Builds a header from the app settings config and adds it as this frame's only child, using one
 * of two layouts from the same inflated template. When login is enabled globally and the caller
 * asks for it, the account panel is shown: a background color, a profile picture, the current
 * customer's name or a login prompt, an optional background image, and a click that opens the
 * account screen. Otherwise the plain header is shown: a background image or color, an optional
 * title with its color, size and weight, and an optional header image with a set width. Any
 * exception while reading the config or building views is caught before addView, and the frame
 * then stays empty.
 */
package com.qualaro.widget.header;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.crafterscorner.R;
import com.squareup.picasso.Picasso;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppSettings;
import com.qualaro.model.Customer;
import com.qualaro.model.Settings;
import com.qualaro.utils.AccountNavigator;
import com.qualaro.widget.other.FontTextView;
import com.qualaro.widget.other.ResizableImageView;

import de.hdodenhof.circleimageview.CircleImageView;

public class AddonHeaderView extends FrameLayout {
    /**
     * activity is used only by the account click, while context inflates the template and drives
     * every Picasso load. isLogin matters only when Settings.loginEnabled is also true.
     */
    public AddonHeaderView(final Activity activity, final Context context, final AppSettings app_settings, boolean isLogin) {
        super(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        this.setLayoutParams(params);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {

            // The template is inflated without a parent, so its root layout params are dropped and
            // the MATCH_PARENT/WRAP_CONTENT params set on this frame above decide the size.
            View view = inflater.inflate(R.layout.template_addon_header, null);
            RelativeLayout app_header_layout = (RelativeLayout) view.findViewById(R.id.app_header_layout);
            RelativeLayout my_account_layout = (RelativeLayout) view.findViewById(R.id.my_account_layout);
            ImageView bg_image = (ImageView) view.findViewById(R.id.drawer_bg_image);
            if (Settings.loginEnabled && isLogin) {
                app_header_layout.setVisibility(GONE);
                my_account_layout.setVisibility(VISIBLE);

                // Setting Background color
                if (app_settings.getConfig().has("loginBgColor"))
                    my_account_layout.setBackgroundColor(Color.parseColor(app_settings.getConfig().getString("loginBgColor")));
                else
                    my_account_layout.setBackgroundColor(Color.parseColor(AppConfig.themeColor));
                FontTextView acc_title = (FontTextView) view.findViewById(R.id.acc_title_textview);
                FontTextView acc_subtitle = (FontTextView) view.findViewById(R.id.acc_subtitle_textview);
                CircleImageView acc_icon = (CircleImageView) view.findViewById(R.id.acc_profile_img);

                // Set profile picture
                if (app_settings.getConfig().has("profile_pic_url")) {
                    bg_image.setVisibility(View.VISIBLE);
                    // Placeholder and error both use my_account, so a slow or failed download
                    // still shows the default avatar. fit() waits for acc_icon to be measured, and
                    // centerCrop fills the circle.
                    Picasso.with(context).load(app_settings.getConfig().getString("profile_pic_url"))
                            .placeholder(R.drawable.my_account)
                            .error(R.drawable.my_account)
                            .fit().centerCrop()
                            .into(acc_icon);
                }

                // With no current customer the title becomes the login text and the subtitle is
                // hidden.
                if (Customer.getCurrent() == null) {
                    //Set login button
                    acc_title.setText(getResources().getString(R.string.header_login_text));
                    acc_subtitle.setVisibility(GONE);
                } else {
                    //Set profile title text
                    acc_title.setTypeface(Typeface.DEFAULT_BOLD);
                    acc_title.setText(Customer.getCurrent().fullName);
                    acc_subtitle.setVisibility(VISIBLE);
                    // Only a non-empty imageUrl is loaded. Loading again into acc_icon replaces
                    // the profile_pic_url request made above, so the customer's own picture wins
                    // when both exist.
                    if (Customer.getCurrent().imageUrl.length() > 0)
                        Picasso.with(context).load(Customer.getCurrent().imageUrl)
                                .placeholder(R.drawable.my_account)
                                .error(R.drawable.my_account)
                                .fit().centerCrop()
                                .into(acc_icon);
                }
                //Setting bgImage
                if (app_settings.getConfig().getString("bgImageUrl").length() > 1) {
                    // A bgImageUrl of one character or less counts as absent. When bgScaleTypeFit
                    // is true, the image is resized to bg_image's measured bounds. When it is
                    // false or missing, the image loads at its natural size and the ImageView's
                    // scale type applies.
                    if (app_settings.getConfig().has("bgScaleTypeFit")) {
                        if (app_settings.getConfig().getBoolean("bgScaleTypeFit")) {
                            Picasso.with(context).load(app_settings.getConfig().getString("bgImageUrl")).fit().into(bg_image);
                        } else {
                            Picasso.with(context).load(app_settings.getConfig().getString("bgImageUrl")).into(bg_image);
                        }
                    } else {
                        Picasso.with(context).load(app_settings.getConfig().getString("bgImageUrl")).into(bg_image);
                    }
                }

                // Event listener
                my_account_layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole account panel is the click target, not just the icon or the
                        // title.
                        AccountNavigator.openAccount(activity, context);
                    }
                });

            } else {
                app_header_layout.setVisibility(VISIBLE);
                my_account_layout.setVisibility(GONE);

                ResizableImageView image = (ResizableImageView) view.findViewById(R.id.header_img);
                FontTextView title = (FontTextView) view.findViewById(R.id.header_title);
                LinearLayout img_container = (LinearLayout) view.findViewById(R.id.img_container);

                //Setting bgColor or bgImage
                if (app_settings.getConfig().getString("bgImageUrl").length() > 1) {
                    // An image takes precedence over a color: bgColor is applied only when
                    // bgImageUrl is one character or shorter, so the two never both apply.
                    bg_image.setVisibility(View.VISIBLE);
                    if (app_settings.getConfig().has("bgScaleTypeFit")) {
                        if (app_settings.getConfig().getBoolean("bgScaleTypeFit")) {
                            Picasso.with(context).load(app_settings.getConfig().getString("bgImageUrl")).fit().into(bg_image);
                        } else {
                            Picasso.with(context).load(app_settings.getConfig().getString("bgImageUrl")).into(bg_image);
                        }
                    } else {
                        Picasso.with(context).load(app_settings.getConfig().getString("bgImageUrl")).into(bg_image);
                    }
                } else if (app_settings.getConfig().getString("bgColor").length() > 1) {
                    // parseColor accepts forms such as "#RRGGBB". An unparsable value throws, and
                    // the catch below leaves the frame without a child.
                    app_header_layout.setBackgroundColor(Color.parseColor(app_settings.getConfig().getString("bgColor")));
                }
                //Set title text
                if (app_settings.getConfig().getString("title").length() > 0) {
                    // An empty title hides the view entirely rather than leaving blank space.
                    title.setText(app_settings.getConfig().getString("title"));
                    title.setVisibility(View.VISIBLE);
                } else
                    title.setVisibility(View.GONE);

                //Setting title color
                if (app_settings.getConfig().has("titleColor"))
                    title.setTextColor(Color.parseColor(app_settings.getConfig().getString("titleColor")));

                //Set title font size or font type
                if (app_settings.getConfig().has("fontSize")) {
                    // The one-argument setTextSize takes sp, so fontSize 18 means 18sp. fontType
                    // is read only when fontSize exists, and any value other than "bold" resets to
                    // the default typeface.
                    title.setTextSize(app_settings.getConfig().getInt("fontSize"));
                    if (app_settings.getConfig().getString("fontType").equals("bold")) {
                        title.setTypeface(Typeface.DEFAULT_BOLD);
                    } else {
                        title.setTypeface(Typeface.DEFAULT);
                    }
                }

                //Setting image width
                if (app_settings.getConfig().has("imageWidth")) {
                    // imageWidth is in dp and converted here, so 120 at density 2.0 becomes 240
                    // px. requestLayout makes the new width take effect.
                    int width = app_settings.getConfig().getInt("imageWidth");
                    image.getLayoutParams().width = dpToPx(width);
                    image.requestLayout();
                }

                //Set header image
                if (app_settings.getConfig().getString("imageUrl").length() > 1)
                    Picasso.with(context).load(app_settings.getConfig().getString("imageUrl")).into(image);
            }
            this.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds dp to the nearest pixel using the system-wide density rather than the context's. For
     * example, 15 dp at density 1.5 gives 22.5 + 0.5 = 23.0, which is cast to 23.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
