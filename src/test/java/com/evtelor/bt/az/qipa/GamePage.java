package com.evtelor.bt.az.qipa;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;

/** What the tests of the game page share: the page's URLs, waiting for the servers, and MainActivity's exit. */
final class GamePage {

    static void page(MainActivity activity, String url) {
        shadowOf(activity.webview).getWebViewClient().shouldOverrideUrlLoading(activity.webview, url);
    }

    static String lastUrl(MainActivity activity) {
        return shadowOf(activity.webview).getLastLoadedUrl();
    }

    /** Runs the main looper until done holds: replies come from other threads. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Runs the step with System.exit trapped; true when it asked to exit. */
    static boolean exits(Runnable step) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            step.run();
            return false;
        } catch (RuntimeException e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof SecurityException && "exit".equals(t.getMessage())) {
                    return true;
                }
            }
            throw e;
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** Destroys the activity as Android does, so its Dock leaves the channel SDK. */
    static void close(ActivityController<MainActivity> controller) {
        exits(() -> controller.pause().stop().destroy());
    }
}
