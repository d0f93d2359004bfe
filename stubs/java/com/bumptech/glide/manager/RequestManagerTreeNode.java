// Stand-in for Glide (com.bumptech.glide.manager): node in the tree of request managers.
package com.bumptech.glide.manager;

public interface RequestManagerTreeNode {
}
