/*
 * Looks up resource ids by name and type in the app's own package through Resources.getIdentifier.
 */
package com.netease.npsdk.utils;

import android.content.Context;

/**
 * The app's resources looked up by name; 0 when there is none.
 */
public class ResourceUtils {
    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getResourceId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static String getString(Context context, String name) {
        // A missing name gives id 0, and getString(0) then throws Resources.NotFoundException.
        return context.getString(getId(context, name, "string"));
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
