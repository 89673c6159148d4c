/*
 * Wraps two image libraries around a single ImageView given at construction: Universal Image
 * Loader's shared instance for plain loads and pre-caching, and Picasso for rounded, bordered
 * images. The loaderUrl overloads all funnel into the three-argument form, which shows a progress
 * drawable while loading, caches in memory and on disk, and forwards completion or failure to an
 * optional listener. preCacheImage only fetches to the disk cache, with no view, so a later
 * loaderUrl call for the same URL can be served from disk.
 */
package com.zalravel.zalravel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.barracuda.app.R;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class ImageLoader {

    /**
     * Obtained through getInstance, so caches and configuration are shared by every ImageLoader
     * wrapper.
     */
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private Context context;
    private ImageView imageView;

    public interface ImageLoadListener {
        void onLoadingComplete(Bitmap loadedImage);

        void onFailed();
    }

    public ImageLoader(Context context, ImageView imageView) {
        super();
        this.context = context;
        this.imageView = imageView;
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    public void preCacheImage(String imageUrl) {
        // An empty URL is skipped before any options are built; the argument must not be null,
        // since isEmpty is called on it.
        if (imageUrl.isEmpty()) {
            return;
        }

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
        // With no target view and no listener, the image is only fetched and written to disk,
        // memory caching being off for this request.
        imageLoader.loadImage(imageUrl, null, options, null, null);
    }

    public void loaderRoundingUrl(String urlImage, int color) {

        if (urlImage == null)
            return;

        // Border in the given colour, 2 dp wide, corner radius 60 dp without oval mode; fit()
        // sizes the image to the view before the transformation runs.
        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(color)
                .borderWidthDp(2)
                .cornerRadiusDp(60)
                .oval(false)
                .build();

        try {
            Picasso.with(context)
                    .load(urlImage)
                    .fit()
                    .transform(transformation)
                    .noFade()
                    .error(R.mipmap.ic_pic_take36dp)
                    .into(imageView);
        } catch (Exception e) {
            // Only errors thrown while building the request land here and are logged; errors
            // during the load itself show the error mipmap instead.
            Log.w("Picasso", "Error loader " + urlImage, e);
        }
    }

    public void loaderUrl(String url) {
        loaderUrl(url, 0, null);
    }

    public void loaderUrl(String urlImage, int fallbackImageRes) {
        loaderUrl(urlImage, fallbackImageRes, null);
    }

    public void loaderUrl(String urlImage, int fallbackImageRes, final ImageLoadListener listener) {
        Log.i("ViewImageLoader", "Loading: " + urlImage);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.progress_drawable)
                .cacheInMemory(true)
                .cacheOnDisk(true);

        // Resource id 0, as passed by the one-argument overload, or any non-positive value keeps
        // the library defaults for failed and empty URIs.
        if (fallbackImageRes > 0)
            builder.showImageOnFail(fallbackImageRes).showImageForEmptyUri(fallbackImageRes);

        DisplayImageOptions defaultOptions = builder.build();

        // Only failure and completion reach the caller's listener; start and cancel are ignored,
        // so a cancelled load calls neither method.
        ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (listener != null) {
                    listener.onLoadingComplete(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        };

        imageLoader.displayImage(urlImage, imageView, defaultOptions, imageLoadingListener);
    }

}
