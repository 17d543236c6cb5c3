/*
 * Walks the prize-drawing flow for a signed-in user, using prizes seeded on the server. The user
 * first verifies a mobile number with an SMS code, then either fills in a postal address or sees a
 * coupon code. Every step goes through go, which issues a command, waits for the screen to change
 * and dismisses the alert a new screen shows. The server records the SMS codes it sends and the
 * records it receives, and the tests read both back to type the real code and to check what was
 * submitted.
 */
package com.baidu.cloud.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.garrilix.motu.share.ShareSinaTest;
import server.CloudServer;

@RunWith(AppRunner.class)
public class AnniversaryTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        CloudServer.reset();
        host = new Host();
        SignedIn.as("ann", "secret1");
    }

    /**
     * Waits in 500 ms steps, up to 20 of them (10 seconds), while the top activity is still the
     * one from before the command. Type commands never change screens, so they skip the wait. A
     * command that stays on the same screen, such as a refused submit, therefore waits the full 10
     * seconds.
     */
    private void go(String cmd) throws Exception {
        Object before = host.top();
        host.command(cmd);
        for (int i = 0; i < 20 && host.top() == before && !cmd.startsWith("type"); i++) host.run(500);
        // a new screen shows the certificate alert first
        host.confirmAlert();
    }

    /** Draw a prize sent by post: verify the mobile (a wrong form and a wrong code first), then the address. */
    @Test
    public void prizeByPost() throws Exception {
        CloudServer.addPrize(5, 1, "Photo book", 1);
        go("start com.baidu.cloud.gallery.AnniversaryActivity");
        go("tap anniversary_btn_get_adward");
        assertTrue(String.valueOf(host.top()), host.top() instanceof AnniversaryVerifyMobileActivity);
        // A four-digit number is refused, and the verification screen stays on top.
        go("type phone 1234");
        go("tap anniversary_verify_submit_btn");
        assertTrue(host.top() instanceof AnniversaryVerifyMobileActivity);
        go("type phone 13800000001");
        go("tap anniversary_verify_submit_btn");
        assertTrue(String.valueOf(host.top()), host.top() instanceof AnniversaryVerifyCodeActivity);
        String code = CloudServer.lastSmsCode("13800000001");
        // Types a code sure to differ from the real one: 222222 if the real code is 111111,
        // otherwise 111111.
        go("type anniversary_verify_code_et " + (code.equals("111111") ? "222222" : "111111"));
        go("tap anniversary_verify_code_submit_btn");
        assertTrue(host.top() instanceof AnniversaryVerifyCodeActivity);
        go("type anniversary_verify_code_et " + code);
        go("tap anniversary_verify_code_submit_btn");
        assertTrue(String.valueOf(host.top()), host.top() instanceof AnniversarySubmitAddrActivity);
        go("type anniversary_award_addr_name_et Ann Lee");
        go("type anniversary_award_addr_mobile_et 13800000001");
        go("type anniversary_award_addr_detail_et 1 Main Street");
        go("tap anniversary_addr_submit_btn");
        assertTrue(String.valueOf(host.top()), host.top() instanceof AnniversaryGetAdwardResultActivity);
        // The expected record lists address, mobile, user_name and zip_code. The last of these was
        // never typed, yet it holds 000000.
        assertEquals("{address=1 Main Street, mobile=13800000001, user_name=Ann Lee, zip_code=000000}", CloudServer.prizeRecords().get(0));
    }

    /** A coupon prize shows its code right after the SMS check; it is shared. */
    @Test
    public void couponPrize() throws Exception {
        CloudServer.addPrize(5, 2, "Print coupon", 1);
        go("start com.baidu.cloud.gallery.AnniversaryActivity");
        go("tap anniversary_btn_get_adward");
        go("type phone 15900000002");
        go("tap anniversary_verify_submit_btn");
        go("type anniversary_verify_code_et " + CloudServer.lastSmsCode("15900000002"));
        go("tap anniversary_verify_code_submit_btn");
        assertTrue(String.valueOf(host.top()), host.top() instanceof AnniversaryGetAdwardResultActivity);
        // The coupon code is checked only as a run of ten uppercase hexadecimal characters
        // somewhere in the text.
        assertTrue(((TextView) host.find("anniversary_coupon_code")).getText().toString().matches(".*[0-9A-F]{10}.*"));
        // the prize goes to Sina Weibo after the Weibo sign-in
        JSONObject post = ShareSinaTest.postToSina(host, "ll_action_share_sina");
        // The post text must begin with the prize name passed to addPrize.
        assertTrue(post.getString("text"), post.getString("text").startsWith("Print coupon"));
        assertTrue(post.getInt("pic_size") > 0);
    }
}
