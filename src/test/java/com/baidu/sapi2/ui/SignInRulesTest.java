/*
 * Checks the login screen's error text for an unknown account and a wrong password, and that after
 * three wrong passwords even the right one is refused until the captcha is typed. setUp opens
 * LoginActivity directly and confirms its alert; signIn types both fields, taps login and waits
 * 1.5 s of host time, and error reads the text shown.
 */
package com.baidu.sapi2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.WelcomActivity;
import com.baidu.cloud.gallery.network.NetworkHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import server.CloudServer;

/** The sign-in rules: unknown account, wrong password, captcha after three misses. */
@RunWith(AppRunner.class)
public class SignInRulesTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        CloudServer.reset();
        CloudServer.createUser("alice", "secret1");
        host.command("start com.baidu.sapi2.ui.LoginActivity");
        host.command("tap dialog_btn_confirm");
    }

    private void signIn(String name, String password) throws Exception {
        host.command("type username " + name);
        host.command("type password " + password);
        host.command("tap login");
        host.run(1500);
    }

    private String error() {
        return ((TextView) host.find("error_text")).getText().toString();
    }

    @Test
    public void wrongAccountPasswordAndCaptcha() throws Exception {
        signIn("nobody", "secret1");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.username_not_exists), error());
        for (int i = 0; i < 3; i++) {
            signIn("alice", "wrong12");
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.password_wrong), error());
        }
        // The fourth try, with the right password, only shows the verification-code hint and does
        // not sign in.
        signIn("alice", "secret1");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.verifycode_hint), error());
        // lastCaptcha reads the captcha the server issued last.
        host.command("type verifycode " + CloudServer.lastCaptcha());
        host.command("tap login");
        host.run(2500);
        assertTrue(NetworkHolder.token_valid);
        host.command("tap dialog_btn_confirm");
        host.command("back"); // the first start's auto-backup guide
        assertTrue(host.top() instanceof WelcomActivity);
    }
}
