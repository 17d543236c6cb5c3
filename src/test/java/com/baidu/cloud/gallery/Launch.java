package com.baidu.cloud.gallery;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start: the app in Robolectric, its host here. Reads typed commands on standard
 * input (see {@link Host#HELP}), from the keyboard, a pipe or a file, and acts as a user's fingers
 * and the host would; each command is echoed before what it shows.
 */
public class Launch {

    public static void main(String[] args) {
        try {
            Class.forName("com.baidu.cloud.gallery.WelcomActivity");
            Class.forName("com.baidu.cloud.gallery.app.App");
        } catch (ClassNotFoundException e) {
            System.out.println("The app can't start yet: " + e.getMessage() + " is not in the build (it does not compile yet; see README).");
            System.exit(1);
        }
        Result result = new JUnitCore().run(Request.method(Session.class, "start"));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println("launch " + (result.wasSuccessful() ? "ended" : "FAILED"));
        // Robolectric's main thread is not a daemon: exit explicitly.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(AppRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @LazyApplication(LazyApplication.LazyLoad.ON) // the app first starts when the host makes it
    public static class Session {
        @Test
        public void start() throws Exception {
            // the phone's public folders (DCIM, where its camera saves) are on its storage
            ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
            // the phone the app is installed on already holds these photos (-Dphone.photos=DIR): the app's
            // first start looks for them in the background, which waits until they and the media store are there
            List<Runnable> firstStart = new ArrayList<>();
            ShadowPausedAsyncTask.overrideExecutor(firstStart::add);
            Host host = new Host();
            String photos = System.getProperty("phone.photos", "");
            if (!photos.isEmpty()) Host.copyTree(new File(photos), Environment.getExternalStorageDirectory());
            ShadowPausedAsyncTask.overrideExecutor(null);
            for (Runnable r : firstStart) AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
            host.launch();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                if (line.equals("quit") || line.equals("exit")) break;
                try {
                    host.command(line);
                } catch (Throwable t) {
                    System.out.println("!! " + t);
                    t.printStackTrace(System.out);
                }
            }
        }
    }
}
