package daydream.core.data;

import daydream.core.cache.AppServices;

/**
 * 不带占位图资源的缩略图加载器。
 */
public class BlankThumbnailLoader extends PlaceholderItem {
    public BlankThumbnailLoader(ImageSource source,
            final AppServices appServices) {
        // Resource id 0 means no placeholder drawable.
        super(source, appServices, 0);
    }
}
