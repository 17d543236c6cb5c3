package com.baidu.cloud.gallery;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.PopupWindow;
import android.widget.TextView;

import host.MediaStoreProvider;
import server.CloudServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host for the app: starts activities and services the app asks for, delivers results,
 * and acts as the user's fingers. Used by the start harness ({@link Launch}) and the tests.
 */
public class Host {
    public static final String HELP = "commands: launch | start CLASS|ACTION [uri=.. type=.. k=v k:int=1 k:bool=true k:long=1 k:uri=..] | tap ID[:N]|TEXT | longpress ID[:N]|TEXT"
            + " | photos DIR | type ID TEXT ({sms NUMBER}: the code texted to it) | pick LIST_ID N [X Y] | longpick LIST_ID N | swipe ID left|right|up|down | back | menu ID | button positive|negative|neutral"
            + Surroundings.HELP
            + " | result OK|CANCELED [uri=..] [k=v] | browse [k=v] | web WEBVIEW_ID [k=v] | say WORDS | locale TAG | broadcast ACTION [k=v] | home | return | keyguard on|off | run [MS] | screen | shot FILE | quit";

    /** One activity on the stack, with who asked for its result. */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        Entry requester;
        int requestCode = -1;
        Intent intent;
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();
    /** An outside app's screen that was asked for a result (camera, picker): answered by `result`. */
    private Entry outsideRequester;
    private int outsideRequestCode = -1;
    private Intent outsideIntent;
    /** The screen the home key sent to the background (null while the app is in front). */
    private Entry backgrounded;
    /** The phone's sensors, networks and other apps, a second phone and the server's operator. */
    private final Surroundings around = new Surroundings(this);
    /** Toasts shown when the screen was last printed. */
    private int toastsSeen;

    public Host() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // the phone's own mail, messaging and browser apps, for the app's share choosers and links
        try {
            IntentFilter mail = new IntentFilter(Intent.ACTION_SEND, "*/*");
            mail.addCategory(Intent.CATEGORY_DEFAULT);
            IntentFilter sms = new IntentFilter(Intent.ACTION_SENDTO);
            sms.addDataScheme("smsto");
            sms.addCategory(Intent.CATEGORY_DEFAULT);
            installOutside(new ComponentName("host.mail", "host.mail.Compose"), mail);
            installOutside(new ComponentName("host.sms", "host.sms.Compose"), sms);
            IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
            web.addCategory(Intent.CATEGORY_DEFAULT);
            web.addDataScheme("http");
            web.addDataScheme("https");
            installOutside(new ComponentName("host.browser", "host.browser.Browser"), web);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        try {
            Class.forName("server.CloudServer").getMethod("start").invoke(null);
        } catch (ClassNotFoundException e) {
            System.out.println("host: the server replacement is not in the build yet");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private void installOutside(ComponentName c, IntentFilter f) {
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        spm.addActivityIfNotPresent(c);
        spm.addIntentFilterForActivity(c, f);
    }

    /** The last intent the app handed to another app (mail, messages, browser, installer, camera), or null. */
    public Intent outside() {
        return outsideIntent;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Opens the launcher activity as the home screen would. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().resolveActivity(main, 0);
        String name = ri != null ? ri.activityInfo.name : "com.baidu.cloud.gallery.WelcomActivity";
        try {
            Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("The launcher " + name + " is not in the build yet: it does not compile (see README)");
        }
        main.setComponent(new ComponentName(app, name));
        push(main, null, -1);
        settle();
        screen();
        return top();
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, Entry requester, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                Entry prev = stack.get(stack.size() - 1);
                if (!prev.controller.get().isFinishing()) prev.controller.pause();
            }
            Entry e = new Entry();
            e.intent = intent;
            e.requester = requester;
            e.requestCode = requestCode;
            e.controller = Robolectric.buildActivity(cls, intent);
            stack.add(e);
            e.controller.setup();
            if (!stack.isEmpty() && stack.size() > 1) {
                Entry prev = stack.get(stack.size() - 2);
                if (!prev.controller.get().isFinishing()) prev.controller.stop();
            }
            System.out.println("host: started " + cls.getName());
        } catch (ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        }
    }

    /** Runs the main looper and hands on what the app asked of the host, until nothing is left. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            runningTasks();
            shadowOf(Looper.getMainLooper()).idle();
            boolean acted = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                acted = true;
                Entry requester = null;
                int code = -1;
                // the started-for-result list is shared by all activities: the asker is the front one
                for (int k = stack.size() - 1; k >= 0 && requester == null; k--) {
                    Entry e = stack.get(k);
                    ShadowActivity.IntentForResult ir = shadowOf(e.controller.get()).peekNextStartedActivityForResult();
                    if (ir != null && ir.intent.filterEquals(next)) {
                        shadowOf(e.controller.get()).getNextStartedActivityForResult();
                        requester = e;
                        code = ir.requestCode;
                    }
                }
                Intent target = next;
                if (target.getComponent() == null) {
                    ResolveInfo ri = app.getPackageManager().resolveActivity(target, 0);
                    if (ri != null && app.getPackageName().equals(ri.activityInfo.packageName)) {
                        target = new Intent(next).setComponent(new ComponentName(app, ri.activityInfo.name));
                    }
                }
                if (target.getComponent() != null && app.getPackageName().equals(target.getComponent().getPackageName())) {
                    if (!clearTop(target)) push(target, requester, code);
                } else {
                    outsideIntent = next;
                    outsideRequester = requester;
                    outsideRequestCode = code;
                    System.out.println("host: outside app asked" + (requester != null ? " (answer with `result`)" : "") + ": " + describe(next));
                }
            }
            Intent svc;
            while ((svc = shadowOf(app).getNextStartedService()) != null) {
                acted = true;
                startService(svc);
            }
            acted |= popFinished();
            if (!acted) return;
        }
    }

    /** What ActivityManager.getRunningTasks reports: the app's top screen, or the launcher while the app is in the background. */
    private void runningTasks() {
        ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
        Activity a = top();
        t.topActivity = backgrounded == null && a != null ? a.getComponentName()
                : new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(t));
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP with the activity already on the stack: the ones above it finish and
     * it gets the intent (onNewIntent with SINGLE_TOP). Returns false when the flag does not apply.
     */
    private boolean clearTop(Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) return false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).controller.get();
            if (a.getClass().getName().equals(intent.getComponent().getClassName()) && !a.isFinishing()) {
                for (int k = stack.size() - 1; k > i; k--) stack.get(k).controller.get().finish();
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) return false;
                stack.get(i).controller.newIntent(intent);
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            for (Service s : services) {
                if (s.getClass() == cls) {
                    s.onStartCommand(intent, 0, 1);
                    return;
                }
            }
            Service s = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
            services.add(s);
            System.out.println("host: service " + cls.getName());
        } catch (ClassNotFoundException e) {
            System.out.println("host: outside service asked: " + intent);
        }
    }

    private boolean popFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            Activity a = e.controller.get();
            if (!a.isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            ShadowActivity sa = shadowOf(a);
            int code = sa.getResultCode();
            Intent data = sa.getResultIntent();
            stack.remove(i);
            e.controller.pause().stop().destroy();
            System.out.println("host: finished " + a.getClass().getName());
            if (e.requester != null && stack.contains(e.requester)) {
                shadowOf(e.requester.controller.get()).receiveResult(e.intent, code, data);
            }
            if (wasTop && !stack.isEmpty() && !stack.get(stack.size() - 1).controller.get().isFinishing()) {
                stack.get(stack.size() - 1).controller.restart().resume();
            }
            return true; // what the screens posted runs before the next one closes
        }
        return false;
    }

    /** Acknowledges the certificate alert when the screen in front shows it. */
    public void confirmAlert() throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.findViewById(R.id.dialog_btn_confirm) != null) command("tap dialog_btn_confirm");
    }

    /** The front window's root: a showing dialog or popup, else the top activity. */
    public View front() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) return d.getWindow().getDecorView();
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        if (p != null && p.isShowing()) return p.getContentView().getRootView();
        Activity a = top();
        return a == null ? null : a.getWindow().getDecorView();
    }

    /** A shown view by id name (ID:N is the N-th, from 0, of the views that share the id) or by its text. */
    public View find(String what) {
        View root = front();
        Matcher m = Pattern.compile("(\\w+):(\\d+)").matcher(what);
        boolean nth = m.matches();
        int id = app.getResources().getIdentifier(nth ? m.group(1) : what, "id", app.getPackageName());
        if (id != 0) {
            List<View> found = new ArrayList<>();
            findShown(root, id, found);
            int n = nth ? Integer.parseInt(m.group(2)) : 0;
            if (n < found.size()) return found.get(n);
        }
        View v = findText(root, what);
        if (v == null) throw new IllegalArgumentException("no visible view " + what);
        return v;
    }

    private static void findShown(View v, int id, List<View> found) {
        if (!v.isShown()) return;
        if (v.getId() == id) found.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                findShown(g.getChildAt(i), id, found);
            }
        }
    }

    private static View findText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            View c = v;
            // up to what a finger on the text presses: a clickable view, or the row of a list
            while (c != null && !c.isClickable() && c.getParent() instanceof View && !(c.getParent() instanceof AdapterView)) c = (View) c.getParent();
            return c != null && (c.isClickable() || c.getParent() instanceof AdapterView) ? c : v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = findText(g.getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** A finger on a view by id or text; on a row of a list (also a dialog's or a menu's) it picks the row's item. */
    private void press(String what, boolean longPress) {
        View v = find(what);
        AdapterView<?> av = v.getParent() instanceof AbsListView && !(longPress ? v.isLongClickable() : v.isClickable()) ? (AdapterView<?>) v.getParent() : null;
        if (av == null && !v.isClickable() && !v.hasOnClickListeners() && !v.isLongClickable()) {
            Rect r = shown(v); // a view that follows the finger itself (a photo)
            finger(v.getRootView(), r.exactCenterX(), r.exactCenterY(), 0, 0, longPress);
        } else if (av == null) {
            if (longPress) v.performLongClick();
            else v.performClick();
        } else if (longPress) {
            av.showContextMenuForChild(v); // the item's long-click listener, else the list's context menu
        } else {
            int n = av.getPositionForView(v);
            av.performItemClick(v, n, av.getItemIdAtPosition(n));
        }
    }

    /** The list a pick goes to: the view itself, or the first list inside it (a pull-to-refresh wrapper that shares its id). */
    private static AdapterView<?> adapterView(View v) {
        if (v instanceof AdapterView) return (AdapterView<?>) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = ((ViewGroup) v).getChildAt(i);
                if (c.isShown() && (c instanceof AdapterView || c instanceof ViewGroup)) {
                    try {
                        return adapterView(c);
                    } catch (IllegalArgumentException none) {
                        // not in this child
                    }
                }
            }
        }
        throw new IllegalArgumentException("no list in " + v);
    }

    /**
     * The shown view of item n, or null: in a list without an item listener whose rows hold the
     * app's own items, built in code without ids (the day-grouped grid's thumbnails), the n-th of
     * those on the screen; else the row at position n (the wall tags its tiles with their position).
     */
    private static View itemView(AdapterView<?> av, int n, boolean click) {
        if (click ? av.getOnItemClickListener() == null : av.getOnItemLongClickListener() == null) {
            List<View> built = new ArrayList<>();
            for (int i = 0; i < av.getChildCount(); i++) builtItems(av.getChildAt(i), click, built);
            if (!built.isEmpty()) return n < built.size() ? built.get(n) : null;
        }
        for (int i = 0; i < av.getChildCount(); i++) {
            if (Integer.valueOf(n).equals(av.getChildAt(i).getTag())) return av.getChildAt(i);
        }
        View v = av.getChildAt(n - av.getFirstVisiblePosition());
        return v != null && v.isShown() ? v : null;
    }

    private static void builtItems(View v, boolean click, List<View> found) {
        if (!v.isShown()) return;
        if (v.getId() == View.NO_ID && (click ? v.isClickable() : v.isLongClickable()) && v.getParent() instanceof ViewGroup
                && !(v.getParent() instanceof AdapterView)) {
            found.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) builtItems(((ViewGroup) v).getChildAt(i), click, found);
        }
    }

    /** The part of the view on the screen, in its window. */
    private static Rect shown(View v) {
        Rect r = new Rect();
        if (!v.getGlobalVisibleRect(r)) throw new IllegalArgumentException("not on the screen: " + v);
        return r;
    }

    /**
     * A finger on the window: down at (x, y), moved by (dx, dy), or held for a long press, then
     * lifted. The screen is drawn, as the phone draws it while time passes, before the finger
     * lands and until what it started has settled.
     */
    private void finger(View root, float x, float y, float dx, float dy, boolean hold) {
        Canvas screen = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        root.draw(screen);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) frames(root, screen, ViewConfiguration.getLongPressTimeout() + 100);
        for (int i = 1; i <= 20 && (dx != 0 || dy != 0); i++) {
            frames(root, screen, 10);
            root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 20, y + dy * i / 20, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        frames(root, screen, 1000); // a tap counts once no second one follows; a fling or a page settles
    }

    /** Lets ms of app time pass, drawing the screen at each frame. */
    private static void frames(View root, Canvas screen, long ms) {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            root.draw(screen);
        }
    }

    /** Starts a screen by class, or hands the app an intent by action as another app would (the user chose this app). */
    private void start(String[] w) {
        Intent i = extras(new Intent(), w, 2);
        try {
            Class.forName(w[1]);
            i.setComponent(new ComponentName(app, w[1]));
        } catch (ClassNotFoundException e) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(i.setAction(w[1]).setPackage(app.getPackageName()), 0);
            if (ri == null) throw new IllegalArgumentException("no screen of the app takes " + i);
            i.setComponent(new ComponentName(app, ri.activityInfo.name));
        }
        push(i, null, -1);
    }

    /** An intent as the other app gets it: its action, data, type and each extra. */
    private static String describe(Intent i) {
        StringBuilder sb = new StringBuilder("Intent {");
        if (i.getAction() != null) sb.append(" act=").append(i.getAction());
        if (i.getData() != null) sb.append(" dat=").append(i.getData());
        if (i.getType() != null) sb.append(" typ=").append(i.getType());
        if (i.getComponent() != null) sb.append(" cmp=").append(i.getComponent().flattenToShortString());
        sb.append(" }");
        if (i.getExtras() != null) {
            for (String k : i.getExtras().keySet()) {
                Object v = i.getExtras().get(k);
                sb.append("\n    ").append(k).append(" = ")
                        .append(v instanceof Intent ? describe((Intent) v) : v instanceof Object[] ? Arrays.toString((Object[]) v) : v);
            }
        }
        return sb.toString();
    }

    public void command(String line) throws Exception {
        String[] w = line.split("\\s+");
        String rest = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1).trim();
        switch (w[0]) {
            case "help": System.out.println(HELP); return;
            case "launch": launch(); return;
            case "start": start(w); break;
            case "tap": press(rest, false); break;
            case "longpress": press(rest, true); break;
            case "type": {
                String text = rest.indexOf(' ') < 0 ? "" : rest.substring(rest.indexOf(' ') + 1);
                // {sms NUMBER}: the code in the last text message the phone with that number got, as its user reads it
                Matcher sms = Pattern.compile("\\{sms (\\d+)\\}").matcher(text);
                if (sms.find()) text = sms.replaceAll(String.valueOf(CloudServer.lastSmsCode(sms.group(1))));
                ((TextView) find(w[1])).setText(text);
                break;
            }
            case "pick":
            case "longpick": {
                boolean hold = w[0].equals("longpick");
                AdapterView<?> av = adapterView(find(w[1]));
                int n = Integer.parseInt(w[2]);
                View shown = itemView(av, n, !hold);
                if ((w.length > 4 || av.getOnItemClickListener() == null && !hold) && shown == null) {
                    throw new IllegalArgumentException("item " + n + " is not on the screen (swipe to it)");
                }
                if (w.length > 4) { // a spot in the item: X Y from its top left, negative from its right or bottom
                    int[] at = new int[2];
                    shown.getLocationInWindow(at);
                    int x = Integer.parseInt(w[3]), y = Integer.parseInt(w[4]);
                    finger(shown.getRootView(), at[0] + (x < 0 ? shown.getWidth() + x : x), at[1] + (y < 0 ? shown.getHeight() + y : y), 0, 0, hold);
                } else if (shown != null && shown.getParent() != av) { // an item the app built in code
                    if (hold) shown.performLongClick();
                    else shown.performClick();
                } else if (!hold && av.getOnItemClickListener() == null) { // a list that follows the finger itself (the wall)
                    finger(shown.getRootView(), shown(shown).exactCenterX(), shown(shown).exactCenterY(), 0, 0, false);
                } else if (shown != null && hold && av instanceof AbsListView) {
                    av.showContextMenuForChild(shown); // its long-click listener, else its context menu
                } else {
                    View item = shown != null ? shown : av.getAdapter().getView(n, null, av);
                    if (hold) av.getOnItemLongClickListener().onItemLongClick(av, item, n, av.getAdapter().getItemId(n));
                    else av.performItemClick(item, n, av.getAdapter().getItemId(n));
                }
                break;
            }
            case "swipe": {
                View v = find(w[1]);
                int dx = w[2].equals("left") ? -1 : w[2].equals("right") ? 1 : 0, dy = w[2].equals("up") ? -1 : w[2].equals("down") ? 1 : 0;
                Rect r = shown(v);
                finger(v.getRootView(), r.exactCenterX() - dx * r.width() * 3 / 8f, r.exactCenterY() - dy * r.height() * 3 / 8f,
                        dx * r.width() * 3 / 4f, dy * r.height() * 3 / 4f, false);
                break;
            }
            case "back": {
                Dialog d = ShadowDialog.getLatestDialog();
                PopupWindow p = shadowOf(app).getLatestPopupWindow();
                if (d != null && d.isShowing()) d.onBackPressed();
                else if (p != null && p.isShowing() && p.isFocusable()) p.dismiss(); // a popup that takes the keys closes
                else top().onBackPressed();
                break;
            }
            case "menu": {
                int id = app.getResources().getIdentifier(w[1], "id", app.getPackageName());
                shadowOf(top()).clickMenuItem(id);
                break;
            }
            case "button": {
                AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
                int which = w[1].startsWith("pos") ? AlertDialog.BUTTON_POSITIVE : w[1].startsWith("neg") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
                d.getButton(which).performClick();
                break;
            }
            case "result": {
                int code = w[1].equalsIgnoreCase("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
                Intent data = extras(new Intent(), w, 2);
                if (outsideRequester == null) throw new IllegalStateException("no outside screen waits for a result");
                shadowOf(outsideRequester.controller.get()).receiveResult(outsideIntent, code, data);
                outsideRequester = null;
                break;
            }
            case "browse": browse(w); break;
            case "web": web(w); break;
            case "say": say(rest); break;
            case "photos": copyTree(new File(w[1]), Environment.getExternalStorageDirectory()); break;
            case "home": {
                backgrounded = stack.get(stack.size() - 1);
                backgrounded.controller.pause().stop();
                break;
            }
            case "return": {
                Entry e = backgrounded;
                backgrounded = null;
                if (e == stack.get(stack.size() - 1)) e.controller.restart().resume();
                break;
            }
            case "keyguard": {
                shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(w[1].equals("on"));
                app.sendBroadcast(new Intent(w[1].equals("on") ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
                break;
            }
            case "locale": RuntimeEnvironment.setQualifiers("+" + w[1]); break;
            case "broadcast": app.sendBroadcast(extras(new Intent(w[1]), w, 2)); break;
            case "run": run(w.length > 1 ? Long.parseLong(w[1]) : 1500); break;
            case "screen": break;
            case "shot": shot(w[1]); return;
            case "shake": Surroundings.shake(); break;
            case "position": around.position(w); break;
            case "wifi": case "mobile": around.network(w); break;
            case "install": Surroundings.install(w[1]); break;
            case "wechat": around.wechat(); return;
            case "notifications": around.notifications(w); break;
            case "sendmsg": command("start cn.garrilix.motu.share.SendMsgActivity categoryId:int=" + around.channel(w[1]) + " uri=file://" + new File(w[2]).getAbsolutePath()); return;
            case "link": around.link(w[1]); break;
            case "peer": around.peer(w); return;
            case "server": around.server(rest); return;
            case "reboot": reboot(); break;
            default: System.out.println(HELP); return;
        }
        settle();
        screen();
    }

    /**
     * The phone's browser on the page the app last asked to view: sends the form fields given
     * (k=v), and hands a redirect to an address of the app back to it; then the user is back in
     * the app. With no fields the user just leaves the page.
     */
    private void browse(String[] w) throws IOException {
        if (outsideIntent == null || outsideIntent.getData() == null) throw new IllegalStateException("no page is open");
        StringBuilder form = form(w, 1);
        HttpURLConnection c = (HttpURLConnection) new URL(outsideIntent.getData().toString()).openConnection();
        c.setInstanceFollowRedirects(false);
        if (form.length() > 0) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        }
        System.out.println("host: browser got HTTP " + c.getResponseCode());
        String loc = c.getHeaderField("Location");
        outsideIntent = null;
        Entry top = stack.get(stack.size() - 1);
        top.controller.pause().stop();
        if (loc != null && !loc.startsWith("http")) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(loc));
            ResolveInfo ri = app.getPackageManager().resolveActivity(i, 0);
            Entry to = null;
            for (Entry e : stack) if (ri != null && e.controller.get().getClass().getName().equals(ri.activityInfo.name)) to = e;
            if (to == null) throw new IllegalStateException("no screen takes " + loc);
            to.controller.newIntent(i);
        }
        top.controller.restart().resume();
    }

    /**
     * The user speaks into the phone's microphone: a second of voice, then quiet, read at the pace
     * of the recording; the speech service stand-in hears the words given.
     */
    private void say(String words) {
        CloudServer.say(words);
        long[] samples = {0}; // Robolectric asks for a source at each read
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                int rate = record.getSampleRate();
                for (int i = 0; i < size; i++, samples[0]++) {
                    audio[offset + i] = samples[0] < rate ? (short) (8000 * Math.sin(samples[0] * 0.3)) : 0;
                }
                try {
                    Thread.sleep(size * 1000L / rate);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** The page the app's WebView shows, as the host's web engine loaded it. */
    private String webUrl, webHtml;

    /**
     * The web engine of an in-app WebView (Robolectric's loads nothing): with no fields it loads
     * the address the app gave the view last (sending what the app posted to it); with fields
     * (k=v) it sends them, with the page's hidden ones, to the form of the page it shows. It then
     * tells the view's client the page has loaded, and runs the page's call into the app's script
     * object when the app asks for it.
     */
    private void web(String[] w) throws Exception {
        WebView view = (WebView) find(w[1]);
        ShadowWebView sv = shadowOf(view);
        String url = sv.getLastLoadedUrl();
        StringBuilder form = form(w, 2);
        if (w.length > 2) {
            Matcher action = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(webHtml);
            action.find();
            url = new URL(new URL(webUrl), action.group(1)).toString();
            Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(webHtml);
            while (hidden.find()) form.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        byte[] body = form.length() > 0 ? form.toString().getBytes("UTF-8")
                : sv instanceof HostWebView && url.equals(((HostWebView) sv).postUrl) ? ((HostWebView) sv).postData : null;
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body);
        }
        webHtml = new String(readAll(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()), "UTF-8");
        webUrl = c.getURL().toString();
        System.out.println("host: web page " + webUrl + ": " + webHtml);
        if (sv.getWebViewClient() != null) {
            sv.getWebViewClient().onPageStarted(view, webUrl, null);
            sv.getWebViewClient().onPageFinished(view, webUrl);
        }
        Matcher call = Pattern.compile("javascript:window\\.(\\w+)\\.(\\w+)\\(document\\.getElementsByTagName\\('html'\\)\\[0\\]\\.innerHTML\\);?")
                .matcher(String.valueOf(sv.getLastLoadedUrl()));
        if (call.matches()) {
            Object bridge = sv.getJavascriptInterface(call.group(1));
            Method m = bridge.getClass().getMethod(call.group(2), String.class);
            m.setAccessible(true);
            m.invoke(bridge, webHtml.replaceAll("(?s)^.*?<html[^>]*>|</html>.*$", ""));
        }
    }

    /** The fields k=v from word `from` on, URL-encoded as a form sends them. */
    private static StringBuilder form(String[] w, int from) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int k = from; k < w.length; k++) {
            int eq = w[k].indexOf('=');
            form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(w[k].substring(0, eq), "UTF-8"))
                    .append('=').append(URLEncoder.encode(w[k].substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** Puts a folder of photos (its subfolders become albums) on the phone's storage. */
    public static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File f : from.listFiles()) copyTree(f, new File(to, f.getName()));
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            to.setLastModified(from.lastModified());
        }
    }

    private static Intent extras(Intent i, String[] w, int from) {
        for (int k = from; k < w.length; k++) {
            int eq = w[k].indexOf('=');
            if (eq < 0) continue;
            String key = w[k].substring(0, eq), val = w[k].substring(eq + 1);
            if (key.equals("uri")) { i.setDataAndType(Uri.parse(val), i.getType()); continue; }
            if (key.equals("type")) { i.setDataAndType(i.getData(), val); continue; }
            if (key.endsWith(":uri")) { i.putExtra(key.substring(0, key.length() - 4), Uri.parse(val)); continue; }
            if (key.endsWith(":int")) i.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(val));
            else if (key.endsWith(":long")) i.putExtra(key.substring(0, key.length() - 5), Long.parseLong(val));
            else if (key.endsWith(":bool")) i.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(val));
            else i.putExtra(key, val);
        }
        return i;
    }

    /** Lets background work and delayed messages run for about ms milliseconds of app time. */
    public void run(long ms) throws InterruptedException {
        long budget = 10000; // real milliseconds to wait, at most, for the app's busy threads
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // however slow the machine, the app's worker threads get the real time they need
            for (; budget > 0 && appBusy(); budget -= 10) Thread.sleep(10);
            settle();
        }
    }

    /** Whether one of the app's own threads is at work (not sleeping or waiting for work). */
    private static boolean appBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread() || e.getKey().getState() != Thread.State.RUNNABLE) continue;
            for (StackTraceElement f : e.getValue()) {
                String c = f.getClassName();
                if (c.startsWith("com.baidu.") || c.startsWith("cn.garrilix.") || c.startsWith("com.iw.")) return true;
            }
        }
        return false;
    }

    public void screen() {
        View root = front();
        Activity a = top();
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("== " + (a == null ? "(no activity)" : a.getClass().getName())
                + (d != null && d.isShowing() ? " + dialog " + d.getClass().getName() : ""));
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        if (root != null) dump(root, 0);
    }

    private void dump(View v, int depth) {
        if (!v.isShown()) return;
        StringBuilder sb = new StringBuilder();
        if (v.getId() != View.NO_ID && (v.getId() >>> 24) == 0x7f) {
            try {
                sb.append('#').append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // an id that is not a resource
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" \"").append(((TextView) v).getText()).append('"');
        if (v instanceof Checkable) sb.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) sb.append(" (").append(((AdapterView<?>) v).getAdapter().getCount()).append(" items)");
        if (sb.length() > 0) {
            StringBuilder ind = new StringBuilder();
            for (int i = 0; i < depth; i++) ind.append(' ');
            System.out.println(ind + v.getClass().getSimpleName() + " " + sb.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }

    public void shot(String file) throws Exception {
        View root = front();
        if (root == null) {
            System.out.println("host: nothing shows (no screen open), no shot written");
            return;
        }
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("host: wrote " + file + " (" + w + "x" + h + ")");
    }

    /**
     * The phone restarts: the app's process ends without its screens or services being told (the
     * host drops them; Robolectric keeps the one process's memory), then the system sends
     * BOOT_COMPLETED. `launch` opens the app again.
     */
    private void reboot() {
        stack.clear();
        services.clear();
        ShadowDialog.reset(); // the dialogs' windows go with the process
        backgrounded = null;
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    }
}
