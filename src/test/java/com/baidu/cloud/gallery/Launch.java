package com.baidu.cloud.gallery;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The README's start: the app in Robolectric, its host here. Reads typed commands on standard
 * input (see {@link Host#HELP}) and acts as a user's fingers and the host would.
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
    public static class Session {
        @Test
        public void start() throws Exception {
            Host host = new Host();
            host.launch();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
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
