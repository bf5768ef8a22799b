package com.cysanor.framework.core.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;
import android.widget.ImageView;

import com.cysanor.framework.core.async.CrAsyncTaskUtility;
import com.cysanor.framework.core.general.support.CrCallBack;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Loads and caches bitmaps like CrGraphicsEngine, with two presets, and loads asynchronously only
 * into an ImageView.
 */
@Deprecated
public class CrGraphicsEngine2
{

    private static final Bitmap.Config defaultColorConfig = Bitmap.Config.ARGB_8888;

    public static final int DEFAULT_OPTIONS = 0;
    public static final int PURGABLE_OPTIONS = 1;

    public HashMap<Uri, Bitmap> cacheUri;
    public HashMap<String, Bitmap> cacheString;
    private SparseArray<Bitmap> cacheInt;

    /**
     * Static and shared by all instances, and each constructor replaces both objects. It is
     * separate from CrGraphicsEngine's array.
     */
    private static final BitmapFactory.Options[] bitmapFactoryOptions = new BitmapFactory.Options[2];

    private Resources resources;
    private Context context;

    public CrGraphicsEngine2(Context context)
    {
        this.context = context;
        this.resources = context.getResources();

        this.setBitmapFactoryOptionsPresets();
        this.setCache();
    }

    /**
     * Returns a new object per call, so a caller may change it without affecting other tasks. The
     * two-argument CrBitmapLoaderTask constructor uses it.
     */
    public static BitmapFactory.Options getDefaultBitmapFactoryOptions()
    {

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inDither = false;
        options.inPreferredConfig = defaultColorConfig;

        return options;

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
     * Sets the Bitmap Factory Options presets.
     */
    public void setBitmapFactoryOptionsPresets()
    {

        bitmapFactoryOptions[DEFAULT_OPTIONS] = new BitmapFactory.Options();
        bitmapFactoryOptions[DEFAULT_OPTIONS].inDither = false;
        bitmapFactoryOptions[DEFAULT_OPTIONS].inPreferredConfig = defaultColorConfig;

        bitmapFactoryOptions[PURGABLE_OPTIONS] = new BitmapFactory.Options();
        bitmapFactoryOptions[PURGABLE_OPTIONS].inDither = false;
        // This preset leaves inPurgeable false, so it decodes the same way as DEFAULT_OPTIONS.
        bitmapFactoryOptions[PURGABLE_OPTIONS].inPurgeable = false;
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
        // Cleared bitmaps are not recycled; views already showing them keep them.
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
     *
     * @param path
     * @param imageView
     * @param options
     * @param useCache
     * @return True if the operation succeeded else false.
     */
    public boolean loadBitmapSync(String path, ImageView imageView, int options, boolean useCache)
    {
        // options must be 0 or 1, or the array access throws uncaught. Failed decodes are not
        // cached, and a cached bitmap is returned for any preset.
        try
        {
            Bitmap bitmap;
            if (useCache)
            {
                bitmap = cacheString.get(path);

                if (null == bitmap || bitmap.isRecycled())
                {
                    bitmap = BitmapFactory.decodeFile(path, bitmapFactoryOptions[options]);
                    if (bitmap == null) return false;
                    cacheString.put(path, bitmap);
                }

            }
            else
            {
                bitmap = BitmapFactory.decodeFile(path, bitmapFactoryOptions[options]);
                if (bitmap == null) return false;

            }

            final Bitmap loaded = bitmap;
            imageView.post(() -> imageView.setImageBitmap(loaded));

        } catch (OutOfMemoryError e)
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
     *
     * @param resource
     * @param imageView
     * @param options
     * @param useCache
     * @return True if the operation succeeded else false.
     */
    public boolean loadBitmapSync(Integer resource, ImageView imageView, int options, boolean useCache)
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
                    if (bitmap == null) return false;
                    cacheInt.put(resource, bitmap);
                }

            }
            else
            {
                bitmap = BitmapFactory.decodeResource(resources, resource, bitmapFactoryOptions[options]);
                if (bitmap == null) return false;

            }

            final Bitmap loaded = bitmap;
            imageView.post(() -> imageView.setImageBitmap(loaded));

        } catch (OutOfMemoryError e)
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
                    } finally
                    {
                        if (cachedStream != null) cachedStream.close();
                    }
                    if (bitmap == null) return false;
                    cacheUri.put(uri, bitmap);
                }

            }
            else
            {
                InputStream stream = context.getContentResolver().openInputStream(uri);
                try
                {
                    bitmap = BitmapFactory.decodeStream(stream, null, bitmapFactoryOptions[options]);
                } finally
                {
                    if (stream != null) stream.close();
                }
                if (bitmap == null) return false;

            }

            final Bitmap loaded = bitmap;
            imageView.post(() -> imageView.setImageBitmap(loaded));

        } catch (OutOfMemoryError e)
        {
            return false;
        } catch (Exception e)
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
     * @param imageView
     */
    public void loadBitmapAsync(Context context, Object data, ImageView imageView)
    {
        // Passes null options, so the task builds its own set with inPurgeable true, unlike both
        // presets here.
        this.loadBitmapAsync(context, data, imageView, null, null);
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
     * Loads a bitmap asynchronously with the given bitmap factory options and notifies
     * the callback when done.
     *
     * @param context
     * @param data
     * @param imageView
     * @param options
     * @param callBack
     */
    public void loadBitmapAsync(Context context, Object data, ImageView imageView, BitmapFactory.Options options, CrCallBack callBack)
    {

        if (this.cancelPotentialWork(data, imageView))
        {
            CrBitmapLoaderTask task = new CrBitmapLoaderTask(context, imageView, options, callBack);
            CrAsyncDrawable asyncDrawable = new CrAsyncDrawable(context.getResources(), null, task);
            // The placeholder ties the view to its task before it runs, so a later call can find
            // and cancel it.
            imageView.setImageDrawable(asyncDrawable);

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
}
