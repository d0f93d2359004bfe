// Stand-in for Glide (com.bumptech.glide): load priority.
package com.bumptech.glide;

public enum Priority {
}
