/*
 * Maps a keyboard type code to an Android InputType and asks GameActivity to show its virtual
 * keyboard with the given starting text. Each request resets the public static fields sString,
 * sIsDone, sMaxlen and sType, and getText and isDone return the first two for polling.
 */
package jp.obririx.android.common;

import android.content.Context;
import android.text.InputType;

import com.epicgames.ue4.GameActivity;

public class OnScreenKeyboardDialog
{
    public final static int TYPE_NORMAL = 0;
    public final static int TYPE_ALPHABET = 1;
    public final static int TYPE_ALPHABET_CAPS = 2;
    public final static int TYPE_PASSWORD = 3;
    public final static int TYPE_NUMBER = 4;
    public final static int TYPE_PAWASAKA_ID = 5;

    public static String sString;
    public static boolean sIsDone;
    public static int sMaxlen;
    public static int sType;

    public static void showOnScreenKeyboard(Context context, String str, int keyboardtype, int maxlen)
    {
        // new String throws NullPointerException if str is null.
        sString = new String(str);
        sIsDone = false;
        sMaxlen = maxlen;
        sType = keyboardtype;
        int iType = InputType.TYPE_CLASS_TEXT;

        // TYPE_NORMAL, TYPE_ALPHABET and any unknown code all give plain text; TYPE_PAWASAKA_ID
        // gets the phone keypad.
        switch(keyboardtype)
        {
        case OnScreenKeyboardDialog.TYPE_NORMAL:  // []
            {
                iType = InputType.TYPE_CLASS_TEXT;
                break;
            }
        case OnScreenKeyboardDialog.TYPE_ALPHABET:  // alphabet[]
            {
                iType = InputType.TYPE_CLASS_TEXT;
                break;
            }
        case OnScreenKeyboardDialog.TYPE_ALPHABET_CAPS:  // ALPHABET[]
            {
                iType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                break;
            }
        case OnScreenKeyboardDialog.TYPE_PASSWORD:  // password[][][][][]
            {
                iType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            }
        case OnScreenKeyboardDialog.TYPE_NUMBER:  // 0123456789
            {
                iType = InputType.TYPE_CLASS_NUMBER;
                break;
            }
        case OnScreenKeyboardDialog.TYPE_PAWASAKA_ID: // 電話番号用キーボード
            {
                iType = InputType.TYPE_CLASS_PHONE;
                break;
            }
        default:
            {
                break;
            }
        }

        // The label is empty and sString is the starting text.
        GameActivity.Get().AndroidThunkJava_ShowVirtualKeyboardInput(iType, "", sString);
    }

    public static String getText(){
        return sString;
    }

    public static boolean isDone(){
        return sIsDone;
    }
}
