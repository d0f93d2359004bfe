/*
 * Loads a URL into an ImageView as a bitmap through the app's Glide request types, with a
 * placeholder while loading and the error image on failure.
 */
package com.midevel.vpn.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.midevel.vpn.glide.GlideRequest;
import com.midevel.vpn.glide.GlideRequests;
import com.bumptech.glide.Glide;

public class DisplayUtil {

    public static void displayImage(ImageView imageView, String url, int placeHolder, int errorHolder) {
        if (imageView == null) {
            return;
        }

        // A null or empty URL skips Glide and shows the error image at once.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(errorHolder);
            return;
        }

        GlideRequest<Bitmap> request = ((GlideRequests) Glide.with(imageView)).asBitmap();

        request.loadGeneric(url);

        request.placeholder(placeHolder)
                .fallback(errorHolder)
                .error(errorHolder)
                .into(imageView);
    }
}
