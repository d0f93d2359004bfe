// Stand-in for Glide (com.bumptech.glide.load.resource.bitmap): downsample strategy.
package com.bumptech.glide.load.resource.bitmap;

public abstract class DownsampleStrategy {
}
