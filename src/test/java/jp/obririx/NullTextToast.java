/*
 * Stands in for the test framework's Toast.makeText so that a null text gives a Toast with only
 * its duration set, rather than failing, and callers can fill in the text later.
 */
package jp.obririx;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Robolectric's Toast rejects makeText with null text, which Android takes; the code sets it later. */
@Implements(Toast.class)
public class NullTextToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        if (text != null) {
            toast.setText(text);
        }
        return toast;
    }
}
