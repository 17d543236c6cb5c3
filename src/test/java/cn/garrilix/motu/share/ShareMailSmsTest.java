/*
 * Checks the mail and SMS buttons of SaveAndShareActivity, for a local photo and for another
 * user's shared link, by reading the intents that Host.outside() captured as handed to other apps.
 */
package cn.garrilix.motu.share;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.CloudServer;

@RunWith(AppRunner.class)
public class ShareMailSmsTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        CloudServer.reset();
        host = new Host();
    }

    /** A photo by e-mail and another user's photo link by SMS, handed to the phone's apps. */
    @Test
    public void handsAPhotoToMailAndALinkToMessages() throws Exception {
        File f = ShareSinaTest.photo("mail.jpg");
        host.command("start cn.garrilix.motu.share.SaveAndShareActivity local:bool=true uri=file://" + f.getPath());
        host.command("tap Share mail");
        Intent mail = host.outside();
        assertEquals("host.mail", mail.getComponent().getPackageName());
        // The mail intent carries the photo itself, as a file URI of the saved picture.
        assertEquals(Uri.fromFile(f), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        host.command("back");
        host.command("start cn.garrilix.motu.share.SaveAndShareActivity is_other:bool=true username=zhang"
                + " single_url=http://m.xiangce.baidu.com/share/p1 uri=file://" + f.getPath());
        host.command("tap Share sms");
        Intent sms = host.outside();
        assertEquals("host.sms", sms.getComponent().getPackageName());
        // The SMS body joins the share text, the user name and the link with no space between name
        // and link, and ends with a space.
        assertEquals("Share pic others zhanghttp://m.xiangce.baidu.com/share/p1 ", sms.getStringExtra("sms_body"));
    }
}
