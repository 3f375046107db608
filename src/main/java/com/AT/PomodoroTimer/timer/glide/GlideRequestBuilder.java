/*
 * Narrows the return type of a Glide request builder so that chained calls stay typed as
 * GlideRequestBuilder rather than the library's base builder. Each override forwards to the
 * superclass and then either casts what comes back or returns this, so a chain such as
 * load(model).override(w, h).priority(p) keeps this type throughout. Instances are created by
 * GlideRequestManager.as, which is why the constructor is package-private.
 */
package com.AT.PomodoroTimer.timer.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * TranscodeType is the class of resource the finished request yields, for example Drawable or
 * Bitmap as handed out by GlideRequestManager.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so only code in this package, such as GlideRequestManager.as, can create
     * builders; all four arguments go straight to the superclass.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> n0(RequestListener<TranscodeType> requestListener) {
        // The superclass result is discarded and this is returned, so the listener is set on the
        // builder the caller already holds and no cast is needed.
        super.n0(requestListener);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        // The cast succeeds only if the superclass copy keeps this object's runtime class, so a
        // clone can go on being used in typed chains.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
        // Like every other casting override here, this throws ClassCastException if the superclass
        // ever returns a builder that is not a GlideRequestBuilder.
        return (GlideRequestBuilder<TranscodeType>) super.apply(options);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> R() {

        return (GlideRequestBuilder<TranscodeType>) super.R();

    }

    @Override
    public GlideRequestBuilder<TranscodeType> S() {
        return (GlideRequestBuilder<TranscodeType>) super.S();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> T() {
        return (GlideRequestBuilder<TranscodeType>) super.T();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> downsample(DownsampleStrategy downsampleStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        // Returns this instead of casting the superclass result, so the model is recorded on the
        // same builder the caller chains from.
        super.load(model);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> override(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> priority(Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public <Y> GlideRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> signature(Key key) {
        return (GlideRequestBuilder<TranscodeType>) super.signature(key);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> h0(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.h0(flag);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> i0(Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.i0(transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> m0(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.m0(flag);
    }
}
