/*
 * Static color helpers: colorfromHex turns a hex string into a packed ARGB int, maskBitmap redraws
 * a bitmap through a color matrix that adds a color to its pixels, and colorAnimation fades an
 * ImageView's color filter between two colors over time.
 */
package com.cysanor.framework.core.graphics;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.widget.ImageView;

import java.math.BigInteger;

public class CrColorUtility {

    public static int colorfromHex(String color)
    {
        // Every "0x" is stripped; any other character that is not a hex digit makes BigInteger
        // throw NumberFormatException.
        String colorString = color.replace("0x", "");

        if (colorString.length() == 6)
        {
            // Six digits get a full alpha prefix, so "0x112233" becomes "FF112233"; intValue keeps
            // the low 32 bits, giving 0xFF112233 as a negative int.
            colorString = "FF" + colorString;
        }

        return (new BigInteger(colorString, 16)).intValue();
    }

    // Mask image with a certain color
    public static Bitmap maskBitmap(Bitmap bmpOriginal, int color)
    {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inScaled = false;

        Bitmap bmpMask = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);
        float a = (float)((color >> 24) & 0xFF);
        float r = (float)((color >> 16) & 0xFF);
        float g = (float)((color >> 8) & 0xFF);
        float b = (float)(color & 0xFF);

        // Each output channel is the channel plus the color component scaled by pixel alpha,
        // clamped to 255; a black opaque pixel with color 0xFF804000 becomes R 128, G 64, B 0, A
        // 255.
        float matrix[] = {
                1,0,0,r/255,0,
                0,1,0,g/255,0,
                0,0,1,b/255,0,
                0,0,0,a/255,0,
        };

        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
        Paint paint = new Paint();

        paint.setColorFilter(colorFilter);

        Canvas myCanvas = new Canvas(bmpMask);
        // Density 0 is Bitmap.DENSITY_NONE, so the source is drawn pixel for pixel without density
        // scaling.
        myCanvas.setDensity(0);
        myCanvas.drawBitmap(bmpOriginal, 0, 0, paint);

        return bmpMask;
    }

    public static <T extends ImageView> void colorAnimation(final T view, final int fromColor, final int toColor, int duration) {
        float fromHSV[] = new float[3];
        float toHSV[] = new float[3];

        Color.colorToHSV(toColor, toHSV);
        Color.colorToHSV(fromColor, fromHSV);

        android.animation.ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(duration);

        // One array is reused on every frame instead of allocating per update.
        final float[] hsv = new float[3];

        anim.addUpdateListener(animation -> {
            // Transition along each axis of HSV (hue, saturation, value)
            hsv[0] = fromHSV[0] + (toHSV[0]-fromHSV[0])*animation.getAnimatedFraction();
            hsv[1] = fromHSV[1] + (toHSV[1]-fromHSV[1])*animation.getAnimatedFraction();
            hsv[2] = fromHSV[2] + (toHSV[2]-fromHSV[2])*animation.getAnimatedFraction();

            view.setColorFilter(Color.HSVToColor(hsv));
        });

        anim.start();
    }

}
