// Stand-in for Glide 3's SimpleTarget: a Target that only needs onResourceReady.
package com.bumptech.glide.request.target;

public abstract class SimpleTarget<Z> implements Target<Z> {
    @Override
    public void onLoadFailed(Exception e) {
    }
}
