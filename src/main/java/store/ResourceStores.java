/*
 * Factory methods that choose a ResourceStore: either one that stores nothing, or a
 * ContextResourceStore built from the given Context.
 */
package store;

import android.content.Context;

public class ResourceStores {
    public static ResourceStore createNoOpStore() {
        return new NoOpResourceStore();
    }

    public static ResourceStore createForContext(Context context) {
        return new ContextResourceStore(context);
    }
}
