/*
 * Checks two parts of the download task code under Robolectric: how DownloadTaskDefinition fills
 * in its handler and parameters and copies itself, and how DownloadTaskStatusListenerInvoker
 * delivers a status either at once or through a posted message. Both tests report into the shared
 * heard list through one listener lambda, so the order of its entries is the order of delivery.
 */
package com.netease.npsdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.netease.npsdk.utils.IUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    /**
     * Records each status the listener receives, in arrival order; JUnit makes a new instance per
     * test, so every test starts with an empty list.
     */
    private final List<DownloadTaskStatus> heard = new ArrayList<>();
    private final IDownloadTaskStatusListener listener = (task, status, loc) -> heard.add(status);

    @Test
    public void definitionKeepsParametersDefaultsAndClones() {
        // The three-argument constructor supplies the main handler and a default APPID parameter;
        // a missing key falls back to the default passed to getParameter, here 3.
        DownloadTaskDefinition td = new DownloadTaskDefinition("http://cdn.example/a.pack", "dest", listener);
        assertSame(IUtils.getMainHandler(), td.handler);
        assertEquals("powertc", td.getParameter("APPID"));
        assertEquals(Integer.valueOf(3), td.getParameter("missing", 3));

        DownloadTaskDefinition withParams = new DownloadTaskDefinition("http://cdn.example/b.pack", "dest",
                Map.of("retry", 2), listener, "worker");
        // The handler field keeps whatever object is passed in, even a plain string.
        assertEquals("worker", withParams.handler);
        assertEquals(Integer.valueOf(2), withParams.getParameter("retry"));
        // An explicit parameter map replaces the defaults, so APPID is absent, yet the
        // four-argument form with an empty map still receives the default APPID.
        assertNull(withParams.getParameter("APPID"));
        assertEquals("powertc", new DownloadTaskDefinition("u", "d", Map.of(), listener).getParameter("APPID"));

        // The clone owns a separate parameter map, so setting retry to 5 on it leaves the source
        // at 2, while url and listener stay shared references.
        DownloadTaskDefinition copy = withParams.clone();
        copy.setParameter("retry", 5);
        assertEquals(Integer.valueOf(2), withParams.getParameter("retry"));
        assertEquals(Integer.valueOf(5), copy.getParameter("retry"));
        assertNotSame(withParams.parameters, copy.parameters);
        assertEquals("http://cdn.example/b.pack", copy.url);
        assertSame(listener, copy.listener);
    }

    @Test
    public void invokerCallsDirectlyOrPostsToTheHandler() {
        // A null handler, or a value that is not a Handler, makes invoke call the listener on the
        // spot, so STARTED then FAILED land in heard before anything is posted.
        new DownloadTaskStatusListenerInvoker(listener, null).invoke(null, DownloadTaskStatus.STARTED, null);
        new DownloadTaskStatusListenerInvoker(listener, "not a handler").invoke(null, DownloadTaskStatus.FAILED, null);
        assertEquals(List.of(DownloadTaskStatus.STARTED, DownloadTaskStatus.FAILED), heard);

        // A real Handler defers the call, so nothing reaches heard until the main looper runs; the
        // throwing listener is expected neither to add an entry nor to let its exception escape
        // idle().
        new DownloadTaskStatusListenerInvoker(listener, new Handler(Looper.getMainLooper()))
                .invoke(null, DownloadTaskStatus.FINISHED, null);
        new DownloadTaskStatusListenerInvoker((task, status, loc) -> {
            throw new IllegalStateException("listener fault");
        }, new Handler(Looper.getMainLooper())).invoke(null, DownloadTaskStatus.FINISHED, null);
        // A null listener with no handler is expected to do nothing rather than fail.
        new DownloadTaskStatusListenerInvoker(null, null).invoke(null, DownloadTaskStatus.FINISHED, null);
        assertEquals(2, heard.size());
        // Runs the posted messages; only the first deferred listener records, adding FINISHED as
        // the third entry.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadTaskStatus.FINISHED, heard.get(2));
        assertEquals(3, heard.size());
    }
}
