/*
 * Shows a full-screen promotional image in a title-less, full-screen window and waits for the user
 * to tap the image or press the close button. The two image views come from the
 * CrCrundingNotificationManager singleton. Both are stacked in one layout, and only the one
 * matching the current orientation is visible. A tap on either image calls the manager's store
 * handler, the close button calls its cancel handler, and each then finishes the activity.
 */
package com.cysanor.framework.core.advertisement.notifications;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class CrCrundingFullscreenActivity extends Activity {

    private String TAG = "CrAdNotificationFullscreenActivity";

    private ImageView imageViewHorizontal;
    private ImageView imageViewVertical;

    RelativeLayout relativeLayout;


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final CrCrundingNotificationManager conDialog = CrCrundingNotificationManager.getInstance();

        // requestWindowFeature must run before setContentView, which is why the window is set up
        // at the start of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Both images share this one match-parent params object, so each fills the whole layout
        // and they lie exactly on top of each other.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // band image horizontal
        imageViewHorizontal = conDialog.getImageHorizontal();
        imageViewHorizontal.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageViewHorizontal.setLayoutParams(params);
        imageViewHorizontal.setOnClickListener(v -> {
            conDialog.onClickStoreButton();
            // end activity
            finish();
        });
        // band image vertical
        imageViewVertical = conDialog.getImageVertical();
        imageViewVertical.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageViewVertical.setLayoutParams(params);
        imageViewVertical.setOnClickListener(v -> {
            conDialog.onClickStoreButton();
            // end activity
            finish();
        });
        // create main view
        relativeLayout = new RelativeLayout(this);
        relativeLayout.setBackgroundColor(0xFF000000);
        relativeLayout.addView(imageViewHorizontal);
        relativeLayout.addView(imageViewVertical);
        // set orientation
        int orientation = getResources().getConfiguration().orientation;
        // INVISIBLE rather than GONE keeps both images laid out, so a rotation only swaps which
        // one is drawn.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            imageViewVertical.setVisibility(View.VISIBLE);
            imageViewHorizontal.setVisibility(View.INVISIBLE);
        }
        else {
            imageViewHorizontal.setVisibility(View.VISIBLE);
            imageViewVertical.setVisibility(View.INVISIBLE);
        }
        // create cancel button
        Button cancelButton = new Button(this);
        cancelButton.setBackgroundColor(0xFFFF0000);
        cancelButton.setText("CLOSE");
        cancelButton.setOnClickListener(v -> {
            conDialog.onClickCancelButton();
            // end activity
            finish();
        });
        relativeLayout.addView(cancelButton);
        // set main view
        setContentView(relativeLayout);
    }


    /**
     * Leaving this empty, without calling super, blocks the back key, so the only ways out are an
     * image tap or the close button, each of which informs the manager.
     */
    @Override
    public void onBackPressed () {
        // disable this
    }


    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // manage view visibility
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            imageViewVertical.setVisibility(View.VISIBLE);
            imageViewHorizontal.setVisibility(View.INVISIBLE);
        }
        else {
            imageViewHorizontal.setVisibility(View.VISIBLE);
            imageViewVertical.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    protected void onDestroy () {
        // The image views are obtained from the manager singleton rather than created here, so
        // detaching them releases them from this layout, because a view that still has a parent
        // cannot be added to another one.
        relativeLayout.removeAllViews();
        super.onDestroy();
    }
}
