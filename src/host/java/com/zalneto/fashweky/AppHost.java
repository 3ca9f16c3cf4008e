/*
 * run and watch take turns: run sends one page call through TestDevice and prints its answer, then
 * watch pumps the main looper for a fixed wall-clock time and prints every change it finds since
 * it last looked. The fields url, toasts and dialogs hold what has already been printed, so each
 * URL change, toast and dialog appears once over the whole run. Started activities are taken off
 * their queue as they are printed.
 */
package com.zalneto.fashweky;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.zalneto.fashweky.app.activity.MainActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start, not a test: launches the app under Robolectric as a device would, lets the
 * welcome pass, hands each line "name argument" of the file -Dcalls names to the bridge as the page's
 * android.invokeMethod would, and prints what the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private String url;
    private int toasts;
    private int dialogs;

    @Test
    public void run() throws Exception {
        MainActivity a = TestDevice.launch();
        watch(a, 3000);
        String calls = System.getProperty("calls");
        // Without -Dcalls the list is empty, so the run only launches the app and prints its first
        // three seconds.
        for (String line : calls == null ? List.<String>of() : Files.readAllLines(Paths.get(calls))) {
            if (line.isBlank()) {
                continue;
            }
            // Splits at the first space only: "setItem name@@Ann" gives the name setItem and the
            // argument name@@Ann, while a line with no space, such as "getImei", gets the empty
            // argument. The argument keeps any further spaces.
            String[] call = line.trim().split(" ", 2);
            System.out.println("> " + line.trim());
            System.out.println("answer: " + TestDevice.call(a, call[0], call.length > 1 ? call[1] : ""));
            watch(a, 1500);
        }
    }

    private void watch(MainActivity a, long millis) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The deadline is wall-clock time, not looper time, so work on background threads gets
        // real time to finish and post back.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            // When the queue is empty a short sleep lets other threads post; otherwise exactly one
            // task runs, so the checks below see its effects at once.
            if (looper.isIdle()) {
                Thread.sleep(20);
            } else {
                looper.runOneTask();
            }
            String loaded = TestDevice.lastUrl(a);
            if (loaded != null && !loaded.equals(url)) {
                System.out.println("url: " + (url = loaded));
            }
            // Only the latest toast text can be read, so if two toasts arrive within one step only
            // the second is printed, though the count covers both.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            // dialogs is the index of the first dialog not yet printed; the loop walks the shown
            // list from there in the order the dialogs were shown.
            for (List<Dialog> shown = ShadowDialog.getShownDialogs(); dialogs < shown.size(); dialogs++) {
                Dialog d = shown.get(dialogs);
                // A progress dialog prints its message; any other dialog prints its title and
                // message.
                System.out.println("dialog: " + (d instanceof ProgressDialog ? shadowOf((ProgressDialog) d).getMessage()
                        : shadowOf((AlertDialog) d).getTitle() + " " + shadowOf((AlertDialog) d).getMessage()));
            }
            // Drains the queue of started activities so each intent is printed once.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                System.out.println("activity: " + i.toUri(0));
            }
        }
    }
}
