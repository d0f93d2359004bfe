// Stand-in for Glide (com.bumptech.glide.request): plain request options.
package com.bumptech.glide.request;

public class RequestOptions extends BaseRequestOptions<RequestOptions> {
}
