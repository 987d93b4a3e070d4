/*
 * Looks up resource ids by type and name at runtime through Resources.getIdentifier against the
 * app's own package, so code can refer to resources without a compile-time R reference. Styleable
 * entries, which getIdentifier does not resolve, are read instead by reflection from the nested
 * classes of <package>.R.
 */
package com.aldano.sdk.utils;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;

import java.lang.reflect.Field;

/**
 *
 * 资源获取
 *
 */
public class AldaNoResourceUtil {

    private static final String TAG = AldaNoResourceUtil.class.getSimpleName();

    private static int get(Context ctx, String type, String name) {
        int id = ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
        // getIdentifier returns 0 for an unknown name. The warning is logged and 0 is still
        // returned, so callers must not pass it on as a valid id.
        if (id <= 0) {
            Log.w(TAG, "resource " + type + "." + name + " is not defined!");
        }
        return id;
    }

    public static int getAnim(Context ctx, String name) {
        return get(ctx, "anim", name);
    }

    public static int getArray(Context ctx, String name) {
        return get(ctx, "array", name);
    }

    public static int getAttrID(Context ctx, String name) {
        // Unlike get, a missing attribute returns 0 without a warning.
        return ctx.getResources()
                .getIdentifier(name, "attr", ctx.getPackageName());
    }

    public static int getAttrResourceId(Context ctx, String name) {
        TypedValue value = new TypedValue();
        // Passing true follows references to the final resource. If the theme does not resolve the
        // attribute, value.resourceId keeps its default of 0.
        ctx.getTheme().resolveAttribute(getAttrID(ctx, name), value, true);
        return value.resourceId;
    }

    public static int getColor(Context ctx, String name) {
        return get(ctx, "color", name);
    }

    public static int getDimen(Context ctx, String name) {
        return get(ctx, "dimen", name);
    }

    public static int getDrawable(Context ctx, String name) {
        return get(ctx, "drawable", name);
    }

    public static int getId(Context ctx, String name) {
        return get(ctx, "id", name);
    }

    public static int getInteger(Context ctx, String name) {
        return get(ctx, "integer", name);
    }

    public static int getLayout(Context ctx, String name) {
        return get(ctx, "layout", name);
    }

    public static int getRaw(Context ctx, String name) {
        return get(ctx, "raw", name);
    }

    private static Object getResourceId(Context ctx, String fieldName, String type) {
        Object ret = null;
        // Relies on the generated R class living in the package named by getPackageName.
        String name = ctx.getPackageName() + ".R";
        try {
            Class<?> cls = Class.forName(name);
            Class<?>[] classes = cls.getClasses();
            for (Class<?> _class : classes) {
                if (_class.getSimpleName().equals(type)) {
                    for (Field field : _class.getFields()) {
                        if (field.getName().equals(fieldName)) {
                            // R fields are static, so get is called with a null instance. For
                            // styleable the value is either an int index or an int array.
                            ret = field.get(null);
                            return ret;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String getStrValue(Context context, String name) {
        // A missing string name gives id 0 here, and Resources.getString rejects that by throwing
        // Resources.NotFoundException.
        return context.getResources().getString(getString(context, name));
    }

    public static int getString(Context ctx, String name) {
        return get(ctx, "string", name);
    }

    public static int getStyle(Context ctx, String name) {
        return get(ctx, "style", name);
    }

    public static int getStyleable(Context ctx, String name) {
        // Unboxes the reflective result, so the name must exist as a styleable int index.
        return (Integer) getResourceId(ctx, name, "styleable");
    }

    public static int[] getStyleableArray(Context ctx, String name) {
        // The cast expects a styleable array field; an index name or a missing name returns no
        // array.
        return (int[]) getResourceId(ctx, name, "styleable");
    }

}
