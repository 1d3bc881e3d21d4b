package webview;

/** Routes requests for https://authority/path... to the asset loader handler. */
public final class AssetRequestInterceptor {

    public final String authority;
    public final String path;
    public final AssetLoader handler;

    public AssetRequestInterceptor(String authority, String path, AssetLoader handler) {
        this.authority = authority;
        this.path = path;
        this.handler = handler;
    }
}
