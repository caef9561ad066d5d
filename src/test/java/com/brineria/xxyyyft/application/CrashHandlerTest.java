/*
 * Checks that an exception escaping a plain background thread ends up written, with its message,
 * in a file of the log folder under StorageUtil's root path.
 */
package com.brineria.xxyyyft.application;

import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import library.core.base.util.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionIsRecordedInTheLogFolder() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("crash-under-test");
        });
        thread.start();
        thread.join();
        // The folder must exist. listFiles gives null otherwise, and the loop then fails the test.
        File[] logs = new File(StorageUtil.getRootPath(app) + "/log").listFiles();
        boolean found = false;
        for (File log : logs) {
            // The |= lets any one file holding the marker pass, whatever other logs are there.
            found |= new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("crash-under-test");
        }
        assertTrue(found);
    }
}
