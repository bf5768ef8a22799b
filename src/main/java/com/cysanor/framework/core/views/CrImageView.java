package com.cysanor.framework.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A frame around an image view; CrGraphicsManager loads its bitmaps into the inner view.
 */
public class CrImageView extends FrameLayout {
    private final ImageView imageView;

    public CrImageView(Context context) {
        this(context, null);
    }

    public CrImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getImageView() {
        return imageView;
    }
}
