// Stand-in for Play Core's AssetPackLocation (com.google.android.play.core.assetpacks): the
// directory where an installed asset pack's files lie.
package com.google.android.play.core.assetpacks;

public class AssetPackLocation {
    public final String path;

    public AssetPackLocation(String path) {
        this.path = path;
    }
}
