// Stand-in for Glide (com.bumptech.glide.load): key of a custom request option.
package com.bumptech.glide.load;

public final class Option<T> {
}
