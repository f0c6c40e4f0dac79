package com.hy.minifetion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.internal.policy.DecorContext;
import com.android.internal.policy.PhoneWindow;
import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import imserver.ImServer;
import phone.ContactsProvider;
import phone.SmsStoreProvider;

/**
 * The host's part when the app runs here (see README "Start"): starts the IM service stand-in (HTTP and
 * SIP-C), writes the given settings into the app's preferences, starts the launcher activity from the
 * manifest, performs the steps, and after each step prints the visible texts and the notifications and saves
 * target/screens/NN.png. Its name keeps it out of the default test run. It does the phone's part: launch
 * modes, results to the caller, context and options menus, notifications, alarms, a mounted SD card, a gallery,
 * the contacts, the WebView (a page's text printed, its client told it finished).
 *
 * -Dsettings="key=value;..."  (true/false are stored as booleans, #5 as an int, anything else as a string;
 *                              {server} becomes the stand-in's http://127.0.0.1:PORT, {sipc} its 127.0.0.1:PORT)
 * -Dsteps="type:ID=text;tap:ID-or-text;tap:ROW>ID;long:ID-or-text;menu;back;row:N;row:ID:N;swipe:ID;scroll:ID;key:CODE;
 *          notification:TEXT;pick:FILE;wait"  separated by ';'
 * -Dcontacts="Name=number;..."  (the phone's contacts)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppDriver {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int shot;
    private int toasts;
    /** An activity started for a result: its caller and request code. */
    private final Map<Activity, Map.Entry<Activity, Integer>> callers = new HashMap<>();
    private File pick;
    /** The WebViews whose page is loaded: its url and text. */
    private final Map<WebView, Map.Entry<String, String>> pages = new HashMap<>();

    @Test
    public void run() throws Exception {
        // the phone's own SMS store, as a phone has it
        Robolectric.setupContentProvider(SmsStoreProvider.class, "sms");
        Robolectric.setupContentProvider(SmsStoreProvider.class, "mms-sms");
        List<String[]> contacts = new ArrayList<>(); // the phone's contacts
        for (String contact : split(System.getProperty("contacts", ""))) contacts.add(contact.split("=", 2));
        ContactsProvider.setContacts(contacts);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // an SD card
        ShadowAlarmManager.setAutoSchedule(true); // alarms fire when due, repeating ones again
        // a phone sets up its graphics runtime at boot; the host does it at the first decode, which races when
        // that first decode comes from several of the app's worker threads at once (the JVM aborts)
        BitmapFactory.decodeFile("src/main/res/drawable/ic_sms_s.png");
        ImServer server = ImServer.start(0);
        String address = "http://127.0.0.1:" + server.getPort(), sipc = "127.0.0.1:" + server.startSipc(0);
        System.out.println("IM service stand-in on " + address + " (SIP-C " + sipc + ")");
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (String setting : split(System.getProperty("settings", ""))) {
            int eq = setting.indexOf('=');
            String key = setting.substring(0, eq);
            String value = setting.substring(eq + 1).replace("{server}", address).replace("{sipc}", sipc);
            if (value.equals("true") || value.equals("false")) editor.putBoolean(key, Boolean.parseBoolean(value));
            else if (value.startsWith("#")) editor.putInt(key, Integer.parseInt(value.substring(1)));
            else editor.putString(key, value);
        }
        editor.commit();

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(main, -1);
        report("start");
        for (String step : split(System.getProperty("steps", ""))) {
            if (stack.isEmpty()) break;
            perform(step);
            report(step);
        }
        server.stop();
    }

    private static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        for (String part : s.split(";")) if (!part.trim().isEmpty()) out.add(part.trim());
        return out;
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void start(Intent intent, int code) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(intent, 0);
            if (found.isEmpty() && pick != null && code >= 0 && Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
                System.out.println("(the gallery answers " + intent + " with " + pick + ")");
                shadowOf(top()).callOnActivityResult(code, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pick)));
                pick = null;
                return;
            } else if (found.isEmpty()) {
                System.out.println("(asked for " + intent + ": no activity of the app answers it)");
                return;
            }
            component = new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
            intent.setComponent(component);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0).launchMode;
        int flags = intent.getFlags(), at = -1;
        for (int i = 0; i < stack.size(); i++) if (stack.get(i).get().getClass() == cls && !stack.get(i).get().isFinishing()) at = i;
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0, single = mode >= ActivityInfo.LAUNCH_SINGLE_TASK;
        boolean reuse = at >= 0 && (single || (mode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)
                && (clearTop || at == stack.size() - 1));
        Activity caller = stack.isEmpty() ? null : top();
        if (caller != null) stack.get(stack.size() - 1).pause();
        // the activity manager's part: an open singleTask/singleInstance/singleTop one gets the intent, CLEAR_TOP
        // and singleTask close the ones above it, CLEAR_TASK all; the closed ones go in idle()
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) for (ActivityController<?> c : stack) c.get().finish();
        else if (at >= 0 && (clearTop || mode == ActivityInfo.LAUNCH_SINGLE_TASK)) {
            for (int i = at + (reuse ? 1 : 0); i < stack.size(); i++) stack.get(i).get().finish();
        }
        if (reuse) {
            ActivityController<? extends Activity> open = stack.remove(at);
            stack.add(open);
            open.newIntent(intent).resume();
            return;
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        if (code >= 0) callers.put(top(), new SimpleEntry<>(caller, code));
    }

    private static Activity activityOf(View view) {
        Context c = view.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            // a decor's context (also a context menu's) leads to the activity through its window
            c = c instanceof DecorContext ? ((PhoneWindow) ReflectionHelpers.getField(c, "mPhoneWindow")).getContext()
                    : ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The windows the user sees: the top activity's, then its dialogs and popups, bottom first. */
    private List<View> windows() {
        List<View> out = new ArrayList<>();
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (w.getVisibility() == View.VISIBLE && activityOf(w) == top()) out.add(w);
        }
        return out;
    }

    private View topWindow() {
        List<View> w = windows();
        return w.isEmpty() ? top().getWindow().getDecorView() : w.get(w.size() - 1);
    }

    private void perform(String step) throws Exception {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (verb.equals("type")) {
            int eq = arg.indexOf('=');
            View view = find(arg.substring(0, eq));
            if (view instanceof TextView) ((TextView) view).setText(arg.substring(eq + 1));
            else System.out.println("(no text field " + arg.substring(0, eq) + ")");
        } else if (verb.equals("tap")) {
            View view = find(arg);
            MenuItem item = view == null ? menuItem(arg) : null;
            if (item != null) top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            else if (view == null) System.out.println("(no view or menu item " + arg + ")");
            else if (!view.isEnabled()) System.out.println("(" + arg + " is disabled)");
            else if (!view.isClickable() && rowOf(view) != null) {
                view = rowOf(view);
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else view.performClick();
        } else if (verb.equals("long")) {
            View view = find(arg);
            // the press goes to the innermost view that takes it: a long-clickable one or a list row (context menu)
            while (view != null && !view.isLongClickable() && view.getParent() instanceof View
                    && !(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
            if (view == null) System.out.println("(no view " + arg + ")");
            else if (!view.isEnabled()) System.out.println("(" + arg + " is disabled)");
            else view.performLongClick();
        } else if (verb.equals("menu")) {
            Menu menu = optionsMenu();
            StringBuilder items = new StringBuilder("menu:");
            for (int i = 0; i < menu.size(); i++) items.append(" [").append(menu.getItem(i).getTitle()).append(']');
            System.out.println(items);
        } else if (verb.equals("notification")) {
            StatusBarNotification hit = null;
            for (StatusBarNotification n : notifications().getActiveNotifications()) if (hit == null && text(n).contains(arg)) hit = n;
            if (hit == null) System.out.println("(no notification " + arg + ")");
            else {
                hit.getNotification().contentIntent.send();
                if ((hit.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) notifications().cancel(hit.getTag(), hit.getId());
            }
        } else if (verb.equals("pick")) {
            pick = new File(arg).getAbsoluteFile();
            if (!pick.isFile()) System.out.println("(no file " + pick + ")");
        } else if (verb.equals("key") || verb.equals("back")) {
            int code = verb.equals("back") ? KeyEvent.KEYCODE_BACK : Integer.parseInt(arg);
            View w = topWindow();
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        } else if (verb.equals("row")) {
            int colon = arg.lastIndexOf(':'), position = Integer.parseInt(arg.substring(colon + 1));
            AdapterView<?> list = list(colon < 0 ? null : arg.substring(0, colon));
            View row = list == null ? null : rowAt(list, position);
            if (row == null) System.out.println("(no list row " + arg + ")");
            else list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else if (verb.equals("swipe")) {
            View view = find(arg);
            int[] at = new int[2];
            if (view == null) System.out.println("(no view " + arg + ")");
            else view.getLocationInWindow(at);
            // a finger pulls down over the view: down near its top, 20 moves over 4/5 of its height, up
            for (int i = 0; view != null && i <= 21; i++) {
                float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() * (0.1f + Math.min(i, 20) * 0.04f);
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                long t = SystemClock.uptimeMillis();
                view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            }
        } else if (verb.equals("scroll")) {
            View view = find(arg);
            if (!(view instanceof AbsListView)) System.out.println("(no list " + arg + ")");
            else { // a finger drags the list to its top and lets go: its scroll listener hears both
                scrollState(view, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                ((AbsListView) view).setSelection(0);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                scrollState(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }
        } else if (!verb.equals("wait")) {
            System.out.println("(unknown step " + step + ")");
        }
        idle();
    }

    private static void scrollState(View list, int state) {
        ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange", ClassParameter.from(int.class, state));
    }

    /** The list row that holds the view, or null. */
    private static View rowOf(View view) {
        while (view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        return view.getParent() instanceof AdapterView ? view : null;
    }

    /** The top activity's options menu, built as the phone builds it for the menu key. */
    private Menu optionsMenu() {
        MenuBuilder menu = new MenuBuilder(top());
        if (top().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)) top().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String text(StatusBarNotification n) {
        return n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private MenuItem menuItem(String title) {
        Menu menu = optionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        }
        return null;
    }

    /** Runs the app until its main looper has been quiet for 2 s (the clock moves with real time). */
    private void idle() throws Exception {
        for (int quiet = 0, i = 0; quiet < 40 && i < 600; i++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            IntentForResult next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
            if (next != null) {
                start(next.intent, next.requestCode);
                busy = true;
            }
            Activity before = stack.isEmpty() ? null : top();
            for (int k = stack.size() - 1; k >= 0; k--) {
                Activity a = stack.get(k).get();
                if (!a.isFinishing()) continue;
                ActivityController<? extends Activity> gone = stack.remove(k);
                if (a == before) gone.pause();
                Map.Entry<Activity, Integer> to = callers.remove(a);
                if (to != null) shadowOf(to.getKey()).callOnActivityResult(to.getValue(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                gone.stop().destroy();
                busy = true;
            }
            if (!stack.isEmpty() && top() != before) stack.get(stack.size() - 1).resume();
            if (stack.isEmpty()) {
                System.out.println("(the app closed its last screen)");
                return;
            }
            for (View w : windows()) {
                busy |= loadPages(w);
                frame(w);
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(50);
        }
    }

    /** The phone's frame for the scrolls under way (a pager's page turn): each view's computeScroll, as drawing calls it. */
    private static void frame(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        view.computeScroll();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) frame(((ViewGroup) view).getChildAt(i));
    }

    /** The phone's WebView: a shown one's page is fetched, its text kept, its client told the page finished (or failed). */
    private boolean loadPages(View view) throws Exception {
        boolean loaded = false;
        String url = view instanceof WebView && view.isShown() ? shadowOf((WebView) view).getLastLoadedUrl() : null;
        if (url != null && (pages.get(view) == null || !url.equals(pages.get(view).getKey()))) {
            WebView web = (WebView) view;
            WebViewClient client = shadowOf(web).getWebViewClient();
            try {
                URLConnection c = new URL(url).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                    String page = Html.fromHtml(in.hasNext() ? in.next() : "").toString().trim();
                    pages.put(web, new SimpleEntry<>(url, page.replaceAll("\\s*\n\\s*", "\n    ")));
                }
                if (client != null) client.onPageFinished(web, url);
            } catch (IOException e) {
                pages.put(web, new SimpleEntry<>(url, "(" + e + ")"));
                if (client != null) client.onReceivedError(web, WebViewClient.ERROR_CONNECT, e.toString(), url);
            }
            loaded = true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            loaded |= loadPages(((ViewGroup) view).getChildAt(i));
        }
        return loaded;
    }

    /**
     * The view by id or text (or ROW>ID), top window first; in a window one on the screen before others, one that takes a
     * tap (or a list row's) before others, and a text equal to the name before one that begins with it; else a list row
     * off the screen that holds it, the list scrolled to it as a user scrolls.
     */
    private View find(String name) {
        if (name.contains(">")) return inRow(name.substring(0, name.indexOf('>')), name.substring(name.indexOf('>') + 1));
        List<View> w = windows();
        for (int i = w.size() - 1; i >= 0; i--) {
            for (int pass = 0; pass < 8; pass++) {
                View found = find(w.get(i), name, pass % 4 > 1, pass % 2 == 0, pass < 4);
                if (found != null) return found;
            }
        }
        for (int i = w.size() - 1; i >= 0; i--) {
            AdapterView<?> list = findList(w.get(i), null, false);
            for (int k = 0; list != null && k < list.getCount(); k++) {
                View row = list.getAdapter().getView(k, null, list);
                if (inView(row, name) != null) return inView(rowAt(list, k), name);
            }
        }
        return null;
    }

    /** The view in the row (or any view) by id or text, a text equal to the name before one that begins with it. */
    private static View inView(View row, String name) {
        View exact = find(row, name, false, false, false);
        return exact != null ? exact : find(row, name, true, false, false);
    }

    /** The view with the id in the list row named by its text or its number (as in row:N), or null. */
    private View inRow(String rowName, String id) {
        View row = null;
        if (rowName.matches("\\d+")) {
            AdapterView<?> list = list(null);
            if (list != null) row = rowAt(list, Integer.parseInt(rowName));
        } else {
            View named = find(rowName);
            if (named != null) row = rowOf(named);
        }
        return row == null ? null : find(row, id, false, false, false);
    }

    /** The list with the id (null: any) of the topmost window that has one, one on the screen before others. */
    private AdapterView<?> list(String id) {
        List<View> w = windows();
        for (int i = w.size() - 1; i >= 0; i--) {
            for (int pass = 0; pass < 2; pass++) {
                AdapterView<?> list = findList(w.get(i), id, pass == 0);
                if (list != null) return list;
            }
        }
        return null;
    }

    /** The list's row at the position, the list scrolled to it if it is off the screen; null past its end. */
    private static View rowAt(AdapterView<?> list, int position) {
        if (position < 0 || position >= list.getCount()) return null;
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null; // a generated id
        }
    }

    private static boolean onScreen(View view) {
        return view.getGlobalVisibleRect(new Rect());
    }

    private static View find(View view, String name, boolean prefix, boolean tappable, boolean onScreen) {
        if (view.getVisibility() != View.VISIBLE) return null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        boolean named = name.equals(idName(view)) || text != null && (prefix ? text.toString().startsWith(name) : name.contentEquals(text));
        if (named && (!tappable || view.isClickable() || rowOf(view) != null) && (!onScreen || onScreen(view))) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), name, prefix, tappable, onScreen);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static AdapterView<?> findList(View view, String id, boolean onScreen) {
        if (view instanceof AdapterView && view.isShown() && (id == null || id.equals(idName(view))) && (!onScreen || onScreen(view))) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = findList(((ViewGroup) view).getChildAt(i), id, onScreen);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void report(String step) throws Exception {
        idle();
        if (stack.isEmpty()) return;
        System.out.println("== " + step + " -> " + top().getClass().getSimpleName());
        List<View> windows = windows();
        View screen = top().getWindow().getDecorView();
        int width = screen.getWidth() > 0 ? screen.getWidth() : 480, height = screen.getHeight() > 0 ? screen.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View w : windows) {
            if (w.getWidth() == 0) { // laid out first: a list makes its rows (a context menu's items) there
                w.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                w.layout(0, 0, w.getMeasuredWidth(), w.getMeasuredHeight());
            }
            StringBuilder texts = new StringBuilder();
            collect(w, texts);
            System.out.print(w == screen ? texts : "  [window]\n" + texts);
            canvas.save();
            if (w != screen) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(0x99000000);
                int[] at = new int[2];
                w.getLocationOnScreen(at);
                if ((lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP && (at[0] != 0 || at[1] != 0)) {
                    canvas.translate(at[0], at[1]);
                } else if ((lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
                    canvas.translate(lp.x, lp.y);
                } else {
                    canvas.translate((width - w.getWidth()) / 2, (height - w.getHeight()) / 2);
                }
            }
            w.draw(canvas);
            canvas.restore();
        }
        for (StatusBarNotification n : notifications().getActiveNotifications()) System.out.println("  notification: " + text(n));
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            String toast = ShadowToast.getTextOfLatestToast();
            System.out.println("  toast: " + toast);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(height / 40f);
            float w = paint.measureText(toast), x = (width - w) / 2, y = height * 0.85f;
            paint.setColor(0xDD333333);
            canvas.drawRect(x - 12, y - paint.getTextSize() - 8, x + w + 12, y + 12, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(toast, x, y, paint);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d.png", shot++));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (" + file + ")");
    }

    private void collect(View view, StringBuilder out) {
        if (!view.isShown()) return;
        // the host leaves a WebView unmeasured: its place is its parent's
        if (pages.containsKey(view) && onScreen((View) view.getParent())) {
            out.append("  ").append(idName(view)).append(": ").append(pages.get(view).getValue()).append('\n');
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = idName(view);
            CharSequence text = ((TextView) view).getText();
            if (((TextView) view).getTransformationMethod() instanceof PasswordTransformationMethod) {
                text = text.toString().replaceAll(".", "*");
            }
            out.append("  ").append(id == null ? "" : id + ": ").append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
