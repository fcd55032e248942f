// Stand-in for Glide 3's Target: receives a loaded resource, or the failure to load it.
package com.bumptech.glide.request.target;

import com.bumptech.glide.request.animation.GlideAnimation;

public interface Target<R> {
    void onResourceReady(R resource, GlideAnimation<? super R> glideAnimation);

    void onLoadFailed(Exception e);
}
