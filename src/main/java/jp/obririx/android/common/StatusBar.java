/*
 * Keeps the activity in sticky immersive mode with the navigation bar hidden, and shows or hides
 * the status bar through SYSTEM_UI_FLAG_FULLSCREEN. mIsStatusBar records the wanted state, and
 * onWindowFocusChanged reapplies the matching flags each time the window gains focus. onCreate
 * must run first, since it sets mActivity and creates the Handler that HideStatusBar and
 * ShowStatusBar post to; onStart and onStop set and clear mActivity. getStatusBarHeight and
 * IsStatusBarFixed read the current window and need a live activity.
 */
package jp.obririx.android.common;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;

public class StatusBar
{
    private static Activity mActivity = null;
    private static Handler mHandler = null;
    private static boolean mIsStatusBar = false;

    public static void onCreate(final Activity activity)
    {
        mActivity = activity;
        // Handler() binds to the calling thread's looper, so onCreate has to run on the UI thread
        // for the posted flag changes to land there.
        mHandler = new Handler();
        // SystemUiVisibilityの変化は無視する
        final View decorView = mActivity.getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
        {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                // 変わらなくて良い。
            }
        });
        // FULLSCREEN is left out, so the status bar starts shown, matching mIsStatusBar = true.
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        mIsStatusBar = true;
    }

    public static void onStart(Activity activity)
    {
        mActivity = activity;
    }

    public static void onStop()
    {
        mActivity = null;
    }

    public static void onWindowFocusChanged(boolean hasFocus)
    {
        // 4098はHIDE_NAVIGATION | IMMERSIVE_STICKY、4102はFULLSCREEN追加
        if (hasFocus
                && null != mActivity
                && null != mActivity.getWindow()
                && null != mActivity.getWindow().getDecorView())
        {
            final View decorView = mActivity.getWindow().getDecorView();
            // Reapplies whichever state onCreate, HideStatusBar or ShowStatusBar set last.
            if(mIsStatusBar)
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            else
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    // 横幅640換算のステータスバーの高さ
    public static int getStatusBarHeight()
    {
        // The visible frame's top is the status bar height in pixels; when it is 0, 24 dp is used.
        // The result is scaled to a 640-wide screen: a top of 72 on a real width of 1080 gives 72
        // * 640 / 1080 = 42.67, cut to 42.
        Rect rect = new Rect();
        Window win = mActivity.getWindow();
        win.getDecorView().getWindowVisibleDisplayFrame(rect);
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point realSize = new Point(0, 0);
        display.getRealSize(realSize);
        if (rect.top == 0) {
            // 代替の設定
            float density = mActivity.getResources().getDisplayMetrics().density;
            rect.top = (int) Math.ceil(24 * density);
        }
        return (int) (rect.top * (640.0f / realSize.x));
    }

    // ノッチでステータスバー領域が固定されているかどうか。
    public static boolean IsStatusBarFixed()
    {
        // Below API 28 this always returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            DisplayCutout cutout = mActivity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (null != cutout)
            {
                // A positive top safe inset means a cutout covers the status bar area.
                if (cutout.getSafeInsetTop() > 0)
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A new thread is started only to post to mHandler, so the flags and mIsStatusBar change on
     * the Handler's thread some time after this call returns.
     */
    public static void HideStatusBar()
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // After onStop the flags wait for the next focus, which reapplies mIsStatusBar.
                        if (null != mActivity)
                            mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
                        mIsStatusBar = false;
                    }
                });
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Same path as HideStatusBar, but without FULLSCREEN, so the status bar shows and mIsStatusBar
     * becomes true.
     */
    public static void ShowStatusBar()
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (null != mActivity)
                            mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        mIsStatusBar = true;
                    }
                });
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();

    }
}
