/*
 * Static helpers that wrap the Picasso singleton to load images from URLs or drawable resources
 * into ImageViews, view backgrounds or callbacks. Most loadBitmap overloads fill in defaults
 * (resize on, fade on, scale by height) and end in one of two full versions. Those full versions
 * re-post themselves through View.post while the view has no height yet, whereas
 * loadCircularBitmap, loadBackground and the fixed-height loader just return. A CallBack is
 * adapted to Picasso's Callback, reporting code 0 with the drawable on success and 1 with null on
 * error. ImageTrans_CircleTransform crops results into a circle.
 */
package com.cysanor.framework.core.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.cysanor.framework.core.views.CrImageView;
import com.cysanor.networkingframework.network.CallBack;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import timber.log.Timber;

public class CrGraphicsManager  {
    public static final String TAG = "CrGraphicsManager";

    /**
     * Does nothing if the view has not been laid out; it is not retried later.
     */
    public static void loadCircularBitmap(String imageUrl, ImageView imageView) {
        if (imageView.getHeight() <= 0)
            return;

        Picasso.get()
                .load(imageUrl)
                .transform(new ImageTrans_CircleTransform())
                .into(imageView);
    }

    /* Load a bitmap from asset to an ImageView*/
    public static void loadBitmap(int drawableRes, ImageView imageView) {
        loadBitmap(drawableRes, imageView, (CallBack)null);
    }
    /**
     * Defaults to resizing to the view height with Picasso's fade left on.
     */
    public static void loadBitmap(int drawableRes, ImageView imageView, CallBack completion) {
        loadBitmap(drawableRes, imageView, true, completion, false);
    }
    public static void loadBitmap(int drawableRes, ImageView imageView, boolean shouldResize, CallBack completion, boolean noFade) {
        if (imageView == null) {
            return;
        }
        int imageViewWidth = imageView.getWidth();
        int imageViewHeight = imageView.getHeight();

        // While the view is unmeasured the call is re-posted to the view's message queue and
        // repeats on each pass until its height becomes positive.
        if (imageViewHeight <= 0) {
            imageView.post(() -> loadBitmap(drawableRes, imageView, shouldResize, completion, noFade));

            return;
        }

        // With no completion the callback stays null and Picasso loads without notifying anyone.
        Callback callback = null;
        if (completion != null) {
            callback = new Callback() {
                @Override
                public void onSuccess() {
                    // Reads the drawable Picasso has just set on the view, so it reflects the
                    // loaded image.
                    completion.callback(imageView.getDrawable(), 0);
                }

                @Override
                public void onError(Exception e) {
                    completion.callback(null, 1);
                    Timber.tag(TAG).d("Can not load the image: " + drawableRes + " into imageView: " + imageView.getId());
                }
            };
        }

        RequestCreator requestCreator = Picasso.get().load(drawableRes);
        if (noFade) {
            requestCreator.noFade();
        }
        if (shouldResize) {
            // Width 0 keeps the aspect ratio, so a 1000x500 image into a 200px tall view is
            // decoded at 400x200.
            requestCreator.resize(0, imageViewHeight);
        }

        requestCreator.into(imageView, callback);
    }


    // Load a bitmap from a URL into a CrImageView
    public static void loadBitmap(String imageUrl, CrImageView imageView) {
        loadBitmap(imageUrl, imageView, null);
    }
    public static void loadBitmap(String imageUrl, CrImageView imageView, CallBack completion) {
        // The wrapper's inner ImageView is the actual Picasso target.
        loadBitmap(imageUrl, imageView.getImageView(), completion);
    }

    // Load a bitmap from a URL into an ImageView
    public static void loadBitmap(String imageUrl, ImageView imageView) {
        // Chains through the next overloads to resize true, no callback, fade on and height-based
        // resizing.
        loadBitmap(imageUrl, imageView, null);
    }
    public static void loadBitmap(String imageUrl, ImageView imageView, boolean resize) {
        loadBitmap(imageUrl, imageView, null, resize);
    }

	public static void preloadBitmap(Context context, String imageUrl)
	{
		// fetch downloads into Picasso's cache without a target, so a later load of the same URL
		// can be served from cache.
		Picasso.get().load(imageUrl).fetch();
	}
    public static void loadBitmap(String imageUrl, ImageView imageView, CallBack completion) {
        loadBitmap(imageUrl, imageView, completion, true);
    }
    public static void loadBitmap(String imageUrl, ImageView imageView, CallBack completion, boolean resize) {
        loadBitmap(imageUrl, imageView, resize, completion, false);
    }
    public static void loadBitmap(String imageUrl, ImageView imageView, boolean shouldResize, CallBack completion, boolean noFade) {
        loadBitmap(imageUrl, imageView, shouldResize, false, completion, noFade);
    }
    public static void loadBitmap(String imageUrl, ImageView imageView, boolean shouldResize, boolean resizeWidth, CallBack completion, boolean noFade) {
        if (imageView == null) {
            return;
        }
        int imageViewHeight = imageView.getHeight();
        int imageViewWidth = imageView.getWidth();

        if (imageViewHeight <= 0) {
            imageView.post(() -> loadBitmap(imageUrl, imageView, shouldResize, resizeWidth, completion, noFade));

            return;
        }

        Callback callback = null;
        if (completion != null) {
            callback = new Callback() {
                @Override
                public void onSuccess() {
                    completion.callback(imageView.getDrawable(), 0);
                }

                @Override
                public void onError(Exception e) {
                    completion.callback(null, 1);
                    Timber.tag(TAG).d("Can not load the image: " + imageUrl + " into imageView: " + imageView.getId());
                }
            };
        }

        RequestCreator requestCreator = Picasso.get().load(imageUrl);
        if (noFade) {
            requestCreator.noFade();        // Fading is disabled only when noFade is true.
        }
        if (shouldResize) {
            // Exactly one side is fixed and the other is 0 to keep the aspect ratio: a 300x200
            // view gives resize(300, 0) with resizeWidth and resize(0, 200) without.
            int height = resizeWidth ? 0 : imageViewHeight;
            int width = resizeWidth ? imageViewWidth : 0;

            requestCreator.resize(width, height);
        }

        requestCreator.into(imageView, callback);
    }

    public static void loadBackground(String imageUrl, final View view) {
        if (view.getHeight() <= 0)
            return;

        // The context is captured up front so the later callback can build the drawable with its
        // resources.
        final Context context = view.getContext();

        // The bitmap is scaled to the view height, keeping its aspect ratio; failures leave the
        // background unchanged.
        Picasso.get().load(imageUrl).resize(0, view.getHeight()).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                BitmapDrawable backgroundDrawable = new BitmapDrawable(context.getResources(), bitmap);
                view.setBackgroundDrawable(backgroundDrawable);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) { }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) { }
        });
    }

    public static void cancelRequest(CrImageView imgView) {
        cancelRequest(imgView.getImageView());
    }

    /**
     * Stops any pending Picasso load aimed at this view so a late result does not overwrite newer
     * content.
     */
    public static void cancelRequest(ImageView imageView) {
        Picasso.get().cancelRequest(imageView);
    }

    @Deprecated
    public static void loadBitmap(final Context context, String imageUrl, final CallBack callback) {
        Picasso.get().load(imageUrl).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (callback != null) {
                    callback.callback(bitmap, 0);
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                if (callback != null) {
                    callback.callback(null, 1);
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) { }
        });
    }

    /**
     * Uses the explicit imageHeight, not the view's height, but still skips loading when the view
     * is unmeasured.
     */
    public static void loadBitmap(String imageUrl, int imageHeight, final ImageView imageView) {
        if (imageView.getHeight() <= 0)
            return;

        Picasso.get()
                .load(imageUrl)
                .resize(0, imageHeight)
                .centerCrop()
                .into(imageView);
    }

    // Crops the loaded image into a circle
    public static class ImageTrans_CircleTransform implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            // Nothing is drawn for a missing or already recycled source.
            if (source == null || source.isRecycled()) {
                return null;
            }

            int borderWidth = 0;
            int width = source.getWidth() + borderWidth;
            int height = source.getHeight() + borderWidth;

            Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);

            Canvas canvas = new Canvas(canvasBitmap);
            // The radius is half the shorter side, so a 300x200 source gives radius 100 centred at
            // (150, 100).
            float radius = (width > height ? (float) height : width) / 2f;
            // Integer division happens before the float conversion, so a 301-pixel width centres
            // at 150.
            float centerX = width / 2;
            float centerY = height / 2;
            canvas.drawCircle(centerX, centerY, radius, paint);

            // Border stroke
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0);
            paint.setStrokeWidth(borderWidth);
            canvas.drawCircle(centerX, centerY, radius - borderWidth, paint);

            // Picasso's Transformation contract requires recycling the input when a different
            // bitmap is returned.
            if (canvasBitmap != source) {
                source.recycle();
            }
            return canvasBitmap;
        }

        @Override
        public String key() {
            // Picasso adds this key to its cache key, so circle-cropped results are cached apart
            // from plain loads of the same image.
            return "circle";
        }
    }
}
