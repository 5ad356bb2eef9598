/*
 * Shows the mugshot whose URL comes in the activity intent's EXTRA_MUGSHOT extra. onResume loads
 * the bitmap into image_holder with memory and file caching and a Referer header; the callback
 * then shows the image in the web view, from the cached file when one exists and from the URL
 * otherwise. onPause cancels pending loads.
 */
package com.gardevia.mobile_app.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.gardevia.mobile_app.R;

import java.io.File;

public class ImageZoomFragment extends BaseFragment {
	
	public static final String EXTRA_MUGSHOT = "mugshot";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View layout = inflater.inflate(R.layout.image_zoom_fragment, container, false);
		return layout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// load url fullscreen
		String mugshotUrl = getActivity().getIntent().getStringExtra(EXTRA_MUGSHOT);
		// A null or empty URL loads nothing and shows no progress.
		if(mugshotUrl != null && mugshotUrl.length() > 0){
			mAq.id(R.id.progress).visible();
			BitmapAjaxCallback cb = new BitmapAjaxCallback(){
				@Override
			     protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status){
					super.callback(url, iv, bm, status);
					File imageFile = mAq.getCachedFile(url);
					// A cached file is shown through a local file URL and the progress view is
					// hidden at once; otherwise the web view loads the remote URL with its
					// progress view.
					if(imageFile != null){
						mAq.id(R.id.web).progress(R.id.progress).webImage("file:///" + imageFile.getAbsolutePath());
						mAq.id(R.id.progress).invisible();
					}else{
						mAq.id(R.id.web).progress(R.id.progress).webImage(url);
					}
				}
			};
			cb.header("Referer", "http://www.arrestsite.example/");
			// Decoded to a target width of 200 with the detail error drawable as fallback.
			cb.url(mugshotUrl).memCache(true).fileCache(true).targetWidth(200).fallback(R.drawable.newtwork_error_detail).ratio(0);
			mAq.id(R.id.image_holder).image(cb);
		}
	}
	
	@Override
	public void onPause() {
		// Stops pending bitmap callbacks and this fragment's requests before the page pauses.
		BitmapAjaxCallback.cancel();
		if (mAq != null) mAq.ajaxCancel();
		super.onPause();
	}
}
