// Stand-in for Glide (com.bumptech.glide.request): listener of a request.
package com.bumptech.glide.request;

public interface RequestListener<R> {
}
