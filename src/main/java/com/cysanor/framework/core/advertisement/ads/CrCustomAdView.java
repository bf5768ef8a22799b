/*
 * Shows a banner ad inside a frame layout, with a fixed placeholder image stacked on top until an
 * ad arrives. The constructor stores the ids and drawables and calls init. Init picks the ad size
 * and builds the placeholder image. When an AdMob unit id is given, it also creates and loads an
 * AdView beneath the placeholder. Once the ad loads, onAdLoaded hides the placeholder and notifies
 * the optional load listener, while a click on the placeholder goes to the optional click
 * listener. A configuration change destroys and rebuilds all child views, and the host should call
 * onDestroy or hideAndRemove when done so the ad view is released.
 */
package com.cysanor.framework.core.advertisement.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.cysanor.framework.Constants;
import com.cysanor.framework.core.general.DeviceUtility;
import com.cysanor.framework.core.graphics.CrDisplayUtility;

/**
 * This class is deprecated.
 */
@Deprecated
public class CrCustomAdView extends FrameLayout {

    public static final String TAG = "CrCustomAdView";

    private static final boolean isKindleFire = Build.MANUFACTURER.equals("Amazon") && Build.MODEL.equals("Kindle Fire");

    private final static boolean HAS_AMAZON_PRIORITY = false;

    private String amazonAdId;
    private String adMobAdUnitId;

    private AdSize adSize;
    private AdView adView;

    private OnBannerImageClickListener onBannerImageClickListener;
    private CustomAdListener customAdLoadedListener;

    private ImageView bannerImageView;

    private int smallResourceDrawable320x50;
    private int largeResourceDrawable728x60;


    /**
     * Constructor
     *
     * @param context              the hosting activity
     * @param adMobId              ad mob id
     * @param amazonAdId           optional
     * @param smallBannerResource  320x50 resource image
     * @param largeBannerResource  728x60 resource image
     */
    public CrCustomAdView (Context context, String adMobId, String amazonAdId, int smallBannerResource, int largeBannerResource) {
        super(context);
        this.adMobAdUnitId = adMobId;
        this.amazonAdId = amazonAdId;
        this.smallResourceDrawable320x50 = smallBannerResource;
        this.largeResourceDrawable728x60 = largeBannerResource;
        // Init casts the context to Activity, so the context passed here must be an Activity or
        // construction fails with a ClassCastException.
        init(context);
    }


    /**
     * With an ad view present, only the ad is made visible and resumed, and the placeholder keeps
     * whatever visibility it has, so it stays hidden once an ad has loaded.
     */
    public void show () {
        if (adView != null) {
            adView.setVisibility(VISIBLE);
            adView.resume();
        }
        else {
            bannerImageView.setVisibility(VISIBLE);
        }
    }


    /**
     * Pausing the ad view while hiding it stops it working off screen, and show resumes it.
     */
    public void hide () {
        if (adView != null) {
            adView.setVisibility(GONE);
            adView.pause();
        }
        bannerImageView.setVisibility(GONE);
    }


    /**
     * Destroys the ad view first, then empties and hides the whole frame, while the fields still
     * point at the detached views.
     */
    public void hideAndRemove () {
        onDestroy();
        removeAllViews();
        setVisibility(GONE);
    }


    /**
     * Called from the AdMob listener once an ad arrives, and hiding the placeholder uncovers the
     * ad view drawn under it.
     */
    public void onAdLoaded () {
        bannerImageView.setVisibility(GONE);
        if (customAdLoadedListener != null) {
            customAdLoadedListener.onAdLoaded();
        }
    }


    public void onDestroy () {
        if (adView != null) {
            adView.destroy();
        }
    }


    @Override
    protected void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The old ad view is destroyed and all children removed before init creates new ones, so
        // the ad size and placeholder drawable match the new orientation and screen class.
        onDestroy();
        removeAllViews();
        init(getContext());
    }


    private void init (Context context) {
        boolean isTablet = DeviceUtility.isTablet(context);

        // Only a tablet in landscape gets LEADERBOARD, while a tablet in portrait or any phone
        // gets SMART_BANNER.
        if (CrDisplayUtility.isLandscape((Activity) context) && isTablet) {
            adSize = AdSize.LEADERBOARD;
        }
        else {
            adSize = AdSize.SMART_BANNER;
        }

        // create the default banner image view
        bannerImageView = new ImageView(context);
        bannerImageView.setAdjustViewBounds(true);
        bannerImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The placeholder drawable depends only on the tablet check, not on orientation, so a
        // tablet in portrait still shows the 728x60 image.
        if (isTablet) {
            bannerImageView.setImageDrawable(getResources().getDrawable(largeResourceDrawable728x60));
        }
        else {
            bannerImageView.setImageDrawable(getResources().getDrawable(smallResourceDrawable320x50));
        }
        bannerImageView.setOnClickListener(view -> {
            if (onBannerImageClickListener != null)
                onBannerImageClickListener.onClick();
        });

        // AdMob takes precedence and the Amazon path is tried only when no AdMob id is set, while
        // neither runs when both ids are null, leaving only the placeholder.
        if (adMobAdUnitId != null) {
            setAdMobAdView();
        }
        else if (amazonAdId != null) {
            setAmazonAdView();
        }

        // The placeholder is added after any ad view, and a FrameLayout draws later children on
        // top, so it covers the ad until onAdLoaded hides it.
        addView(bannerImageView, createLayoutParams());
    }


    /**
     * Loads ad mob ads
     */
    private void setAdMobAdView () {
        adView = new AdView(getContext());
        adView.setAdUnitId(adMobAdUnitId);
        adView.setAdSize(adSize);
        addView(adView, createLayoutParams());
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // test device
        if (Constants.DEBUG) {
            // In debug builds the current device and one fixed device id are registered as test
            // devices for the request.
            adRequestBuilder.addTestDevice(DeviceUtility.getDeviceID(getContext()));
            adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        }
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed () {
                super.onAdClosed();
            }


            @Override
            public void onAdFailedToLoad (int errorCode) {
                super.onAdFailedToLoad(errorCode);

                // The placeholder is removed and re-added after the Amazon step so it stays the
                // last, topmost child over any view that step might add.
                removeView(bannerImageView);

                setAmazonAdView();
                addView(bannerImageView, createLayoutParams());
            }


            @Override
            public void onAdLeftApplication () {
                super.onAdLeftApplication();
            }


            @Override
            public void onAdLoaded () {
                super.onAdLoaded();
                CrCustomAdView.this.onAdLoaded();
            }


            @Override
            public void onAdOpened () {
                super.onAdOpened();
            }
        });

        adView.loadAd(adRequestBuilder.build());
    }


    /**
     * Amazon ads are not implemented; this does nothing.
     */
    private void setAmazonAdView () {

        if (amazonAdId != null && amazonAdId.equals("")) {



        }
    }


    /**
     * Each child gets its own centered wrap-content params, so the ad and the placeholder both sit
     * at the frame's center.
     */
    private FrameLayout.LayoutParams createLayoutParams () {
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        return param;
    }


    public void setCustomAdLoadListener (final CustomAdListener adLoadedListener) {
        this.customAdLoadedListener = adLoadedListener;
    }


    public void setOnBannerImageClickListener (final OnBannerImageClickListener imageClickListener) {
        this.onBannerImageClickListener = imageClickListener;
    }

    public interface CustomAdListener {
        void onAdLoaded ();
    }

    public interface OnBannerImageClickListener {
        void onClick ();
    }
}
