/*
 * Holds one shader asset field, annotated with the name circlePixels.vert, for an AssetListener
 * whose getAssetPathPrefix returns phosphor/. onAssetsLoaded does nothing, and the accessors only
 * read and write that public field.
 */
package com.tordevan.audioglow.core.skeleton;

import app.assets.AssetRef;
import app.assets.AssetListener;
import a.c.a.o.v.m;

public final class SkeletonRenderer$LocalAssets implements AssetListener {

    @AssetRef("circlePixels.vert")
    public m circlePixelsShader;

    @Override
    public void onAssetsLoaded() {
    }

    @Override
    public String getAssetPathPrefix() {
        return "phosphor/";
    }

    public final m getCirclePixelsShader() {
        return circlePixelsShader;
    }

    public final void setCirclePixelsShader(m circlePixelsShader) {
        this.circlePixelsShader = circlePixelsShader;
    }
}
