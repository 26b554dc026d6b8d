/*
 * Feeds a ViewPager with one page per product image, or a single page with the product's main
 * image URL when the image list is empty. When Settings.webMediaEnabled is set and
 * product.mediaList has embed HTML at a page's position, that page shows the HTML in a WebView and
 * hides the image. Otherwise it shows the image, and tapping it opens a full-screen, zoomable
 * PhotoView dialog. instantiateItem adds each page view to the container and returns it as the
 * key, and isViewFromObject and destroyItem both rely on that view.
 */
package com.qualaro.robin.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.crafterscorner.R;
import com.squareup.picasso.Picasso;
import com.qualaro.model.Product;
import com.qualaro.model.Settings;
import com.qualaro.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class ProductImagePagerAdapter extends PagerAdapter {
	
	Context context;
	LayoutInflater inflater;
	String imageUrl;
	List<Product.ProductImage> images = new ArrayList<Product.ProductImage>();
	Product product;
	JSONObject productJson;
	
	public ProductImagePagerAdapter(Context context, Product product, List<Product.ProductImage> images, JSONObject productJson) {
		this.context = context;
		this.product = product;
		this.imageUrl = product.getImageUrl();
		this.images = images;
		this.productJson = productJson;
	}

	@Override
	public int getCount() {
		// An empty image list still gives one page, so with 0 images the pager has 1 page and
		// position 0 loads imageUrl.
		if(images.size() > 0) {
			return images.size();
		} else {
			return 1;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view;
		// Not attached here; the page is added to the container explicitly just before returning.
		view = inflater.inflate(R.layout.template_product_images, container,false);
		final ImageView imageView = (ImageView) view.findViewById(R.id.product_image);
		// html stays empty unless the web-media branch finds embed HTML, and that decides below
		// whether the image is shown.
		String html="";
		
		if (Settings.webMediaEnabled) {
			try {
				WebView w;
				w = (WebView) view.findViewById(R.id.webview);
				// A media list shorter than the image list leaves html empty for the later pages.
				// For example, with 3 images and 1 media entry, pages 1 and 2 fall back to images.
				if( product.mediaList.size() > position ) html=product.mediaList.get(position).embedHtml;
				// JavaScript and DOM storage are enabled for the embedded player, while file and
				// cross-file URL access stay off and caching is disabled.
				w.getSettings().setAllowFileAccessFromFileURLs(false);
				w.getSettings().setJavaScriptEnabled(true);
				w.getSettings().setDomStorageEnabled(true);
				w.getSettings().setUseWideViewPort(true);
				w.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				w.getSettings().setAllowFileAccess(false);
				w.getSettings().setAllowUniversalAccessFromFileURLs(false);
				w.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null);
				w.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
				if (html.length()>0) {
					w.setVisibility(View.VISIBLE);
					w.setBackgroundColor(Color.WHITE);
					// The fragment is wrapped in a full document with a device-width viewport and
					// CSS that caps elements at 100% and makes iframes fill the viewport height.
					w.loadDataWithBaseURL(null, "<!doctype html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" /><style>div,img,iframe,ul,li,p,body,table{max-width:100% !important; max-height:100% !important; margin:0px;} iframe {height:100vh; width: 100%}</style></head><body>"+html+"</body></html>", "text/html", "UTF-8", null);
					w.setWebViewClient(new WebViewClient() {
						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);									
							try {
								if (productJson!=null && productJson.has("productVideo")){
									// Height is aspectRatio times the measured width, for example
									// 0.5625 × 1080 = 607.5, which the int cast makes 607 px; all
									// four margins are 25dp.
									double videoHeight = productJson.getJSONObject("productVideo").getDouble("aspectRatio")*view.getMeasuredWidth() ;
									final int padding=ViewUtils.dpToPx(25.0);
									final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										(int)videoHeight
										);
									layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
									layoutParams.setMargins(padding, padding, padding, padding);
									w.setLayoutParams(layoutParams);
								}
							} catch(Exception ex) {
								ex.printStackTrace();
							}
						}
					});
					// The image view is hidden but is still loaded by the Picasso call further
					// down.
					imageView.setVisibility(View.GONE);	
				} else {
					w.setVisibility(View.GONE);												
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		// The image path is taken when no HTML was found or web media is off, so every page shows
		// either the WebView or the image.
		if ((html.length()==0) || !Settings.webMediaEnabled ) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog uses a translucent theme with no title bar, fills the screen in
					// both directions, is centred and blurs what lies behind it.
					final Dialog dialog = new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);
			        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			        dialog.setContentView(R.layout.popup_layout); //layout for dialog

			        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			        lp.copyFrom(dialog.getWindow().getAttributes());
			        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			        lp.gravity = Gravity.CENTER;						        
			        dialog.getWindow().setAttributes(lp);

			        final PhotoView photoView=(PhotoView) dialog.findViewById(R.id.selected_image);

			        // Loads the same source as the page itself: the image at this position, or the
			        // main image URL when there are no images.
			        if (images.size()>0){
			        	Picasso.with(context).load(images.get(position).src).into(photoView);
			        } else {
			        	Picasso.with(context).load(imageUrl).into(photoView);
			        }

			      	//Close button
			        RelativeLayout dialogButton = (RelativeLayout) dialog.findViewById(R.id.close_rel);
			        dialogButton.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			                dialog.dismiss();
			            }
			        });
			        dialog.show();
				}
			});
		}
		
		try {
			// The loading drawable is shown while fetching; only the image-list path also sets an
			// error placeholder.
			Drawable placeHolder = ViewUtils.getLoadingDrawable(context,false);
			if(images.size() > 0) {
				Picasso.with(context).load(images.get(position).src).placeholder(placeHolder).error(ViewUtils.getPlaceholder()).into(imageView);
			} else {
				Picasso.with(context).load(imageUrl).placeholder(placeHolder).into(imageView);
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}
		
        // The page must be in the container before it is returned, because the pager matches pages
        // by comparing this view with the returned object.
        container.addView(view);
        return view;
    }

	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The returned object is the page view itself, so it can be cast back and removed.
        container.removeView((View) object);
    }
}
