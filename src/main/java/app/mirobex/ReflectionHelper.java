/*
 * Finds a method declared directly on a class by name and makes it accessible, or returns null.
 */
package app.mirobex;

import java.lang.reflect.Method;

public class ReflectionHelper {

    public static final String TAG = "k";

    /**
     * With overloads, whichever match getDeclaredMethods lists first wins.
     */
    public static Method findDeclaredMethod(Class c, String name) {
        for (Method method : c.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }
}
