// Stand-in for Glide (com.bumptech.glide.load): resource transformation.
package com.bumptech.glide.load;

public interface Transformation<T> {
}
