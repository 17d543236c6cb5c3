/*
 * Drives the gallery app end to end under Robolectric against the fake CloudServer, checking
 * manual uploads, retries, resumption, the mobile-data pause, auto backup and the marking of
 * photos already in the cloud. Each test writes JPEGs to external storage with photo, signs in and
 * starts the app with signInAndStart, then acts through Host commands via cmd, pick and
 * uploadFrom. Background work is waited out by polling loops such as until, awaitUploads and
 * awaitCloud, which run the host in small steps. Results are read back from the server through
 * cloud(), which walks every album of the user over HTTP.
 */
package com.baidu.cloud.gallery.upload;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.cloud.gallery.AppRunner;
import com.baidu.cloud.gallery.DialogThemeActivity;
import com.baidu.cloud.gallery.Host;
import com.baidu.cloud.gallery.UploadMgrActivity;
import com.baidu.cloud.gallery.WelcomActivity;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.backup.BackupManager;
import com.baidu.cloud.gallery.base.LocalImageManager;
import com.baidu.cloud.gallery.database.DBHelper;
import com.baidu.cloud.gallery.dataproxy.CloudAlbumListHelper;
import com.baidu.cloud.gallery.util.DirectParamsUtil;
import com.baidu.cloud.gallery.util.LocalPicUtil;
import com.baidu.cloud.gallery.widget.UploadView;
import com.baidu.cloud.gallery.data.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import server.CloudServer;

import static com.baidu.cloud.gallery.Surroundings.network;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadJobsTest {
    private Host host;
    /**
     * Session token the fake server issues for alice in setUp; signInAndStart saves it as the
     * app's login and get() sends it with every query.
     */
    private String bduss;

    @Before
    public void setUp() throws Exception {
        // The server and storage are wiped before the user is created, so each test starts with
        // one empty account and no photos.
        CloudServer.reset();
        // Empties the external storage root but keeps the root directory itself, since deleteTree
        // removes only what lies below it.
        deleteTree(Environment.getExternalStorageDirectory());
        // a new process: the app's singletons don't outlive it
        for (Class<?> c : new Class<?>[] {UploadManager.class, BackupManager.class, DBHelper.class, LocalPicUtil.class,
                ActivityHashMap.class, CloudAlbumListHelper.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only static fields whose declared type is exactly the class itself are cleared;
                // every other static field keeps its value from earlier tests.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        host = new Host();
        // createUser returns the new user's session token, which the other helpers reuse.
        bduss = CloudServer.createUser("alice", "secret1");
        // Tests that want mobile data only switch away from this state later with network(false,
        // true).
        network(true, false);
    }

    /**
     * Deletes children depth first, so each directory is already empty when it is deleted;
     * listFiles gives null for a plain file or an unreadable directory, which ends the recursion.
     */
    static void deleteTree(File f) {
        File[] in = f.listFiles();
        if (in != null) for (File c : in) {
            deleteTree(c);
            c.delete();
        }
    }

    /**
     * Writes a single-colour JPEG of w by h pixels under external storage, creating the parent
     * folders. The alpha byte is forced to 0xff and the colour bits come from the path's hash, so
     * photos at different paths normally differ in content; later checks tell photos apart by
     * width, such as 640 for a.jpg.
     */
    static File photo(String path, int w, int h) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff000000 | path.hashCode());
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** The saved login as LoginActivity writes it and App.initLogin restores it; then the app starts. */
    void signInAndStart() throws Exception {
        App app = App.getInstance();
        // The saved login is written directly, so the sign-in screens are skipped; initLogin runs
        // before launch, so the app starts already signed in.
        UserInfo.save(app, "alice", "secret1", CloudServer.userId(bduss), true, null);
        UserInfo.saveToken(bduss, app);
        app.initLogin();
        host.launch();
        cmd("screen");
        cmd("back"); // the first start's auto-backup guide
        // One second of host time lets start-up work proceed before the test acts.
        host.run(1000);
    }

    /** Lets the app's scan of the local albums finish, as the user waits for its first screen to fill. */
    void awaitLocalAlbums() throws Exception {
        // Reads the private mAlbumState of the app's LocalImageManager by reflection and compares
        // its string form with FINISHED; it polls up to 100 times, 100 ms apart, and returns
        // either way without failing.
        Field state = LocalImageManager.class.getDeclaredField("mAlbumState");
        state.setAccessible(true);
        for (int i = 0; i < 100 && !"FINISHED".equals(String.valueOf(state.get(App.getInstance().getLocalImageManager()))); i++) {
            host.run(100);
        }
    }

    /** A user's step; the certificate alert that a new screen raises is acknowledged. */
    void cmd(String line) throws Exception {
        host.command(line);
        // If the step closed the last screen there is nothing to confirm.
        if (host.top() == null) return;
        // host.find throws IllegalArgumentException when no view has the id, which is taken to
        // mean no alert is up.
        try {
            host.find("dialog_btn_confirm").performClick();
            host.settle();
        } catch (IllegalArgumentException none) {
            // no alert up
        }
    }

    String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /** Two camera photos go to a cloud with no room for them (on Wi-Fi, or on mobile data only): both uploads fail. */
    void uploadIntoAFullCloud(boolean onMobileData) throws Exception {
        photo("DCIM/Camera/a.jpg", 640, 480);
        photo("DCIM/Camera/b.jpg", 800, 600);
        signInAndStart();
        if (onMobileData) network(false, true);
        // Tests that retry later raise this quota to 1L << 30 so the same two photos fit.
        CloudServer.setQuota(bduss, 100);
        // Grid positions 0 and 1 are the two photos under the All filter; makePublic false keeps
        // them private.
        uploadFrom("Camera", "Mobile album", false, 0, 1);
    }

    void awaitWhiteLists() throws Exception {
        // Polls the init_white_list flag in the white_lists_table preferences, up to 100 times 100
        // ms apart, and returns without failing if it never turns true.
        for (int i = 0; i < 100 && !App.getInstance().getSharedPreferences("white_lists_table", Context.MODE_PRIVATE).getBoolean("init_white_list", false); i++) {
            host.run(100);
        }
    }

    /** Opens a folder from the local album list; its grid fills once the background scan ends. */
    void openLocalAlbum(String folder) throws Exception {
        pick("loacl_album_list", folder);
        // The grid's adapter stays null until the background scan fills it, so this polls up to 50
        // times, 200 ms apart.
        for (int i = 0; i < 50 && ((AdapterView<?>) host.find("local_pics_grid")).getAdapter() == null; i++) host.run(200);
    }

    /** Taps the item of a list whose view shows the text. */
    void pick(String list, String text) throws Exception {
        // Each round finds the list again and builds every item's view with getView and no
        // recycled view, looking for an exact text match; the first match's index is tapped
        // through cmd. After 50 rounds 200 ms apart with no match the test fails.
        for (int tries = 0; tries < 50; tries++) {
            AdapterView<?> av = (AdapterView<?>) host.find(list);
            for (int i = 0; av.getAdapter() != null && i < av.getAdapter().getCount(); i++) {
                View v = av.getAdapter().getView(i, null, av);
                if (hasText(v, text)) {
                    cmd("pick " + list + " " + i);
                    return;
                }
            }
            host.run(200); // the list loads in the background
        }
        throw new AssertionError("no item " + text + " in " + list);
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the given string;
     * partial matches do not count.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (hasText(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Upload screen: a local folder, the photos at the given grid positions of "All", the cloud album. */
    void uploadFrom(String folder, String album, boolean makePublic, int... positions) throws Exception {
        // Waits for the local scan first, since pick fails after 50 tries if the folder never
        // shows up in the list.
        awaitLocalAlbums();
        cmd("start com.baidu.cloud.gallery.LocalAlbumActivity");
        openLocalAlbum(folder);
        // All is tapped before picking so the positions index the whole folder, not the uploaded
        // or not-uploaded subset.
        cmd("tap btn_all");
        for (int p : positions) cmd("pick local_pics_grid " + p);
        cmd("tap btn_select_cloud_album");
        host.run(500);
        // The cloud album chooser loads in the background; pick retries until the album's name
        // appears.
        pick("album_grid", album);
        cmd("tap btn_common_blue");
        // The permission box is ticked only when makePublic is true; the server then reports
        // permission 1, otherwise 0.
        if (makePublic) cmd("tap btn_permission_check");
        cmd("tap menu_bar_btn_upload");
        // Upload opens either the upload manager or, on mobile data, the dialog asking whether to
        // go on; awaitUploads then waits for the run to end or to stop at that dialog.
        until(() -> host.top() instanceof UploadMgrActivity || host.top() instanceof DialogThemeActivity);
        awaitUploads();
    }

    /** Lets the app run until the condition holds (background work takes real time), at most about 10 s. */
    void until(Callable<Boolean> done) throws Exception {
        // Checks the condition before each 100 ms step, at most 400 steps, then always runs 500 ms
        // more; it never fails on timeout, so the assertions after it report what went wrong.
        for (int i = 0; i < 400 && !done.call(); i++) host.run(100);
        host.run(500);
    }

    /** Until the upload run ends or stops at the mobile-data question. */
    void awaitUploads() throws Exception {
        until(() -> host.top() instanceof DialogThemeActivity || !UploadManager.getInstance(App.getInstance()).isOngoing());
    }

    void awaitCloud(int n) throws Exception {
        // Returns once the server holds at least n pictures; callers assert the exact count
        // afterwards.
        until(() -> cloud().size() >= n);
    }

    /** What the server holds for the user: every picture of every album. */
    List<JSONObject> cloud() throws Exception {
        List<JSONObject> out = new ArrayList<>();
        // One request lists the user's albums, then one request per album lists its pictures, each
        // picture's JSON added in the order returned; an account with no albums gives an empty
        // list.
        JSONArray albums = get("get-user-albums", "").getJSONArray("data");
        for (int i = 0; i < albums.length(); i++) {
            JSONArray pics = get("get-album-pictures", "&stream_size=100&album_id=" + albums.getJSONObject(i).getString("album_id"))
                    .getJSONObject("data").getJSONArray("picture_list");
            for (int k = 0; k < pics.length(); k++) out.add(pics.getJSONObject(k));
        }
        return out;
    }

    JSONObject get(String api, String query) throws Exception {
        // The session token and then the extra query are appended to the API name, so a non-empty
        // query must start with an ampersand, as cloud() passes it.
        try (InputStream in = new URL("http://m.xiangce.baidu.com/mobileapp/" + api + "?bduss=" + bduss + query).openStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // Reads the body one byte at a time and decodes it as UTF-8 only once complete, so
            // multi-byte characters are never split.
            for (int n; (n = in.read()) >= 0; ) b.write(n);
            return new JSONObject(b.toString("UTF-8"));
        }
    }

    @Test
    public void pickedPhotosGoPublicToTheChosenAlbum() throws Exception {
        photo("DCIM/Camera/a.jpg", 640, 480);
        photo("DCIM/Camera/b.jpg", 800, 600);
        // c.jpg is in another folder and is not picked, so exactly two pictures are expected.
        photo("Pictures/Trip/c.jpg", 300, 200);
        signInAndStart();
        uploadFrom("Camera", "Mobile album", true, 0, 1);
        List<JSONObject> pics = cloud();
        assertEquals(2, pics.size());
        for (JSONObject p : pics) {
            assertEquals("Mobile album", p.getString("album_name"));
            assertEquals(1, p.getInt("permission"));
        }
        // upload_done on the upload manager screen counts the finished uploads.
        assertEquals("2", text("upload_done"));
        // the folder now shows both photos as uploaded
        cmd("start com.baidu.cloud.gallery.LocalAlbumActivity");
        openLocalAlbum("Camera");
        // The already-uploaded filter must now list both photos of the folder.
        cmd("tap btn_already_upload");
        assertEquals(2, ((AdapterView<?>) host.find("local_pics_grid")).getCount());
    }

    @Test
    public void compressedUploadsAreScaledDown() throws Exception {
        // 2400 by 1800 comes out as 1600 by 1200: both sides times 2/3, keeping the 4:3 ratio.
        photo("DCIM/Camera/big.jpg", 2400, 1800);
        signInAndStart();
        cmd("start com.baidu.cloud.gallery.settings.SettingUploadActivity");
        // The compression setting is toggled before the upload; back returns from the settings
        // screen.
        cmd("tap layout_compression");
        cmd("back");
        uploadFrom("Camera", "Mobile album", false, 0);
        JSONObject p = cloud().get(0);
        assertEquals(1600, p.getInt("picture_width"));
        assertEquals(1200, p.getInt("picture_height"));
        assertEquals(0, p.getInt("permission"));
    }

    @Test
    public void failedUploadsAreRetried() throws Exception {
        uploadIntoAFullCloud(false);
        // Both photos failed, so both remain counted in upload_left.
        assertEquals("2", text("upload_left"));
        // The main activity's action-bar upload badge, looked up through the app's map of live
        // activities, carries the failure flag until the retry succeeds.
        UploadView badge = ((WelcomActivity) ActivityHashMap.getInstance().get(WelcomActivity.class)).getUploadViewInActionBar();
        assertEquals(true, badge.getCurrentUploadFailFlag());
        CloudServer.setQuota(bduss, 1L << 30);
        cmd("tap upload_again");
        awaitCloud(2);
        assertEquals(2, cloud().size());
        assertEquals("2", text("upload_done"));
        assertEquals(false, badge.getCurrentUploadFailFlag());
    }

    @Test
    public void leftoversResumeAfterRestart() throws Exception {
        uploadIntoAFullCloud(false);
        // the app is gone before the user acts on the failure: its upload table holds the photos
        CloudServer.setQuota(bduss, 1L << 30);
        // b.jpg is deleted before continuing, so only a.jpg can upload: one done, one left.
        new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/b.jpg").delete();
        // The leftover screen is started directly, as after a new start with the upload table
        // still filled.
        cmd("start com.baidu.cloud.gallery.LeftPicActivity");
        cmd("tap continue_btn");
        awaitUploads();
        assertEquals(1, cloud().size());
        assertEquals("1", text("upload_done"));
        assertEquals("1", text("upload_left"));
    }

    @Test
    public void onMobileDataAFailedUploadPausesAndAsks() throws Exception {
        uploadIntoAFullCloud(true);
        // the user is in another app when the connection changes again
        cmd("home");
        // With the app in the background, a connectivity change must post exactly one
        // notification.
        cmd("broadcast android.net.conn.CONNECTIVITY_CHANGE");
        NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        // return brings the app back to the pause dialog, where resume is tapped once the quota is
        // raised.
        cmd("return");
        CloudServer.setQuota(bduss, 1L << 30);
        cmd("tap btn_resume_upload");
        awaitUploads();
        assertEquals(2, cloud().size());
    }

    @Test
    public void onMobileDataTheSecondPhotoWaitsForTheUser() throws Exception {
        photo("DCIM/Camera/a.jpg", 640, 480);
        photo("DCIM/Camera/b.jpg", 800, 600);
        signInAndStart();
        network(false, true);
        uploadFrom("Camera", "Mobile album", false, 0, 1);
        // On mobile data the run uploads the first photo and stops at the dialog before the
        // second.
        assertEquals(true, host.top() instanceof DialogThemeActivity);
        assertEquals(1, cloud().size());
        cmd("tap btn_resume_upload");
        awaitCloud(2);
        assertEquals(2, cloud().size());
    }

    /** Auto backup on (the camera folder and the extra folder), over Wi-Fi or mobile data; leaving starts a scan. */
    void turnOnBackup(String extraFolder, boolean mobileToo) throws Exception {
        cmd("start com.baidu.cloud.gallery.settings.SettingBackupActivity");
        cmd("tap setting_backup");
        if (extraFolder != null) {
            cmd("tap rl_setting_folder");
            host.run(500);
            // The folder chooser is a ListView under android.R.id.list; every item whose view
            // contains the folder name is clicked with performItemClick, using its position as the
            // id.
            ListView folders = (ListView) host.top().findViewById(android.R.id.list);
            for (int i = 0; i < folders.getCount(); i++) {
                View v = folders.getAdapter().getView(i, null, folders);
                if (hasText(v, extraFolder)) folders.performItemClick(v, i, i);
            }
            cmd("tap btn_common_blue");
        }
        if (mobileToo) {
            // These three taps allow backup over mobile data as well; without them backup waits
            // for Wi-Fi, as backupWaitsForWifiUnlessMobileDataIsAllowed checks.
            cmd("tap rl_set_backup_network");
            cmd("tap rl_wifi_3g");
            cmd("tap btn_common_blue");
        }
        cmd("back");
        // Two seconds let the scan that starts on leaving the settings get going.
        host.run(2000);
    }

    List<Integer> cloudWidths() throws Exception {
        List<Integer> w = new ArrayList<>();
        for (JSONObject p : cloud()) w.add(p.getInt("picture_width"));
        // Sorted so the comparison does not depend on upload order; each test photo has its own
        // width, so the widths name the photos.
        Collections.sort(w);
        return w;
    }

    @Test
    public void backupSettingsChooseFoldersAndNetwork() throws Exception {
        photo("DCIM/Camera/a.jpg", 640, 480);
        photo("Pictures/Trip/c.jpg", 300, 200);
        photo("Pictures/Other/d.jpg", 200, 100);
        signInAndStart();
        network(false, true);
        turnOnBackup("Trip", true);
        awaitCloud(2);
        // Trip (300) and Camera (640) are backed up; Other (200) was never chosen.
        assertEquals(Arrays.asList(300, 640), cloudWidths());
    }

    @Test
    public void bootAndExitAlarmsBackUpNewPhotosOnce() throws Exception {
        photo("DCIM/Camera/a.jpg", 640, 480);
        signInAndStart();
        turnOnBackup(null, false);
        awaitCloud(1);
        assertEquals(Arrays.asList(640), cloudWidths());
        // b.jpg's modification time is set a minute ahead, later than the first backup.
        photo("DCIM/Camera/b.jpg", 800, 600).setLastModified(System.currentTimeMillis() + 60000);
        cmd("broadcast android.intent.action.BOOT_COMPLETED");
        awaitCloud(2);
        // A second boot broadcast must upload nothing again: the widths stay 640 and 800.
        cmd("broadcast android.intent.action.BOOT_COMPLETED");
        host.run(2000);
        assertEquals(Arrays.asList(640, 800), cloudWidths());
        photo("DCIM/Camera/e.jpg", 400, 300).setLastModified(System.currentTimeMillis() + 120000);
        // Backing out leaves the app; a second back is sent only if a screen is still open.
        cmd("back");
        if (host.top() != null) cmd("back");
        AlarmManager am = (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            // Sends every scheduled alarm whose intent targets a class ending in .BackupService,
            // as if it had fired.
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().endsWith(".BackupService")) a.operation.send();
        }
        awaitCloud(3);
        assertEquals(Arrays.asList(400, 640, 800), cloudWidths());
        host.launch();
        NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> shadowOf(nm).size() > 0);
        // The relaunch posts a notification whose ticker reports the three photos backed up.
        assertEquals("Last time backup num 3", String.valueOf(shadowOf(nm).getAllNotifications().get(0).tickerText));
    }

    @Test
    public void photosAlreadyInTheCloudAreMarked() throws Exception {
        File a = photo("DCIM/Camera/a.jpg", 640, 480);
        photo("DCIM/Camera/b.jpg", 800, 600);
        // a.jpg's exact bytes go to the server under the name a.jpg with no album, so its MD5
        // matches the local file; b.jpg stays on the phone only.
        CloudServer.addPicture(bduss, null, "a.jpg", Files.readAllBytes(a.toPath()), 0);
        // the photos were on the phone when the app first ran: its common albums hold them
        App app = App.getInstance();
        awaitWhiteLists(); // the app's own first scan, of a phone without these photos, ends first
        // Clearing the preferences and calling init again makes the app scan afresh now that the
        // photos exist; the second awaitWhiteLists waits for that scan.
        app.getSharedPreferences("white_lists_table", Context.MODE_PRIVATE).edit().clear().commit();
        app.getLocalImageManager().init(app);
        awaitWhiteLists();
        signInAndStart();
        for (int i = 0; i < 400 && DirectParamsUtil.isAyncCloudPic(app); i++) host.run(100); // the cloud's MD5s are matched
        awaitLocalAlbums();
        cmd("start com.baidu.cloud.gallery.LocalAlbumActivity");
        openLocalAlbum("Camera");
        cmd("tap btn_un_upload");
        // Not uploaded lists only b.jpg, already uploaded only a.jpg, and All lists both.
        assertEquals(1, ((AdapterView<?>) host.find("local_pics_grid")).getCount());
        cmd("tap btn_already_upload");
        assertEquals(1, ((AdapterView<?>) host.find("local_pics_grid")).getCount());
        cmd("tap btn_all");
        assertEquals(2, ((AdapterView<?>) host.find("local_pics_grid")).getCount());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void stoppingAtThePauseDropsTheQueueAndItsTable() throws Exception {
        uploadIntoAFullCloud(true);
        // Cancelling at the mobile-data dialog returns to the main screen, leaves no upload units
        // (null, not an empty list) and no pending task, and nothing reached the server.
        cmd("tap btn_cancel_upload");
        host.run(1000);
        assertEquals("com.baidu.cloud.gallery.WelcomActivity", host.top().getClass().getName());
        assertEquals(null, DBHelper.getInstance(App.getInstance()).getUploadUnits(App.getInstance()));
        assertEquals(false, UploadManager.getInstance(App.getInstance()).hasPendingTask());
        assertEquals(0, cloud().size());
    }

    @Test
    public void backupWaitsForWifiUnlessMobileDataIsAllowed() throws Exception {
        photo("DCIM/Camera/a.jpg", 640, 480);
        signInAndStart();
        network(false, true);
        turnOnBackup(null, false);
        // Mobile data only, with backup limited to Wi-Fi: nothing is uploaded yet.
        assertEquals(0, cloud().size());
        network(true, false);
        // Once Wi-Fi is on, a boot broadcast starts the backup again.
        cmd("broadcast android.intent.action.BOOT_COMPLETED");
        awaitCloud(1);
        assertEquals(Arrays.asList(640), cloudWidths());
    }

    @Test
    public void backupStopsAtAFullCloud() throws Exception {
        photo("DCIM/Camera/a.jpg", 640, 480);
        photo("DCIM/Camera/b.jpg", 800, 600);
        signInAndStart();
        CloudServer.setQuota(bduss, 100);
        turnOnBackup(null, false);
        assertEquals(0, cloud().size());
        NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> shadowOf(nm).size() > 0);
        // The full cloud stops the backup with a notification whose ticker is the app's
        // space_is_full string.
        assertEquals(App.getInstance().getString(com.baidu.cloud.gallery.R.string.space_is_full),
                String.valueOf(shadowOf(nm).getAllNotifications().get(0).tickerText));
        CloudServer.setQuota(bduss, 1L << 30);
        // With the quota raised, a boot broadcast lets the backup finish both photos.
        cmd("broadcast android.intent.action.BOOT_COMPLETED");
        awaitCloud(2);
        assertEquals(Arrays.asList(640, 800), cloudWidths());
    }
}
