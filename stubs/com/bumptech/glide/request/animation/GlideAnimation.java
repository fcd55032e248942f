// Stand-in for Glide 3's GlideAnimation: the transition of a loaded resource into its target;
// NONE puts the resource in place at once.
package com.bumptech.glide.request.animation;

public interface GlideAnimation<R> {
    GlideAnimation<Object> NONE = new GlideAnimation<Object>() {
    };
}
