/*
 * Reads a field by class name and field name at run time. getField finds only public fields,
 * inherited ones included, and every failure becomes null.
 */
package daydream.core.util;

import java.lang.reflect.Field;

public class ReflectionUtils {

    /**
     * The value of a field of the named class, read from target (null for a static field); null
     * when the class or field is missing or cannot be read.
     */
    public static Object getFieldValue(Object target, String className, String fieldName) {
        try {
            Field field = Class.forName(className).getField(fieldName);
            return field.get(target);
        } catch (Exception e) {
            return null;
        }
    }
}
