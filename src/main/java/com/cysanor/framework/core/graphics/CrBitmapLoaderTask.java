/*
 * Decodes one image off the UI thread and shows it in a view. The source object arrives as the
 * first execute parameter and is stored in the public data field, which the graphics engines
 * compare by identity to decide whether to cancel this task. doInBackground picks the decoder by
 * type: a Uri opens through the context's content resolver, an http or https String is fetched
 * over HttpURLConnection, any other String is read as a file path, and an Integer is a resource
 * id. Failed attempts are retried a bounded number of times. onPostExecute then sets the bitmap on
 * whichever view reference the constructor kept and fires the callback.
 */
package com.cysanor.framework.core.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.cysanor.framework.core.general.support.CrCallBack;
import com.cysanor.framework.core.views.CrImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

@Deprecated
public class CrBitmapLoaderTask extends AsyncTask<Object, Void, Bitmap>
{

    /**
     * Both timeouts are in milliseconds and apply only to the http/https branch.
     */
    private static final int READ_TIMEOUT = 30000;
    private static final int CONNECT_TIMEOUT = 30000;

    /**
     * Null until doInBackground runs, so a task that has not started yet never matches new data in
     * the engines' identity check.
     */
    public Object data = null;

    private Context context = null;

    private BitmapFactory.Options bitOptions;

    /**
     * Weak so a pending task does not keep the view alive; the constructor sets at most one of the
     * two references.
     */
    private final WeakReference<ImageView> imageViewReference;
    private final WeakReference<CrImageView> crImageViewReference;

    private CrCallBack callBack = null;

    /**
     * Constructor
     *
     * @param context
     * @param imageView
     */
    public CrBitmapLoaderTask(Context context, View imageView)
    {
        // Delegates with a fresh default options object from CrGraphicsEngine2, which is not
        // purgeable, and no callback.
        this(context, imageView, CrGraphicsEngine2.getDefaultBitmapFactoryOptions());
    }

    /**
     * Constructor
     *
     * @param context
     * @param imageView
     * @param options
     */
    public CrBitmapLoaderTask(Context context, View imageView, BitmapFactory.Options options)
    {
        this(context, imageView, options, null);
    }

    /**
     * Constructor
     *
     * @param context
     * @param imageView
     * @param options
     * @param callBack
     */
    public CrBitmapLoaderTask(Context context, View imageView, BitmapFactory.Options options, CrCallBack callBack)
    {
        this.context = context;

        // ImageView is checked first; a view of neither type leaves both references null, so the
        // bitmap is never shown but the callback still runs.
        if (imageView instanceof ImageView)
        {
            this.imageViewReference = new WeakReference<ImageView>((ImageView)imageView);
            this.crImageViewReference = null;
        }
        else if (imageView instanceof CrImageView)
        {
            this.crImageViewReference = new WeakReference<>((CrImageView)imageView);
            this.imageViewReference = null;
        }
        else
        {
            this.crImageViewReference = null;
            this.imageViewReference = null;
        }

        this.bitOptions = options;

        this.callBack = callBack;

    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

    }

    @Override
    protected Bitmap doInBackground(Object... params)
    {

        // Needs at least one parameter; a null source returns null at once.
        this.data = params[0];

        if (data == null)
        {
            return null;
        }

        // Reached when a caller passes null options, as the engines' shorter loadBitmapAsync
        // overloads do; the purgeable options built here are kept and reused for every retry.
        if (this.bitOptions == null)
        {

            this.bitOptions = new BitmapFactory.Options();
            this.bitOptions.inDither = false;
            this.bitOptions.inPurgeable = true;
            this.bitOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        // Non-http sources get up to four attempts as the counter falls 3, 2, 1, 0. A Uri or
        // Integer without a context, or a source of any other type, decodes nothing and only uses
        // up attempts.
        int maxTries = 3;

        Bitmap ret = null;

        while (maxTries >= 0 && ret == null)
        {

            try
            {
                if (this.data instanceof Uri && this.context != null)
                {

                    InputStream is = this.context.getContentResolver().openInputStream((Uri)this.data);

                    try
                    {
                        ret = BitmapFactory.decodeStream(is, null, this.bitOptions);
                    }
                    finally
                    {
                        if (is != null)
                        {
                            // Closed in finally so the stream is released even when decoding
                            // throws OutOfMemoryError.
                            is.close();
                        }
                    }

                }
                else if (this.data instanceof String)
                {
                    if (((String)this.data).startsWith("http://") || ((String)this.data).startsWith("https://"))
                    {

                        URL url = new URL((String)this.data);

                        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                        connection.setConnectTimeout(CONNECT_TIMEOUT);
                        connection.setReadTimeout(READ_TIMEOUT);
                        connection.setInstanceFollowRedirects(true);
                        try
                        {
                            InputStream is = connection.getInputStream();

                            try
                            {
                                ret = BitmapFactory.decodeStream(is, null, bitOptions);

                                // Together with the decrement after the branch, an http attempt
                                // costs two tries, so the counter goes 3 to 1 to -1 and only two
                                // downloads are made.
                                --maxTries;
                            }
                            finally
                            {
                                is.close();
                            }
                        }
                        finally
                        {
                            connection.disconnect();
                        }
                    }
                    else
                    {
                        ret = BitmapFactory.decodeFile((String)this.data, bitOptions);
                    }

                }
                else if (this.data instanceof Integer && this.context != null)
                {

                    ret = BitmapFactory.decodeResource(this.context.getResources(), (Integer)this.data, this.bitOptions);
                }

                // Every attempt counts, also when decoding yielded nothing
                --maxTries;
            }
            catch (OutOfMemoryError e)
            {
                // Something is using a lot of memory, maybe the bitmap we are trying to load!?
                // Try to free up some memory and try again.
                System.gc();
                // Cleared so the loop condition allows another attempt while tries remain.
                ret = null;
                --maxTries;
                try
                {
                    // Brief pause after requesting garbage collection; an interrupt only ends the
                    // pause and the loop continues.
                    Thread.sleep(100);
                }
                catch (InterruptedException e2)
                {
                    // Interrupted
                }
            }
            catch (IOException e)
            {
                ret = null;
                --maxTries;
            }

        }

        return ret;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        // A cancelled task discards its result so the view keeps its current drawable.
        if (isCancelled())
        {
            bitmap = null;
        }

        if(bitmap != null)
        {
            if(this.imageViewReference != null)
            {
                ImageView imageView = imageViewReference.get();
                if (imageView != null)
                {
                    imageView.setImageBitmap(bitmap);
                }
            }
            else if(this.crImageViewReference != null)
            {
                CrImageView imageView = crImageViewReference.get();
                if (imageView != null)
                {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        if (this.callBack != null)
        {
            // Called whether or not a bitmap was shown; it carries no result, only the signal that
            // the task finished.
            this.callBack.callback(null, 0);
        }

    }

}
