/*
 * Builds a PlaceholderItem for a source and its services, with nothing added.
 */
package daydream.core.data;

import daydream.core.cache.AppServices;

/**
 * 不带占位图资源的占位项。
 */
public class BlankPlaceholderItem extends PlaceholderItem {
    public BlankPlaceholderItem(ImageSource source,
            final AppServices appServices) {
        // Resource id 0 means no placeholder drawable.
        super(source, appServices, 0);
    }
}
