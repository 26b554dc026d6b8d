/*
 * Turns each ProductGroup into a row of template_featured_products: a header styled from the
 * AppSettings header JSON, then a body. The body is a product grid for layout type 2 or a
 * horizontal product list for type 11. Rows are recycled through a FeaturedViewHolder stored as
 * the view's tag. setData must run before getView, since getView reads config and unboxes
 * layoutType. Taps in either body reach the FeaturedItemListener with the row position as the
 * section index and the item's index in that section's product list; for the grid, that list
 * includes any HTML cells inserted here.
 */
package com.qualaro.widget.verticallist.featured;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.crafterscorner.R;
import com.qualaro.model.AppSettings;
import com.qualaro.model.CellItem;
import com.qualaro.model.Product;
import com.qualaro.model.ProductGroup;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.gridview.ProductGridView;
import com.qualaro.widget.horizontalview.HorizontalRecyclerView;
import com.qualaro.widget.horizontalview.RecyclerTouchListener;
import com.qualaro.widget.other.FontTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FeaturedProductsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the holder of the row currently being bound; it is only meaningful inside getView.
     */
    private FeaturedViewHolder viewHolder;
    private List<CellItem> products;
    private List<ProductGroup> sections;
    /**
     * Copied from config.getType() in setData; getView unboxes this Integer, so a null value there
     * throws.
     */
    private Integer layoutType;
    private AppSettings config;
    /**
     * Column count passed only to the horizontal list; the grid picks its own count.
     */
    private int columns;
    private FeaturedItemListener itemListener;

    public FeaturedProductsAdapter(Context ctx) {
        inflater = LayoutInflater.from(ctx);
        context = ctx;
        products = new ArrayList<>();
        sections = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Object getItem(int i) {
        return sections.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A null view means there is no row to recycle, so one is inflated and its widgets are
        // cached in a holder on the tag. Otherwise that holder is reused, and its widgets still
        // show the previous section's state until they are reset below.
        if (view == null) {
            view = inflater.inflate(R.layout.template_featured_products, null);

            viewHolder = new FeaturedViewHolder();

            viewHolder.gridView = (ProductGridView) view.findViewById(R.id.featured_gridview);
            viewHolder.centerTextView = (FontTextView) view.findViewById(R.id.center_textview);
            viewHolder.container = (LinearLayout) view.findViewById(R.id.container_layout);
            viewHolder.textContainer = (FrameLayout) view.findViewById(R.id.text_container_layout);
            viewHolder.leftTextView = (FontTextView) view.findViewById(R.id.left_textview);
            viewHolder.twoWayView = (HorizontalRecyclerView) view.findViewById(R.id.featured_twowayview);
            viewHolder.viewMoreTextView = (FontTextView) view.findViewById(R.id.viewmore_textview);
            viewHolder.bgLine = view.findViewById(R.id.bg_line);
            view.setTag(viewHolder);
        } else {
            viewHolder = (FeaturedViewHolder) view.getTag();
        }

        final ProductGroup section = sections.get(position);

        try {
            // The header is styled only for a section with a non-empty title and at least one
            // product; otherwise every header widget is hidden. When the title test passes but
            // hasHeader() is false, the widgets are left as they were.
            if (section.getTitle().length() != 0 && section.getProducts().size() != 0) {
                if (config.hasHeader()) {
                    // headerType 'left' uses the left label, and 'centre' and 'center' are the
                    // same case. 'default' adds the background line and paints the center label
                    // with the layout's bgColor. Any other value changes no visibility.
                    if (config.getHeaderConfig().getString("headerType").equals("left")) {
                        viewHolder.leftTextView.setVisibility(View.VISIBLE);
                        viewHolder.centerTextView.setVisibility(View.GONE);
                        viewHolder.bgLine.setVisibility(View.GONE);
                        viewHolder.viewMoreTextView.setVisibility(View.VISIBLE);
                        viewHolder.leftTextView.setText(section.getTitle());
                        // fontSize is a string parsed as an integer, so '16' gives 16. A
                        // non-integer throws NumberFormatException, which the JSONException catch
                        // below does not take, so it leaves getView.
                        viewHolder.leftTextView.setTextSize(Integer.parseInt(config.getHeaderConfig().getString("fontSize")));
                        viewHolder.viewMoreTextView.setTextSize(Integer.parseInt(config.getHeaderConfig().getString("fontSize")));
                        // The typeface is reset to default before the bold check, so a recycled
                        // row that was bound as bold earlier does not stay bold.
                        viewHolder.leftTextView.setTypeface(Typeface.DEFAULT);
                        viewHolder.viewMoreTextView.setTypeface(Typeface.DEFAULT);
                        if (config.getHeaderConfig().getString("fontType").equals("bold")) {
                            viewHolder.leftTextView.setTypeface(Typeface.DEFAULT_BOLD);
                            viewHolder.viewMoreTextView.setTypeface(Typeface.DEFAULT_BOLD);
                        }
                        viewHolder.leftTextView.setTextColor(context.getResources().getColor(R.color.primary_text_color));
                        viewHolder.viewMoreTextView.setTextColor(context.getResources().getColor(R.color.primary_text_color));
                    } else if (config.getHeaderConfig().getString("headerType").equals("centre") || config.getHeaderConfig().getString("headerType").equals("center")) {
                        viewHolder.leftTextView.setVisibility(View.GONE);
                        viewHolder.bgLine.setVisibility(View.GONE);
                        viewHolder.viewMoreTextView.setVisibility(View.VISIBLE);
                        viewHolder.centerTextView.setVisibility(View.VISIBLE);
                    } else if (config.getHeaderConfig().getString("headerType").equals("default")) {
                        viewHolder.leftTextView.setVisibility(View.GONE);
                        viewHolder.bgLine.setVisibility(View.VISIBLE);
                        viewHolder.viewMoreTextView.setVisibility(View.VISIBLE);
                        viewHolder.centerTextView.setVisibility(View.VISIBLE);
                        viewHolder.centerTextView.setBackgroundColor(Color.parseColor(config.getLayoutConfig().getString("bgColor")));
                    }
                    // The center label is filled and styled for every header type, including
                    // 'left' where it is hidden.
                    viewHolder.centerTextView.setText(section.getTitle());
                    viewHolder.centerTextView.setTextSize(Integer.parseInt(config.getHeaderConfig().getString("fontSize")));
                    viewHolder.viewMoreTextView.setTextSize(Integer.parseInt(config.getHeaderConfig().getString("fontSize")));
                    viewHolder.centerTextView.setTypeface(Typeface.DEFAULT);
                    viewHolder.viewMoreTextView.setTypeface(Typeface.DEFAULT);
                    if (config.getHeaderConfig().getString("fontType").equals("bold")) {
                        viewHolder.centerTextView.setTypeface(Typeface.DEFAULT_BOLD);
                        viewHolder.viewMoreTextView.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    viewHolder.centerTextView.setTextColor(context.getResources().getColor(R.color.primary_text_color));
                    viewHolder.viewMoreTextView.setTextColor(context.getResources().getColor(R.color.primary_text_color));
                }
            } else {
                viewHolder.leftTextView.setVisibility(View.GONE);
                viewHolder.centerTextView.setVisibility(View.GONE);
                viewHolder.viewMoreTextView.setVisibility(View.GONE);
                viewHolder.bgLine.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // A missing header key stops header styling at that point, but the rest of the row is
            // still bound.
            e.printStackTrace();
        }
        // Whatever the header branches chose, the view-more label always ends up hidden.
        viewHolder.viewMoreTextView.setVisibility(View.GONE);

        // Layout type 2 uses a ProductGridView body and hides the horizontal list.
        if (layoutType == 2) {
            viewHolder.twoWayView.setVisibility(View.GONE);
            try {
                if (config.getHeaderConfig().has("text_bg_color")) {
                    viewHolder.textContainer.setBackgroundColor(Color.parseColor(config.getHeaderConfig().getString("text_bg_color")));
                }
                //Whole grid container
                viewHolder.container.setBackgroundColor(Color.parseColor(config.getLayoutConfig().getString("bgColor")));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The grid uses 4 columns on a tablet and 2 otherwise, regardless of the columns
            // field.
            if (ViewUtils.isTablet(context)) {
                viewHolder.gridView.numColumns = 4;
            } else {
                viewHolder.gridView.numColumns = 2;
            }
            viewHolder.gridView.setConfig(config);
            // HTML cells are inserted into the section's own product list, once: a rebind finds
            // them at its ends (a parsed product has no HTML) and adds none.
            List<Product> groupProducts = section.getProducts();
            if (config != null && config.getLayoutConfig().has("html_cell") && (groupProducts.isEmpty()
                    || groupProducts.get(0).getHtml() == null && groupProducts.get(groupProducts.size() - 1).getHtml() == null)) {
                try {
                    // first_cell and last_cell are read separately. If first_cell is inserted and
                    // last_cell then fails to parse, the first insert stays, and since the list
                    // now starts with HTML no later bind retries. With both enabled, products [A,
                    // B] become [first, A, B, last].
                    if (config.getLayoutConfig().getJSONObject("html_cell").getJSONObject("first_cell").getBoolean("first_enabled")) {
                        Product product = new Product();
                        product.setHtml(config.getLayoutConfig().getJSONObject("html_cell").getJSONObject("first_cell").getString("html"));
                        section.getProducts().add(0, product);
                    }
                    if (config.getLayoutConfig().getJSONObject("html_cell").getJSONObject("last_cell").getBoolean("last_enabled")) {
                        Product product = new Product();
                        product.setHtml(config.getLayoutConfig().getJSONObject("html_cell").getJSONObject("last_cell").getString("html"));
                        section.getProducts().add(product);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // A border is drawn only when border_enabled is present and true. With a header,
                // the grid gets a 1 dp border on the left, right and bottom. The header's text
                // container then gets a #DDDDDD bordered background filled with text_bg_color, or
                // white when that key is absent. Without a header, the grid is bordered on all
                // four sides.
                if (config.getLayoutConfig().has("border_enabled") && config.getLayoutConfig().getBoolean("border_enabled")) {
                    int border = ViewUtils.dpToPx(1.0);
                    if (config.hasHeader()) {
                        viewHolder.gridView.setPadding(border, 0, border, border);
                        String gridTextBg = "#FFFFFF";
                        if (config.getHeaderConfig().has("text_bg_color")) {
                            gridTextBg = config.getHeaderConfig().getString("text_bg_color");
                        }
                        viewHolder.textContainer.setBackground(ViewUtils.createBorderDrawable("#DDDDDD", gridTextBg));
                    } else {
                        viewHolder.gridView.setPadding(border, border, border, border);
                    }


                    // padding is given in dp; a missing key throws here and, through the broad
                    // catch, leaves the container padding unchanged.
                    int padding = ViewUtils.dpToPx(config.getLayoutConfig().getInt("padding"));
                    viewHolder.container.setPadding(padding, padding, padding, padding);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(border, 0, border, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The grid gets the section's list after any HTML cells were added, so the indices it
            // reports count those cells.
            viewHolder.gridView.setProducts(section.getProducts(), "Grid");
            viewHolder.gridView.setOnItemClickedListener(new ProductGridView.ProductGridListener() {
                @Override
                public void onItemClicked(int index) {
                    // position is the section index captured for this bind; the grid supplies the
                    // item index.
                    itemListener.onProductClicked(position, index);
                }

                @Override
                public void onItemLongClicked(int index) {
                    itemListener.onProductLongClicked(position, index);
                }

                @Override
                public void onItemAction(int index) {
                    itemListener.onProductAction(position, index);
                }

                // Extra actions from the grid are not forwarded.
                @Override
                public void onItemExtraAction(int index) {
                }

                // readMore is dropped; only the section and the product are forwarded.
                @Override
                public void onHtmlCellClicked(Product product, boolean readMore) {
                    itemListener.onHtmlCellClicked(position, product);
                }
            });
        } else if (layoutType == 11) {
            // Layout type 11 hides the grid and shows the section's products in the horizontal
            // list, using columns and the layout JSON. Any other type changes neither body's
            // visibility.
            viewHolder.gridView.setVisibility(View.GONE);
            viewHolder.twoWayView.setVisibility(View.VISIBLE);
            viewHolder.twoWayView.setProducts(section.getProducts(), columns, config.getLayoutConfig());
            viewHolder.twoWayView.setHasFixedSize(true);
            // Each bind replaces the row's touch listener, so a tap reports this bind's section once.
            viewHolder.twoWayView.removeOnItemTouchListener(viewHolder.touchListener);
            viewHolder.touchListener = new RecyclerTouchListener(context, new RecyclerTouchListener.OnItemTouchCallback() {
                @Override
                public void onItemClicked(View view, int pos) {
                    itemListener.onProductClicked(position, pos);
                }
            });
            viewHolder.twoWayView.addOnItemTouchListener(viewHolder.touchListener);
        }
        return view;
    }

    /**
     * Keeps the given sections and settings and takes the layout type from config, so config must
     * not be null.
     */
    public void setData(List<ProductGroup> sections, AppSettings config, int columns) {
        this.sections = sections;
        this.layoutType = config.getType();
        this.config = config;
        this.columns = columns;
    }

    public void setItemListener(FeaturedItemListener listener) {
        this.itemListener = listener;
    }

    public interface FeaturedItemListener {
        public void onProductClicked(int section, int index);

        public void onHtmlCellClicked(int section, Product product);

        public void onProductLongClicked(int section, int index);

        public void onProductAction(int section, int index);
    }

    /**
     * touchListener is kept per row so that the next bind can remove the previous listener before
     * adding its own.
     */
    static class FeaturedViewHolder {
        ProductGridView gridView;
        FontTextView centerTextView;
        FontTextView leftTextView;
        LinearLayout container;
        FrameLayout textContainer;
        FontTextView viewMoreTextView;
        HorizontalRecyclerView twoWayView;
        RecyclerTouchListener touchListener;
        View bgLine;
    }
}
