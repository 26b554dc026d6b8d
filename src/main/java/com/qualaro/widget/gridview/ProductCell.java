/*
 * Builds one product card in code: an aspect-ratio image, a two-line ellipsized name, and a price
 * row with the selling price beside a smaller struck-through compare price, plus a separate HTML
 * text view. bind chooses which of the two layouts is visible for each product, so one cell can be
 * reused for either kind. Callers set the image aspect ratio before binding.
 */
package com.qualaro.widget.gridview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualaro.model.AppConfig;
import com.qualaro.model.Product;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.other.AspectRatioImageView;
import com.squareup.picasso.Picasso;

/**
 * One product card of the product grid and the horizontal product list: image, name and price,
 * with a higher compare price struck through. An HTML cell (a product holding only HTML) shows
 * that HTML instead.
 */
public class ProductCell extends LinearLayout {
    AspectRatioImageView imageView;
    TextView nameView;
    TextView priceView;
    TextView comparePriceView;
    TextView htmlView;
    LinearLayout priceRow;

    public ProductCell(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Gives 4 dp of padding on every side; dpToPx rounds, so on a density-2.75 screen this is
        // 11 px.
        int pad = ViewUtils.dpToPx(4.0);
        setPadding(pad, pad, pad, pad);
        imageView = new AspectRatioImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        nameView = newText(context, 14, Color.DKGRAY);
        nameView.setMaxLines(2);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView);
        priceRow = new LinearLayout(context);
        priceView = newText(context, 14, Color.BLACK);
        priceView.setTypeface(Typeface.DEFAULT_BOLD);
        // Color.parseColor throws on a null or malformed string, and then the price keeps the
        // black set by newText.
        try {
            priceView.setTextColor(Color.parseColor(AppConfig.themeColor));
        } catch (Exception e) {
            // no theme colour yet: black
        }
        comparePriceView = newText(context, 12, Color.GRAY);
        // OR-ing in the strike-through flag keeps the view's other paint flags.
        comparePriceView.setPaintFlags(comparePriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        comparePriceView.setPadding(pad, 0, 0, 0);
        priceRow.addView(priceView);
        priceRow.addView(comparePriceView);
        addView(priceRow);
        htmlView = newText(context, 14, Color.DKGRAY);
        addView(htmlView);
    }

    /**
     * ProductGridView also uses this for its wishlist and cart labels; setTextSize with one
     * argument takes the size in sp.
     */
    static TextView newText(Context context, int sp, int color) {
        TextView text = new TextView(context);
        text.setTextSize(sp);
        text.setTextColor(color);
        return text;
    }

    public void setImageAspectRatio(float aspectRatio) {
        imageView.setAspectRatio(aspectRatio);
    }

    /**
     * A product counts as an HTML cell only when its HTML is non-null and non-empty; an empty
     * string gives the normal card.
     */
    public static boolean isHtmlCell(Product product) {
        return product.getHtml() != null && product.getHtml().length() > 0;
    }

    public void bind(Product product) {
        // Each bind sets the visibility of every child, so a recycled cell that switches between
        // HTML and product mode shows nothing left over.
        boolean html = isHtmlCell(product);
        htmlView.setVisibility(html ? VISIBLE : GONE);
        imageView.setVisibility(html ? GONE : VISIBLE);
        nameView.setVisibility(html ? GONE : VISIBLE);
        priceRow.setVisibility(html ? GONE : VISIBLE);
        if (html) {
            htmlView.setText(Html.fromHtml(product.getHtml()));
            return;
        }
        nameView.setText(product.getName());
        priceView.setText(ViewUtils.formatPrice(product.getSellPrice()));
        // The compare price appears only when it is strictly higher, e.g. mrp 1299 against sell
        // 999; equal prices hide it.
        if (product.getMrpPrice() > product.getSellPrice()) {
            comparePriceView.setText(ViewUtils.formatPrice(product.getMrpPrice()));
            comparePriceView.setVisibility(VISIBLE);
        } else {
            comparePriceView.setVisibility(GONE);
        }
        // Picasso loads asynchronously, and the grey placeholder fills the image until the
        // download finishes or fails.
        try {
            Picasso.with(getContext()).load(product.getImageUrl())
                    .placeholder(ViewUtils.getPlaceholder())
                    .into(imageView);
        } catch (Exception e) {
            // an empty image URL shows no picture
            imageView.setImageDrawable(null);
        }
    }
}
