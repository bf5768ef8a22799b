package com.cysanor.framework.core.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.cysanor.framework.core.async.CrAsyncTaskUtility;
import com.cysanor.framework.core.general.support.CrCallBack;
import com.cysanor.framework.core.views.CrImageView;

import java.io.InputStream;
import java.util.HashMap;

/**
 * @deprecated Use {@link com.cysanor.framework.core.graphics.CrGraphicsEngine2} instead.
 * <p>
 * The engine class handles getting bitmaps from all sources and converting them
 * to acceptable image materials(bitmap) for use in cr objects and views.
 */
@Deprecated
public class CrGraphicsEngine
{

    private static final Bitmap.Config defaultColorConfig = Bitmap.Config.ARGB_8888;

    /**
     * These are indexes into bitmapFactoryOptions. The CUSTOM_OPTIONS slot stays null until
     * setCustomBitmapFactoryOptions fills it.
     */
    public static final int DEFAULT_OPTIONS = 0;
    public static final int PURGABLE_OPTIONS = 1;
    public static final int CUSTOM_OPTIONS = 2;

    /**
     * The caches keep strong references with no size limit until clearCache. Keys match by equals,
     * and a hit is returned whatever preset is asked for.
     */
    public HashMap<Uri, Bitmap> cacheUri;
    public HashMap<String, Bitmap> cacheString;
    private SparseArray<Bitmap> cacheInt;

    /**
     * Static, so every instance of this class shares it, and each constructor replaces the DEFAULT
     * and PURGABLE objects. CrGraphicsEngine2 keeps its own array.
     */
    private static final BitmapFactory.Options[] bitmapFactoryOptions = new BitmapFactory.Options[3];

    private Resources resources;
    private Context context;

    public CrGraphicsEngine(Context context)
    {
        this.context = context;
        this.resources = context.getResources();

        this.setBitmapFactoryOptionsPresets();
        this.setCache();
    }

    /**
     * Helper method that recycles the bitmap on an ImageView if it exists.
     *
     * @param imageView
     */
    public static void recycleImageFromImageView(ImageView imageView)
    {
        if (null != imageView)
        {
            // The bitmap is recycled before the view is cleared. Any other holder of the same
            // Bitmap is left with a recycled one; an engine cache decodes that key again.
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapDrawable)
            {
                BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                bitmap.recycle();
            }
            imageView.setImageDrawable(null);
        }
    }

    /**
     * A helper method to calculate the inSampleSize bitmap factory option.
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Only downsamples; an image within both bounds keeps 1. Example: a 4000x3000 image with
        // 1000x1000 requested gives ratios 4 and 3, so 3 is used.
        if (height > reqHeight || width > reqWidth)
        {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float)height / (float)reqHeight);
            // Ratios round to nearest, so 1.4 gives 1 and 1.5 gives 2. A zero request dimension
            // makes that ratio infinite, which rounds to Integer.MAX_VALUE, so the other ratio is
            // chosen.
            final int widthRatio = Math.round((float)width / (float)reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Sets the Bitmap Factory Options presets.
     */
    public void setBitmapFactoryOptionsPresets()
    {

        // Only the first two slots are rebuilt; the custom slot keeps whatever it held.
        bitmapFactoryOptions[DEFAULT_OPTIONS] = new BitmapFactory.Options();
        bitmapFactoryOptions[DEFAULT_OPTIONS].inDither = false;
        bitmapFactoryOptions[DEFAULT_OPTIONS].inPreferredConfig = defaultColorConfig;

        bitmapFactoryOptions[PURGABLE_OPTIONS] = new BitmapFactory.Options();
        bitmapFactoryOptions[PURGABLE_OPTIONS].inDither = false;
        bitmapFactoryOptions[PURGABLE_OPTIONS].inPurgeable = true;
        bitmapFactoryOptions[PURGABLE_OPTIONS].inPreferredConfig = defaultColorConfig;
    }

    private void setCache()
    {
        this.cacheInt = new SparseArray<>();
        this.cacheUri = new HashMap<>();
        this.cacheString = new HashMap<>();
    }

    public void clearCache()
    {
        this.cacheInt.clear();
        this.cacheUri.clear();
        this.cacheString.clear();
    }

    /**
     * Loads a Bitmap synchronously optionally caching the Bitmap for further usages.  Use this
     * method if the current thread is already a worker thread.  The options param should
     * be the int constant that points to a set of bitmap factory options defined as a preset
     * in this engine.  The option sets are:
     * <p>
     * {@link #DEFAULT_OPTIONS}
     * {@link #PURGABLE_OPTIONS}
     * {@link #CUSTOM_OPTIONS}
     *
     * @param path
     * @param imageView
     * @param options
     * @param useCache
     * @return True if the operation succeeded else false.
     */
    public boolean loadBitmapSync(String path, ImageView imageView, int options, boolean useCache)
    {
        // options must be 0 to 2, or the array access throws out of this method uncaught. A failed
        // decode is not cached, so the next call decodes again.
        try
        {
            Bitmap bitmap;
            if (useCache)
            {
                bitmap = cacheString.get(path);

                if (null == bitmap || bitmap.isRecycled())
                {
                    bitmap = BitmapFactory.decodeFile(path, bitmapFactoryOptions[options]);
                    if (bitmap == null)
                    {
                        return false;
                    }
                    cacheString.put(path, bitmap);
                }

            }
            else
            {
                bitmap = BitmapFactory.decodeFile(path, bitmapFactoryOptions[options]);
                if (bitmap == null)
                {
                    return false;
                }

            }

            final Bitmap loaded = bitmap;
            imageView.post(() -> imageView.setImageBitmap(loaded));

        }
        catch (OutOfMemoryError e)
        {
            return false;
        }

        return true;
    }

    /**
     * Loads a Bitmap synchronously optionally caching the Bitmap for further usages.  Use this
     * method if the current thread is already a worker thread.  The options param should
     * be the int constant that points to a set of bitmap factory options defined as a preset
     * in this engine.  The option sets are:
     * <p>
     * {@link #DEFAULT_OPTIONS}
     * {@link #PURGABLE_OPTIONS}
     * {@link #CUSTOM_OPTIONS}
     *
     * @param resource
     * @param view
     * @param options
     * @param useCache
     * @return True if the operation succeeded else false.
     */
    public boolean loadBitmapSync(Integer resource, View view, int options, boolean useCache)
    {
        try
        {
            Bitmap bitmap;
            if (useCache)
            {
                bitmap = cacheInt.get(resource);

                if (null == bitmap || bitmap.isRecycled())
                {
                    bitmap = BitmapFactory.decodeResource(resources, resource, bitmapFactoryOptions[options]);
                    if (bitmap == null)
                    {
                        return false;
                    }
                    cacheInt.put(resource, bitmap);
                }

            }
            else
            {
                bitmap = BitmapFactory.decodeResource(resources, resource, bitmapFactoryOptions[options]);
                if (bitmap == null)
                {
                    return false;
                }

            }

            // A view of another type still has its bitmap decoded and cached, and the method
            // returns true.
            final Bitmap loaded = bitmap;
            if (view instanceof ImageView)
            {
                view.post(() -> ((ImageView)view).setImageBitmap(loaded));
            }
            else if (view instanceof CrImageView)
            {
                view.post(() -> ((CrImageView)view).setImageBitmap(loaded));
            }

        }
        catch (OutOfMemoryError e)
        {
            return false;
        }

        return true;
    }

    /**
     * Loads a Bitmap synchronously optionally caching the Bitmap for further usages.  Use this
     * method if the current thread is already a worker thread.  The options param should
     * be the int constant that points to a set of bitmap factory options defined as a preset
     * in this engine.  The option sets are:
     * <p>
     * {@link #DEFAULT_OPTIONS}
     * {@link #PURGABLE_OPTIONS}
     * {@link #CUSTOM_OPTIONS}
     *
     * @param uri
     * @param imageView
     * @param options
     * @param useCache
     * @return True if the operation succeeded else false.
     */
    public boolean loadBitmapSync(Uri uri, ImageView imageView, int options, boolean useCache)
    {
        try
        {
            Bitmap bitmap;
            if (useCache)
            {
                bitmap = cacheUri.get(uri);

                if (null == bitmap || bitmap.isRecycled())
                {
                    InputStream cachedStream = context.getContentResolver().openInputStream(uri);
                    try
                    {
                        bitmap = BitmapFactory.decodeStream(cachedStream, null, bitmapFactoryOptions[options]);
                    }
                    finally
                    {
                        if (cachedStream != null) cachedStream.close();
                    }
                    if (bitmap == null)
                    {
                        return false;
                    }
                    cacheUri.put(uri, bitmap);
                }

            }
            else
            {
                InputStream stream = context.getContentResolver().openInputStream(uri);
                try
                {
                    bitmap = BitmapFactory.decodeStream(stream, null, bitmapFactoryOptions[options]);
                }
                finally
                {
                    if (stream != null) stream.close();
                }
                if (bitmap == null)
                {
                    return false;
                }
            }

            final Bitmap loaded = bitmap;
            imageView.post(() -> imageView.setImageBitmap(loaded));

        }
        catch (OutOfMemoryError e)
        {
            return false;
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    /**
     * Loads a bitmap asynchronously.
     *
     * @param context
     * @param data
     * @param view
     */
    public void loadBitmapAsync(Context context, Object data, View view)
    {
        this.loadBitmapAsync(context, data, view, null, null);
    }

    /**
     * Loads a bitmap asynchronously with the given bitmap factory options.
     *
     * @param context
     * @param data
     * @param imageView
     * @param options
     */
    public void loadBitmapAsync(Context context, Object data, ImageView imageView, BitmapFactory.Options options)
    {
        this.loadBitmapAsync(context, data, imageView, options, null);
    }

    /**
     * Loads a bitmap asynchronously.  The options param should be an int constant
     * that points to a set of bitmap factory options defined as a preset in this
     * engine.  The option sets are:
     * <p>
     * {@link #DEFAULT_OPTIONS}
     * {@link #PURGABLE_OPTIONS}
     * {@link #CUSTOM_OPTIONS}
     *
     * @param context
     * @param data
     * @param imageView
     * @param options
     */
    public void loadBitmapAsync(Context context, Object data, ImageView imageView, int options)
    {
        this.loadBitmapAsync(context, data, imageView, bitmapFactoryOptions[options], null);
    }

    /**
     * Loads a bitmap asynchronously with the given bitmap factory options and notifies
     * the callback when done.
     *
     * @param context
     * @param data
     * @param view
     * @param options
     * @param callBack
     */
    public void loadBitmapAsync(Context context, Object data, View view, BitmapFactory.Options options, CrCallBack callBack)
    {

        // Only ImageView requests go through cancelPotentialWork and get a placeholder.
        // CrImageView requests always start a task, so among overlapping ones the last to finish
        // wins. Any other view gets no task and no callback.
        if (view instanceof ImageView)
        {
            ImageView imageView = (ImageView)view;

            if (this.cancelPotentialWork(data, imageView))
            {
                CrBitmapLoaderTask task = new CrBitmapLoaderTask(context, view, options, callBack);
                // The placeholder links the view to its task so the next request can find and
                // cancel it. It is set before execution so the task is findable at once.
                CrAsyncDrawable asyncDrawable = new CrAsyncDrawable(context.getResources(), null, task);
                imageView.setImageDrawable(asyncDrawable);

                CrAsyncTaskUtility.forceConcurrentExecute(task, data);
            }
        }
        else if (view instanceof CrImageView)
        {
            CrBitmapLoaderTask task = new CrBitmapLoaderTask(context, view, options, callBack);

            CrAsyncTaskUtility.forceConcurrentExecute(task, data);
        }

    }

    /**
     * Cancels an already working <code>CrBitmapLoaderTask</code> on the specified <code>ImageView</code>
     * if its associated data is not the same as the specified data.  Otherwise it returns false.
     *
     * @param data      May reside in a <code>CrBitmapLoaderTask</code>.
     * @param imageView May be loading data.
     * @return
     */
    public boolean cancelPotentialWork(Object data, ImageView imageView)
    {

        CrBitmapLoaderTask bitmapWorkerTask = getBitmapLoaderTask(imageView);

        if (bitmapWorkerTask != null)
        {
            final Object bitmapData = bitmapWorkerTask.data;
            // Reference comparison: equal but distinct Strings or Uris count as new data and
            // cancel the running task.
            if (bitmapData != data)
            {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            }
            else
            {
                // The same data is already being worked, so we don't want to cancel
                return false;
            }
        }
        // true tells the caller to start a new task.
        return true;
    }

    /**
     * If there is an existing work being done and managed by a <code>CrAsyncDrawable</code>,
     * this method returns the <code>CrBitmapLoaderTask</code> if it is managing work on the
     * specified <code>ImageView</code>.
     *
     * @param imageView The <code>ImageView</code> that the work may be managing.
     * @return Returns the <code>CrBitmapLoaderTask</code> managing work on the
     * <code>ImageView</code>, returns null if not found.
     */
    public CrBitmapLoaderTask getBitmapLoaderTask(ImageView imageView)
    {
        if (imageView != null)
        {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof CrAsyncDrawable)
            {
                CrAsyncDrawable asyncDrawable = (CrAsyncDrawable)drawable;
                return asyncDrawable.getBitmapLoaderTask();
            }
        }

        return null;
    }

    public Context getContext()
    {
        return context;
    }

    public void setContext(Context context)
    {
        // Only Uri loads use this context; resources stays bound to the constructor's context.
        this.context = context;
    }

    /**
     * Works on the preset at index options. It reads that preset's outWidth and outHeight as they
     * stand, since nothing is decoded here, and stores the sample size there. The custom slot is
     * then replaced with fresh default Options.
     */
    public void setCustomBitmapFactoryOptions(int options, int reqWidth, int reqHeight)
    {

        BitmapFactory.Options opts = bitmapFactoryOptions[options];

        opts.inJustDecodeBounds = true;

        // Calculate inSampleSize
        opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);

        opts.inJustDecodeBounds = false;

        // Reset custom options preset
        bitmapFactoryOptions[CUSTOM_OPTIONS] = new BitmapFactory.Options();

    }

}
