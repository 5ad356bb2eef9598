/*
 * A layout that inflates a banner ad view into itself, stays hidden until an ad actually loads,
 * and hides again when loading fails. Every constructor funnels into initView, which inflates the
 * layout, records the static instance, wires the listener, hides the wrapper and requests the
 * first ad, so only the listener callbacks change its visibility after that.
 */
package com.gardevia.mobile_app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gardevia.mobile_app.R;

public class AdWrapper extends RelativeLayout {

    private AdView adView;
    /**
     * Shared by all wrappers; getInstance returns null until one has been constructed.
     */
    private static AdWrapper instance;

    public static AdWrapper getInstance(){
        return instance;
    }

    public AdWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public AdWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AdWrapper(Context context) {
        super(context);
        initView();
    }

    private void initView() {
		// Inflating with a null root and then adding the result makes the layout a child of this
		// wrapper, so findViewById below can find the ad view inside it.
		View view = inflate(getContext(), R.layout.adview_layout, null);
        this.addView(view);
        // The static instance points at the most recently constructed wrapper; the listener
        // below toggles this view.
        instance = this;
        adView = (AdView) this.findViewById(R.id.adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("DarkopsWallpaper", "Ad loaded");
                AdWrapper.this.setVisibility(VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(final int errorCode) {
                Log.w("DarkopsWallpaper", "Ad failed to load " + errorCode);
                AdWrapper.this.setVisibility(GONE);
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdImpression() {
            }
        });

        // Starts hidden so no empty banner space shows; onAdLoaded makes it visible.
        setVisibility(GONE);

        loadAd();
    }

    /**
     * Builds a default request and hands it to the ad view; a synchronous exception is logged and
     * swallowed, and the wrapper keeps its current visibility.
     */
    public void loadAd(){
        try {
            AdRequest adRequest =
                    new AdRequest.Builder()
                            .build();
            adView.loadAd(adRequest);
        }
        catch(Exception ex){
            Log.w("Gardevia", "Error loading Ad from Admob");
        }
    }
}
