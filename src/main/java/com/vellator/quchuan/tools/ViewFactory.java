/*
 * Builds a centre-cropped ImageView and starts Universal Image Loader fetching the URL into it
 * with the shared QcAppliction options.
 */
package com.vellator.quchuan.tools;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellator.quchuan.QcAppliction;

public class ViewFactory {
    public static ImageView getImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Loading runs asynchronously, so the view is returned before the image arrives.
        ImageLoader.getInstance().displayImage(url, imageView, QcAppliction.options);
        return imageView;
    }
}
