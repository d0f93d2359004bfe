// Stand-in for Glide (com.bumptech.glide.load): signature key of a load.
package com.bumptech.glide.load;

public interface Key {
}
