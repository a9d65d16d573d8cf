/*
 * Checks how HistoryAccountsInfo reads and edits the saved account list, kept as JSON in
 * historyaccounts.dat under the app's usersys directory. getHistoryAccount returns the username of
 * each entry in the historyuser array in file order, skipping entries that lack one, and
 * deleteAccount rewrites the file without the first matching name.
 */
package com.netease.npsdk.usercenter.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryAccountsInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private File file() {
        return new File(context.getDir("usersys", Context.MODE_PRIVATE), "historyaccounts.dat");
    }

    @Test
    public void accountsAreReadAndOneIsDeleted() throws Exception {
        // With no file yet the result is an empty list, not null.
        assertEquals(List.of(), HistoryAccountsInfo.getHistoryAccount(context));
        Files.write(file().toPath(), ("{\"historyuser\":[{\"username\":\"86-13800138000\"},{\"nick\":\"x\"},"
                + "{\"username\":\"a@b.example\"},{\"username\":\"86-13800138000\"}]}").getBytes("utf-8"));
        // The entry with only a nick is skipped and the duplicate phone account is kept, so order
        // and repeats come straight from the file.
        assertEquals(List.of("86-13800138000", "a@b.example", "86-13800138000"), HistoryAccountsInfo.getHistoryAccount(context));

        // Only the first of the two equal names is removed.
        assertTrue(HistoryAccountsInfo.deleteAccount(context, "86-13800138000"));
        assertEquals(List.of("a@b.example", "86-13800138000"), HistoryAccountsInfo.getHistoryAccount(context));
        // A name that is not present still reports success and changes nothing.
        assertTrue(HistoryAccountsInfo.deleteAccount(context, "nobody"));
        assertEquals(2, HistoryAccountsInfo.getHistoryAccount(context).size());
    }

    @Test
    public void unreadableFileGivesNullAndNoDelete() throws Exception {
        Files.write(file().toPath(), "not json".getBytes());
        // Content that is not JSON makes the read return null, and delete returns false and leaves
        // the bytes as they were.
        assertNull(HistoryAccountsInfo.getHistoryAccount(context));
        assertFalse(HistoryAccountsInfo.deleteAccount(context, "a"));
        assertEquals("not json", new String(Files.readAllBytes(file().toPath())));
    }
}
