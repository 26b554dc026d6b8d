package com.qualaro.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.res.Resources;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.Window;

import com.qualaro.model.AppConfig;
import com.qualaro.model.Settings;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Static helpers for screens: network state, prices, placeholders, sizes, titles and the store's
 * theme colours.
 */
public class ViewUtils {

    private static Context appContext;

    private static Context context() {
        // Before initialize or applyConfig has run, this falls back to the application instance.
        return appContext != null ? appContext : MyApplication.getInstance();
    }

    /** Keeps the application context and colours the status bar of the first screen. */
    public static void initialize(Activity activity) {
        appContext = activity.getApplicationContext();
        try {
            // parseColor throws on a null or malformed colour, and then the status bar keeps its
            // colour.
            setStatusBarColor(activity, Color.parseColor(AppConfig.primaryColorDark));
        } catch (Exception e) {
            Log.e("ViewUtils", "No status bar colour: " + e);
        }
    }

    /**
     * Runs once the store config is parsed: the theme fields screens read take the store's
     * colours (theme and buttons from the primary colour, highlights from the accent colour, the
     * cart badge from the badge colours when given).
     */
    public static void applyConfig(Context context) {
        appContext = context.getApplicationContext();
        // A null primary or accent colour, or an empty badge colour, leaves the current theme
        // value in place.
        if (AppConfig.primaryColor != null) {
            AppConfig.themeColor = AppConfig.primaryColor;
            AppConfig.buttonColor = AppConfig.primaryColor;
        }
        if (AppConfig.accentColor != null) {
            AppConfig.highlightColor = AppConfig.accentColor;
        }
        if (AppConfig.badgeColor != null && AppConfig.badgeColor.length() > 0) {
            AppConfig.cartBadgeColor = AppConfig.badgeColor;
        }
        if (AppConfig.badgeTextColor != null && AppConfig.badgeTextColor.length() > 0) {
            AppConfig.cartBadgeTextColor = AppConfig.badgeTextColor;
        }
    }

    /** Before the splash hands over to the next screen: store colours on its bar, launch tracked. */
    public static void prepareLaunch(Activity activity) {
        try {
            setStatusBarColor(activity, Color.parseColor(AppConfig.primaryColorDark));
        } catch (Exception e) {
            Log.e("ViewUtils", "No status bar colour: " + e);
        }
        try {
            JSONObject props = new JSONObject();
            props.put("App Name", AppConfig.appName);
            Analytics.track("App Launched", props);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackScreen(Activity activity, String screenName) {
        try {
            JSONObject props = new JSONObject();
            props.put("Screen", screenName);
            props.put("App Name", AppConfig.appName);
            Analytics.track("Screen Viewed", props);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Reads a price from text such as "Rs.1,299.00" or "$ 12.50": what comes before the first digit
     * is dropped, then everything but digits and '.'. Text without digits gives 0.
     */
    public static float parsePrice(String text) {
        if (text == null) return 0f;
        int start = 0;
        while (start < text.length() && !Character.isDigit(text.charAt(start))) start++;
        String number = text.substring(start).replaceAll("[^0-9.]", "");
        if (number.length() == 0) return 0f;
        // More than one '.' left in the number makes parseFloat throw NumberFormatException.
        return Float.parseFloat(number);
    }

    /** Price with the store's currency symbol, e.g. "Rs.1,299.00" (commas when the store asks). */
    public static String formatPrice(float price) {
        // Locale.US always uses '.' for decimals. For example, 1299.5 gives "1,299.50" with commas
        // on, else "1299.50".
        String amount = String.format(Locale.US, Settings.currencyCommaEnabled ? "%,.2f" : "%.2f", price);
        // With priceSuffix the symbol is held in the prefix field and goes after the amount.
        String symbol = Settings.getCurrencySymbol() == null ? "" : Settings.getCurrencySymbol();
        String suffix = Settings.getCurrencyPrefix() == null ? "" : Settings.getCurrencyPrefix();
        return symbol + amount + suffix;
    }

    /** HTML text (entities, tags) as plain display text. */
    public static String toDisplayName(String text) {
        if (text == null) return "";
        // trim removes the line breaks that fromHtml adds after block tags.
        return Html.fromHtml(text).toString().trim();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Placeholder shown while an image loads or when it fails: a light grey fill. */
    public static Drawable getPlaceholder() {
        return new ColorDrawable(Color.parseColor("#EEEEEE"));
    }

    /** The framework's indeterminate progress animation; started at once when animated is true. */
    public static Drawable getLoadingDrawable(Context context, boolean animated) {
        try {
            // On any failure the placeholder is returned, so callers always get a drawable.
            Drawable drawable = context.getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal, context.getTheme());
            if (animated && drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
            return drawable;
        } catch (Exception e) {
            return getPlaceholder();
        }
    }

    /** A 1 dp border of borderColor around fillColor (colours as "#RRGGBB"). */
    public static Drawable createBorderDrawable(String borderColor, String fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(fillColor));
        drawable.setStroke(dpToPx(1.0), Color.parseColor(borderColor));
        return drawable;
    }

    public static int dpToPx(double dp) {
        // The system density is used, so no context is needed. At density 2.0, 1 dp gives 2 px,
        // rounded to the nearest pixel.
        return (int) Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isTablet(Context context) {
        // 600 dp on the smallest side is the usual tablet threshold.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Grid columns: 3 on tablets, 2 on phones. */
    public static int getSpanCount() {
        Context context = context();
        // With no context yet, the phone count of 2 is used.
        return context != null && isTablet(context) ? 3 : 2;
    }

    /** Sets the title on the activity's action bar (the toolbar set as action bar), else the window. */
    public static void setTitle(Activity activity, String title) {
        if (activity.getActionBar() != null) {
            activity.getActionBar().setTitle(title);
        }
        activity.setTitle(title);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        if (window != null) {
            window.setStatusBarColor(color);
        }
    }
}
