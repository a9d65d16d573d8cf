/*
 * Searches a view tree depth first and returns the first view, the root included, that is an
 * instance of the given type, or null when there is none.
 */
package jp.obririx;

import android.view.View;
import android.view.ViewGroup;

/** Finds views that the code builds without ids. */
public class Views {
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
