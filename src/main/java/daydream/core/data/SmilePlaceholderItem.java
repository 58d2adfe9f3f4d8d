/*
 * Fixes the placeholder drawable to the empty-smile icon and overrides getType with a constant
 * code; getMediaType stays the inherited one.
 */
package daydream.core.data;

import daydream.core.cache.AppServices;
import kr.co.torsafen.gifcook.R;

/**
 * Placeholder item that uses the empty-smile drawable as its placeholder and reports its own type
 * code.
 */
public class SmilePlaceholderItem extends PlaceholderItem {
    public SmilePlaceholderItem(ImageSource source, final AppServices appServices) {
        super(source, appServices, R.drawable.icon_empty_smile_8b);
    }

    @Override
    public int getType() {
        return 16385;
    }
}
