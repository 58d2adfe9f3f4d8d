/*
 * Weak reference to a value that keeps a strong hold on its key, so queued references identify
 * their entry.
 */
package daydream.core.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

class KeyedReference extends WeakReference {
    Object key;
    
    public KeyedReference(Object key, Object valueReferent, ReferenceQueue q) {
        super(valueReferent, q);
        this.key = key;
    }
}
