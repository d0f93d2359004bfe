// Stand-in for Glide (com.bumptech.glide.manager): lifecycle a request manager follows.
package com.bumptech.glide.manager;

public interface Lifecycle {
}
