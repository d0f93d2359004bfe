// Stand-in for Glide (com.bumptech.glide.load.engine): disk cache strategy.
package com.bumptech.glide.load.engine;

public abstract class DiskCacheStrategy {
}
