/*
 * Loads images into ImageViews with Picasso. Channel logos join a base address with the given
 * name, while the two blur-named methods take imageURL as a full URI. The three methods with
 * callbacks first load from cache only; on failure they record the exception, log an event,
 * increment a shared counter and load again without that policy, so the network may be used.
 * setImagesTransform goes straight to a normal load with the given transformation, resizing to a
 * fixed 60x45 dp on non-tablets.
 */
package com.velbevo.zekart.wildparktv.images;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.velbevo.zekart.wildparktv.FirebaseUtils;
import com.velbevo.zekart.wildparktv.R;
import com.velbevo.zekart.wildparktv.utility.ConvertSizeValue;

public class PicassoSetImages {

    private static final String TAG = "PicassoSetImages";

    /**
     * Default base for logo names when the system property is unset.
     */
    private static final String URL_IMG = "https://media.example/images/channels/";

    /**
     * The base address is a setting, the system property wildparktv.logo.url, with URL_IMG as
     * its default.
     */
    private static String urlImg() {
        return System.getProperty("wildparktv.logo.url", URL_IMG);
    }

    /**
     * Incremented on each failed cache-only load in any of the three cache-first methods; nothing
     * here resets it.
     */
    private static int counterCacheError = 0;

    public static void setImages(final String imageURL, final ImageView image) {
        // The base and the name are joined with no separator added, so the name must fit directly
        // after the base.
        Picasso.get()
            .load(Uri.parse(urlImg() + imageURL))
            .networkPolicy(NetworkPolicy.OFFLINE)
            .into(image, new Callback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "PicassoSetImages.setImages:onSuccess run!");
                }

                @Override
                public void onError(Exception e) {
                    FirebaseUtils.recordException(e);
                    FirebaseUtils.logEvent("picasso", "Image cache failed: " + e.getLocalizedMessage());
                    Log.e(TAG, "Exception in setImages", e);
                    counterCacheError++;
                    // The retry has no network policy and no callback, so it may download, and a
                    // failure here is not recorded.
                    Picasso.get()
                        .load(Uri.parse(urlImg() + imageURL))
                        .into(image);
                }
            });

    }


    public static void setImagesTransform(Context context, final String imageURL, final ImageView image, Transformation transformation) {

        // The isTablet resource flag selects the path; phones get a fixed size, tablets keep the
        // image's own size.
        if( !context.getResources().getBoolean(R.bool.isTablet) ){

            Picasso.get()
                    .load(Uri.parse(urlImg() + imageURL))
                    .transform(transformation)
                    .resize(ConvertSizeValue.convertDpToPixel(60,context),ConvertSizeValue.convertDpToPixel(45,context))
                    .into(image);

        }else{

            Picasso.get()
                    .load(Uri.parse(urlImg() + imageURL))
                    .transform(transformation)
                    .into(image);
        }

    }

    /**
     * Both loads take imageURL as a complete URI.
     */
    public static void setImagesBlurTransform(final String imageURL, final ImageView image) {

        // fit waits until the ImageView is measured and scales to its size, and centerCrop fills
        // the view by cropping the excess.
        Picasso.get()
                .load(Uri.parse(imageURL))
                .fit()
                .centerCrop()
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(image, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "PicassoSetImages.setImagesBlurTransform:onSuccess run!");
                    }

                    @Override
                    public void onError(Exception ex) {
                        FirebaseUtils.recordException(ex);
                        FirebaseUtils.logEvent("picasso", "Image cache failed: " + ex.getLocalizedMessage());
                        Log.e(TAG, "Exception in setImagesBlurTransform", ex);
                        counterCacheError++;
                        // The retry keeps fit and centerCrop so the image is sized the same as a
                        // cache hit.
                        Picasso.get()
                                .load(Uri.parse(imageURL))
                                .fit()
                                .centerCrop()
                                .into(image);
                    }

                });

    }

    /**
     * Runs the same chain as setImagesBlurTransform, with the same cache-first load and retry;
     * neither method applies a transformation.
     */
    public static void setImagesScaleBlurTransform(final String imageURL, final ImageView image) {

        Picasso.get()
                .load(Uri.parse(imageURL))
                .fit()
                .centerCrop()
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(image, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "PicassoSetImages.setImagesScaleBlurTransform:onSuccess run!");
                    }

                    @Override
                    public void onError(Exception ex) {
                        FirebaseUtils.recordException(ex);
                        FirebaseUtils.logEvent("picasso", "Image cache failed: " + ex.getLocalizedMessage());
                        Log.e(TAG, "Exception in setImagesScaleBlurTransform", ex);
                        counterCacheError++;
                        Picasso.get()
                                .load(Uri.parse(imageURL))
                                .fit()
                                .centerCrop()
                                .into(image);
                    }
                });

    }
}
