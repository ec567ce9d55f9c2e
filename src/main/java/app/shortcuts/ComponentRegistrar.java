/*
 * Flattens a map from intent action to shortcut specs into one list of ShortcutInfo2 and passes it
 * to ShortcutManagerHelper.register, whose result is returned; a null map returns false without
 * registering anything.
 */
package app.shortcuts;

import android.content.Context;

import shortcutdata.ShortcutSpec;
import shortcutdata.ShortcutInfo2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import shortcutmanager.ShortcutManagerHelper;

public class ComponentRegistrar {

    /**
     * 注册应用快捷方式
     */
    public static boolean registerShortcuts(Context context, Map<String, List<ShortcutSpec>> shortcutSpecMap) {
        if (shortcutSpecMap == null) return false;

        final String pkgName = context.getPackageName();
        List<ShortcutInfo2> shortcutInfo2List = new ArrayList<>();
        // An empty map still calls register, with an empty list.
        for (String action : shortcutSpecMap.keySet()) {
            List<ShortcutSpec> shortcutSpecs = shortcutSpecMap.get(action);
            if (shortcutSpecs != null) {
                for (ShortcutSpec shortcutSpec : shortcutSpecs) {
                    // Each spec takes this app's package and the map key as its action, and null
                    // in the sixth argument.
                    ShortcutInfo2 info2 = new ShortcutInfo2(
                            shortcutSpec.getId(),
                            pkgName,
                            shortcutSpec.getClassName(),
                            shortcutSpec.getLabel(),
                            action,
                            null,
                            shortcutSpec.getIcon(),
                            shortcutSpec.getCategory());
                    shortcutInfo2List.add(info2);
                }
            } else {
                // A null spec list still adds one entry built only from the package name and
                // action.
                shortcutInfo2List.add(new ShortcutInfo2(pkgName, action));
            }
        }

        return ShortcutManagerHelper.register(context, shortcutInfo2List);
    }

}
