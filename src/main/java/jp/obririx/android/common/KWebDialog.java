/*
 * Shows web pages in two ways: a full-screen translucent Dialog whose WebView is placed by padding
 * worked out from a left/top/width/height rectangle, and a PopupWindow holding a WebView anchored
 * to the activity's decor view. Both WebViews use the same link rules: knm_key=1 becomes the key
 * on known hosts, knm_out=1 and "inquiry" links go to an external app, and links reaching the base
 * client are reported to native code. The WebView, URLs, key and flags are static, so the static
 * helpers act on whichever WebView was created last. Each helper casts its Context to Activity and
 * runs its work on the UI thread.
 */
package jp.obririx.android.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.concurrent.CountDownLatch;

import jp.obririx.Logger;

public class KWebDialog extends Dialog
{

    static final String TAG = "KWebDialog";

    /**
     * Every constructor passes this theme, so the dialog window is translucent with no title bar.
     */
    private static final int DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar;
    /**
     * Static: set by the positioned constructor and by openWebView, and read by setUpWebView as
     * the first page, by isTop as the top page and by isKeyHost as one accepted host.
     */
    public static String mDefaultUrl = "http://www.vendor.example";
    /**
     * Only openWebView sets this; its host is the second host that isKeyHost accepts.
     */
    public static String mSchemeUrl = "http://www.vendor.example";
    /**
     * Written in place of the marker, so knm_key=1 becomes key= followed by this value.
     */
    public static String mKey = "vendor";
    private FrameLayout mContentFrameLayout;
    private LinearLayout mWebViewContainer;

    /**
     * True from open until the dialog's onStop; the popup path never sets it.
     */
    private static boolean sIsOpened = false;
    /**
     * sIsBack and sIsTop carry the result of the latest UI-thread check back to the waiting
     * caller; onStop resets them to their defaults.
     */
    private static boolean sIsBack = false;
    private static boolean sIsTop = true;

    // ダイアログ内のウェブビューの位置とサイズ（ピクセル）
    private int mLeft = 100;
    private int mTop = 50;
    /**
     * Together with mLeft and mTop this is the WebView rectangle; the defaults apply only when a
     * constructor without a rectangle is used.
     */
    private int mWidth = 1000;
    private int mHeight = 480;

    /**
     * Shared by the dialog and the popup, and not cleared by dismiss or close, so the static
     * helpers keep acting on the last WebView built.
     */
    private static WebView mWebView;

    /**
     * Base client for both WebViews: it reports each URL to native code first, sends URLs
     * containing "inquiry" to another app through ACTION_VIEW, and leaves the rest to the default
     * handling.
     */
    private static class MyWebViewClient extends WebViewClient
    {
        @Override
        // リンククリック時にこれがよばれる
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Runs before the inquiry check, so native code also sees links that are opened
            // externally.
            callbackOnClickingUrl(url);

            // indexOf matches anywhere in the URL, whether host, path or query.
            if (url.indexOf("inquiry") != -1) {       // 問い合わせページは外部で開く
                view.stopLoading();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);	// 外部ブラウザ起動
                // Returning true stops the WebView from loading the URL itself.
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        // ページ読み込み開始時
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        // ページ読み込み完了時にこれがよばれる。
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Keeps the default rectangle and whatever mDefaultUrl currently holds.
     */
    public KWebDialog(Context context)
    {
        super(context, DEFAULT_THEME);
    }

    // 左上からの座標とサイズで指定。
    public KWebDialog(Context context, String str, String url, int x, int y, int width, int height)
    {
        super(context, DEFAULT_THEME);

        // mDefaultUrl is static, so this also changes the page isTop compares against and one of
        // the hosts isKeyHost accepts.
        mDefaultUrl = url;
        mLeft = x;
        mTop = y;
        mWidth = width;
        mHeight = height;
    }

    // cancel用
    public KWebDialog(Context context, boolean cancelable, OnCancelListener cancelListener)
    {
        super(context, DEFAULT_THEME);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    /**
     * Builds the container and WebView and adds them to mContentFrameLayout, which must already
     * exist; onCreate therefore creates the frame before calling this.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView()
    {

        // 枠、コンテナのダイアログのフレーム
        mWebViewContainer = new LinearLayout(getContext());
        mWebViewContainer.setOrientation(LinearLayout.VERTICAL);

        // ウェブビューを作成
        mWebView = new WebView(getContext())
        {
            // A NullPointerException from the superclass focus handling is caught and ignored
            // rather than propagated.
            @Override
            public void onWindowFocusChanged(boolean hasWindowFocus)
            {
                try
                {
                    super.onWindowFocusChanged(hasWindowFocus);
                }
                catch (NullPointerException e)
                {
                }
            }
        };

        mWebView.setWebViewClient(new MyWebViewClient()
        {
            @Override
            // リンククリック時にこれがよばれる
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Logger.d("WEB VIEW", "url_1:" + url);

                boolean keyed = url.indexOf("knm_key=1") != -1 && isKeyHost(url);
                if (keyed)       // 自動キー付加
                {
                    url = url.replace("knm_key=1", "key=" + mKey);
                    Logger.d("WEB VIEW", "need key");
                }

                // Tested after the key substitution, so a link may both get the key and be sent
                // out.
                if (url.indexOf("knm_out=1") != -1)       // 外部ウェブブラウザを起動
                {
                    url = url.replace("?knm_out=1&", "?");
                    url = url.replace("?knm_out=1", "");
                    url = url.replace("&knm_out=1", "");

                    Logger.d("WEB VIEW", "need out:url:" + url);
                    mWebView.stopLoading();

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);	// 外部ブラウザ起動
                    return true;
                }

                // Falls through to MyWebViewClient, which fires the native callback and handles
                // "inquiry" links. URLs sent out above never reach it. A keyed link that it leaves
                // to the WebView is loaded here, so that the key goes with it.
                if (super.shouldOverrideUrlLoading(view, url))
                {
                    return true;
                }
                if (keyed)
                {
                    view.loadUrl(url);
                }
                // False lets the WebView load an unkeyed link itself; true for a keyed one, since
                // loadUrl above has already started it.
                return keyed;
            }
        });

        // JavaScript is enabled before the first load so the first page gets it.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The start page is the url given to the positioned constructor, or the static value
        // standing at creation.
        mWebView.loadUrl(mDefaultUrl);
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setSaveFormData(false);

        // The metrics size leaves out system decorations; from API 17 the gap between the real
        // size and the display size is added to the right and bottom padding, and below API 17
        // both points stay 0,0 so the gap is 0.
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        Point displaySize = new Point(0,0);
        Point hardwareSize = new Point(0,0);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getSize(displaySize);
            display.getRealSize(hardwareSize);
        }

        int w = metrics.widthPixels;
        int h = metrics.heightPixels;

        // Example: width 1920, mLeft 100, mWidth 1000 and no gap gives 1920 - 1100 = 820; with a
        // real width of 2040 the gap adds 120, giving 940.
        int right = w - (mLeft + mWidth) + (hardwareSize.x - displaySize.x);
        int bottom = h - (mTop + mHeight) + (hardwareSize.y - displaySize.y);

        // The container fills the dialog and the MATCH_PARENT WebView fills what the padding
        // leaves, which is the requested rectangle.
        mWebViewContainer.setPadding(mLeft, mTop, right, bottom);
        mWebViewContainer.addView(mWebView);


        // タッチされたら閉じるようにする。
        mWebViewContainer.setBackgroundColor(Color.TRANSPARENT);
        mWebViewContainer.setBackgroundColor(Color.BLACK);
        // Clicks on the padded area around the WebView cancel the dialog; the WebView handles
        // touches on itself.
        mWebViewContainer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                KWebDialog.this.cancel();
            }
        });

        mContentFrameLayout.addView(mWebViewContainer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);	// フルスクリーン化
        // requestWindowFeature has to come before setContentView, which runs last here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);						// タイトルバーなし

        mContentFrameLayout = new FrameLayout(getContext());
        setCanceledOnTouchOutside(true);
        setUpWebView();
        // The content is set only after setUpWebView has filled the frame.
        setContentView(mContentFrameLayout);
    }

    @Override
    public void dismiss()
    {
        // ウェブの読み込みを停止
        if (mWebView != null)
        {
            // mWebView is static, so if openWebView ran after this dialog was built, this stops
            // the popup's WebView.
            mWebView.stopLoading();
        }
        super.dismiss();
    }

    @Override
    protected void onStop()
    {
        // Resetting here makes isOpened report false once the dialog stops, and brings the check
        // results back to their defaults.
        sIsOpened = false;
        sIsBack = false;
        sIsTop = true;
        super.onStop();
    }

    // インターフェース

    // ダイアログが開いているかどうか。
    public static boolean isOpened()
    {
        return sIsOpened;
    }

    // UIスレッドからのチェッカープロシージャー。
    public static boolean canGoBack(Context context)
    {
        // context must be an Activity, or the cast throws. On the UI thread, runOnUiThread runs
        // the check at once; from another thread, the caller waits until the posted check has run.
        Activity activity = (Activity) context;
        final CountDownLatch done = new CountDownLatch(1);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Reset first so that, with no WebView, the caller gets false.
                sIsBack = false;
                if (mWebView != null)
                {
                    sIsBack = mWebView.canGoBack();
                }
                // Counted down after the result is written, so the waiting caller sees the new
                // value once await returns.
                done.countDown();
            }
        });
        awaitCheck(done);

        return sIsBack;
    }

    // 画面遷移禁止用。
    // UIスレッドからのチェッカープロシージャー。
    public static boolean isTop(Context context)
    {
        // Waits for the posted check like canGoBack. Before a page is committed there is no URL
        // yet, and the WebView still counts as on top.
        Activity activity = (Activity) context;
        final CountDownLatch done = new CountDownLatch(1);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                sIsTop = true;
                if (mWebView != null && mWebView.getUrl() != null)
                {
                    String url0 = mWebView.getUrl();
                    String[] base0 = url0.split("\\?", 0);
                    String[] base1 = mDefaultUrl.split("\\?", 0);
                    sIsTop = base0[0].equals(base1[0]);
                }
                done.countDown();
            }
        });
        awaitCheck(done);

        return sIsTop;
    }

    /**
     * Blocks until the posted check counts down; if interrupted it restores the interrupt flag and
     * returns at once, so the caller reads whatever sIsBack or sIsTop held before.
     */
    private static void awaitCheck(CountDownLatch done)
    {
        try
        {
            done.await();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    // ページを戻りたい。
    // UIスレッドからのバッククリックプロシージャー。
    public static void goBack(Context context)
    {
        Activity activity = (Activity) context;
        // The caller does not wait here, unlike canGoBack, and nothing happens when there is no
        // WebView or no history.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mWebView != null)
                {
                    Logger.d("WEB VIEW", "exist web view");
                    if (mWebView.canGoBack())
                    {
                        Logger.d("WEB VIEW", "can back web view");
                        mWebView.goBack();
                    }
                }
            }
        });
    }
    // ページに移動したい。
    public static void loadUrl(Context context, String url)
    {
        // Does nothing before a WebView exists; mDefaultUrl is left as it is, so isTop still
        // compares against the first page.
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mWebView != null)
                {
                    mWebView.loadUrl(url);
                }
            }
        });
    }

    // UIスレッドからのオープンプロシージャー
    public static void open(Context context, String str, String url, int x, int y, int width, int height)
    {
        // Set on the calling thread before the dialog is built, so isOpened is already true while
        // the runnable is still pending.
        sIsOpened = true;
        sIsBack = false;
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Built on the UI thread; its onCreate creates the WebView when show is called.
                Dialog dialog = new KWebDialog(context, str, url, x, y, width, height);
                dialog.setOnCancelListener(new OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                    }
                });
                // FLAG_NOT_FOCUSABLE keeps the dialog window from taking input focus, so focus
                // stays with the activity.
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.show();
                // Applied after show, once the decor view exists, so the dialog takes the
                // activity's current system UI flags.
                dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            }
        });
    }

    // キー付加先が設定済みのURLと同じホストかどうか。
    private static boolean isKeyHost(String url)
    {
        // URLs that parse to no host never get the key.
        String host = Uri.parse(url).getHost();
        if (host == null || host.isEmpty())
        {
            return false;
        }
        // mSchemeUrl is null if openWebView was given null; null entries are skipped.
        String[] bases = { mDefaultUrl, mSchemeUrl };
        for (String base : bases)
        {
            if (base == null)
            {
                continue;
            }
            String baseHost = Uri.parse(base).getHost();
            if (baseHost != null && baseHost.equalsIgnoreCase(host))
            {
                return true;
            }
        }
        return false;
    }

    // ポップアップ用のウェブビューを作成
    @SuppressLint("SetJavaScriptEnabled")
    private static WebView createWebView(Activity activity, String str)
    {
        // Builds the popup WebView with the same link rules as the dialog's and loads str at once;
        // openWebView sets mDefaultUrl, mSchemeUrl and mKey only after this returns.
        WebView webView = new WebView(activity)
        {
            @Override
            public void onWindowFocusChanged(boolean hasWindowFocus)
            {
                try
                {
                    super.onWindowFocusChanged(hasWindowFocus);
                }
                catch (NullPointerException e)
                {
                }
            }
        };

        webView.setWebViewClient(new MyWebViewClient()
        {
            @Override
            // リンククリック時にこれがよばれる
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Logger.d("WEB VIEW", "url_2:" + url);

                boolean keyed = url.indexOf("knm_key=1") != -1 && isKeyHost(url);
                if (keyed)       // 自動キー付加
                {
                    url = url.replace("knm_key=1", "key=" + mKey);
                    Logger.d("WEB VIEW", "need key");
                }

                if (url.indexOf("knm_out=1") != -1)       // 外部ウェブブラウザを起動
                {
                    url = url.replace("?knm_out=1&", "?");
                    url = url.replace("?knm_out=1", "");
                    url = url.replace("&knm_out=1", "");

                    Logger.d("WEB VIEW", "need out:url:" + url);
                    mWebView.stopLoading();

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);	// 外部ブラウザ起動
                    return true;
                }

                if (super.shouldOverrideUrlLoading(view, url))
                {
                    return true;
                }
                if (keyed)
                {
                    view.loadUrl(url);
                }
                return keyed;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl(str);
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);

        return webView;
    }

    /**
     * Only one popup is held; a later openWebView replaces this reference, and close dismisses
     * only the one stored here.
     */
    private static PopupWindow sPopup;

    /**
     * Shows a w by h popup offset by x and y from the decor view's top-left corner, fades the
     * WebView in over delay milliseconds, and installs the URL, scheme and key used for link
     * handling.
     */
    public static void openWebView(final Context context,
                                   final String str,
                                   final String scheme,
                                   final String key,
                                   final int x, final int y, final int w, final int h, final int delay)
    {
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mWebView = createWebView(activity, str);
                // Returning true consumes the long press, so the WebView's own long-press handling
                // does not run.
                mWebView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // 長押しを無効
                        return true;
                    }
                });
                mDefaultUrl = str;
                mSchemeUrl = scheme;
                mKey = key;
                Logger.d("WEB VIEW", "set key");
                Logger.d("WEB VIEW", "set scehem:" + scheme);

                // Decor height, used below to turn the drop-down offset into one measured from the
                // top.
                int hh = activity.getWindow().getDecorView().getHeight();

                // show

                sPopup = new PopupWindow(context);
                Animation fadein = new AlphaAnimation(0.0f, 1.0f);
                fadein.setDuration(delay);
                // A factor of 3 keeps the opacity low at first and raises it quickly towards the
                // end.
                fadein.setInterpolator(new AccelerateInterpolator(3.0f));
                mWebView.startAnimation(fadein);
                mWebView.setBackgroundColor(Color.WHITE);
                sPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                sPopup.setContentView(mWebView);
                sPopup.setWidth(w);
                sPopup.setHeight(h);
                // showAsDropDown places the popup below the anchor's bottom edge; adding -hh moves
                // it up by the whole decor height, so for hh 1080 and y 100 the offset is -980 and
                // the popup starts 100 pixels from the top.
                sPopup.showAsDropDown(activity.getWindow().getDecorView(), x, -hh + y);
            }
        });
    }

    public static void close(Context context)
    {
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                // Only the popup is closed; the dialog is not touched, and a second call does
                // nothing since the reference is cleared.
                if (sPopup != null)
                {
                    try
                    {
                        sPopup.dismiss();
                    }
                    catch (IllegalArgumentException e)
                    {
                        // Popupがアタッチされていない場合は無視する。
                    }
                    // Cleared even when dismiss threw, so a later openWebView starts fresh.
                    sPopup = null;
                }
            }
        });
    }

    // ネイティブコードコールバック。
    static native void callbackOnClickingUrl(String url);
}
