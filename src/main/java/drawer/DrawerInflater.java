/*
 * Creates a Drawer from a class name by reflection, calling the class's public constructor that
 * takes a Context.
 */
package drawer;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Constructor;

import widget.Drawer;

public class DrawerInflater {
    private static final Class[] constructorArgTypes = {Context.class};

    public static Drawer inflate(final Context context, String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        // A leading dot makes the name relative to the app package, so ".MyDrawer" in package a.b
        // becomes a.b.MyDrawer.
        if (className.startsWith(".")) {
            className = context.getPackageName() + className;
        }

        Constructor<? extends Drawer> constructor;
        try {
            Class<? extends Drawer> drawerClass =
                    (Class<? extends Drawer>) context.getClassLoader().loadClass(className);
            constructor = drawerClass.getConstructor(constructorArgTypes);
            constructor.setAccessible(true);
            return constructor.newInstance(context);
        } catch (Exception e) {
            // Any failure, including a missing constructor or a class that is not a Drawer, is
            // rethrown unchecked with the class name.
            throw new RuntimeException("Could not inflate Drawer subclass " + className, e);
        }
    }
}
