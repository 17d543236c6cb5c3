/*
 * Drives the save-and-share screen through Host commands to share a local photo to WeChat. The
 * first share tap runs before WeChat is installed and expects the not-installed toast. After the
 * package is installed and the recorded requests are cleared, the screen is started again for each
 * share target. The test then checks the requests WXAPIFactory recorded: their count, their scene
 * values and the image payload.
 */
package cn.garrilix.motu.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;
import com.baidu.cloud.gallery.R;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;

@RunWith(AppRunner.class)
@Config(qualifiers = "zh-rCN")
public class ShareWeChatTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        // CloudServer keeps static state, so each test resets it before building a fresh Host.
        CloudServer.reset();
        host = new Host();
    }

    /** A photo to a WeChat chat and to Moments; without WeChat on the phone the app says so. */
    @Test
    public void sendsAPhotoToWeChatChatAndMoments() throws Exception {
        File f = ShareSinaTest.photo("wx.jpg");
        // The same start command, with its extras, is reused to reopen the screen before each
        // share tap, so every attempt starts from a freshly started screen.
        String start = "start cn.garrilix.motu.share.SaveAndShareActivity local:bool=true uri=file://" + f.getPath();
        host.command(start);
        host.command("tap Share wechat");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_wechat_not_install), ShadowToast.getTextOfLatestToast());
        host.command("install " + WXAPIFactory.WECHAT_PACKAGE);
        // Clearing here means the count of 2 below covers only the two taps that follow.
        WXAPIFactory.sentRequests.clear();
        host.command(start);
        host.command("tap Share wechat");
        host.command(start);
        host.command("tap Share timeline");
        // Gives queued work 500 ms so both requests are recorded before they are counted.
        host.run(500);
        assertEquals(2, WXAPIFactory.sentRequests.size());
        // Requests are kept in send order: the one from the wechat tap carries scene 1, the one
        // from the timeline tap carries scene 0.
        assertEquals(1, WXAPIFactory.sentRequests.get(0).scene);
        assertEquals(0, WXAPIFactory.sentRequests.get(1).scene);
        assertTrue(WXAPIFactory.sentRequests.get(1).message.mediaObject instanceof WXImageObject);
    }
}
