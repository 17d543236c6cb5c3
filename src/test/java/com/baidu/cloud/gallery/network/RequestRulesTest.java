/*
 * Drives request objects straight against the fake server and checks the error field of each
 * answer. It expects 0 for success and a specific code for bad names, missing pictures, full
 * space, a logged-out user and an unreachable server. The send helper turns the callback into a
 * blocking call by running the app until the answer arrives.
 */
package com.baidu.cloud.gallery.network;

import static org.junit.Assert.assertEquals;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.Host;
import com.baidu.cloud.gallery.SignedIn;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.network.resq.CreateAlbumReq;
import com.baidu.cloud.gallery.network.resq.FavoriteReq;
import com.baidu.cloud.gallery.network.resq.GetUserInfoReq;
import com.baidu.cloud.gallery.network.resq.GetUserInfoResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.CloudServer;

/** The rules the account and album jobs rest on: the token on each request and the error codes. */
@RunWith(AppRunner.class)
public class RequestRulesTest {
    private Host host;
    private HttpResponse answer;

    @Before
    public void setUp() {
        host = new Host();
        CloudServer.reset();
    }

    private HttpResponse send(HttpRequest req) throws Exception {
        // Cleared first so an answer left from an earlier request is not taken for this one.
        answer = null;
        req.execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                answer = resp;
            }
        });
        // Runs the app for at most 50 × 200 ms; if no answer arrives, null is returned and the
        // caller's field access throws a NullPointerException.
        for (int i = 0; i < 50 && answer == null; i++) {
            host.run(200);
        }
        return answer;
    }

    @Test
    public void tokenOnEachRequestAndErrorCodes() throws Exception {
        String bduss = SignedIn.as("alice", "secret1");
        GetUserInfoResponse info = (GetUserInfoResponse) send(new GetUserInfoReq());
        assertEquals(0, info.error);
        assertEquals("alice", info.name);

        assertEquals(204, send(new CreateAlbumReq("", 0)).error); // empty name
        // A 52-character name is refused with the same 204 as an empty one.
        assertEquals(204, send(new CreateAlbumReq("0123456789012345678901234567890123456789012345678901", 0)).error);
        assertEquals(0, send(new CreateAlbumReq("Trip", 0)).error);
        assertEquals(203, send(new CreateAlbumReq("Trip", 0)).error); // the name is taken

        String bob = CloudServer.createUser("bob", "secret2");
        String pic = CloudServer.addPicture(bob, null, "b.jpg", new byte[] {1, 2, 3, 4}, 1);
        // A made-up picture id gives 302.
        assertEquals(302, send(new FavoriteReq("999999", "", 0)).error); // no such picture
        // alice's quota drops to 2, below the 4 bytes of bob's picture, so favouring it answers
        // 309.
        CloudServer.setQuota(bduss, 2);
        assertEquals(309, send(new FavoriteReq(pic, "", 0)).error); // no space left

        UserInfo.LogOut(App.getInstance());
        assertEquals(101, send(new GetUserInfoReq()).error); // the old credential is gone
        CloudServer.setDown(true);
        assertEquals(1000, send(new GetUserInfoReq()).error); // the server can't be reached
    }
}
