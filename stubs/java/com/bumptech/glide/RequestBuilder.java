// Stand-in for Glide (com.bumptech.glide): loads a URL off the main thread into an ImageView.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class RequestBuilder<TranscodeType> extends BaseRequestOptions<RequestBuilder<TranscodeType>> {
    protected List<RequestListener<TranscodeType>> requestListeners;
    private final Glide glide;
    private Object model;

    protected RequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass,
                             Context context) {
        this.glide = glide;
        apply(requestManager.requestOptions);
    }

    public RequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        // The listener is dropped and never told of the result, unlike Glide, which reports each
        // load's success or failure to it.
        return this;
    }

    public RequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        return (RequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    public RequestBuilder<TranscodeType> clone() {
        RequestBuilder<TranscodeType> copy = (RequestBuilder<TranscodeType>) super.clone();
        if (requestListeners != null) {
            copy.requestListeners = new ArrayList<>(requestListeners);
        }
        return copy;
    }

    public RequestBuilder<TranscodeType> load(Object model) {
        return loadGeneric(model);
    }

    public RequestBuilder<TranscodeType> loadGeneric(Object model) {
        this.model = model;
        return this;
    }

    public void into(ImageView view) {
        Object request = new Object();
        view.setTag(request);
        view.setImageResource(getResourceId("placeholder"));
        // Every model becomes a URL string fetched over HTTP with no cache, and the size and scale
        // options are not applied, whereas Glide also loads files, resources and URIs.
        String url = String.valueOf(model);
        int errorId = getResourceId("error");
        glide.executor.execute(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                Log.w("Glide", "Load failed for " + url, e);
            }
            Bitmap result = bitmap;
            glide.mainHandler.post(() -> {
                if (view.getTag() != request) {
                    return;
                }
                view.setTag(null);
                if (result != null) {
                    view.setImageBitmap(result);
                } else if (errorId != 0) {
                    view.setImageResource(errorId);
                }
            });
        });
    }
}
