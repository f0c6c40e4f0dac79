package com.hy.minifetion;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.hy.minifetion.data.Buddy;
import com.hy.minifetion.data.FriendDatabase;
import com.hy.minifetion.ui.AvatarCache;
import com.hy.minifetion.ui.FriendListActivity;
import com.hy.util.DensityUtil;
import net.sip.codec.address.AddressMatcher;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public final class MiniUtils {
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

  private static String userAgent;

  /**
   * create a ProgressDialog
   * @param context the context
   * @param message the message
   * @param title the title
   * @return return a ProgressDialog instance
   */
  public static ProgressDialog createProgressDialog(final Context context, final String message, final String ... title) {
    final ProgressDialog dialog = new ProgressDialog(context);
    dialog.setMessage(message);
    dialog.setIndeterminate(true);
    dialog.setCancelable(true);
    // The title is applied only when exactly one is passed; none, or two and more, leaves the
    // dialog untitled.
    if (title != null && title.length == 1) dialog.setTitle(title[0]);
    return dialog;
  }

  /**
   * get current version name
   * @return the version name of this runtime
   */
  public static String getVersionName() {
    // Stays "" if the package lookup fails.
    String version = "";
    final Context context = MiniApp.getContext();
    final PackageManager pm = context.getPackageManager();
    try {
      version = pm.getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return version;
  }

  /**
   * get md5 of string
   * @param data the data
   * @return the md5 of data
   */
  public static String md5(String data) {
    if (data != null && data.length() > 0) {
      try {
        // The input is returned unchanged if the digest cannot be computed.
        final MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(data.getBytes());
        // Signum 1 keeps the value positive. Leading zero bytes vanish from the number, and
        // "%032X" pads them back, so the result is always 32 uppercase hex digits.
        final BigInteger bi = new BigInteger(1, md.digest());
        data = String.format("%032X", bi);
      } catch (final Exception e) {
      }
    } else {
      data = "";
    }
    return data;
  }

  /**
   * format date to "yyyy/MM/dd HH:mm"
   * @param date the date object
   * @return the formatted string
   */
  public static String formatDate(Date date) {
    return dateFormat.format(date);
  }

  /**
   * broadcast the status; 1 starts the service, 2 stops it
   * @param status the status
   */
  public static void broadcastStatus(int status) {
    // Order: listeners hear the change first, then the notification is refreshed, then the service
    // is started or stopped. Statuses other than 1 and 2 only broadcast and notify.
    final Context context = MiniApp.getContext();
    final Intent intent = new Intent("minifetion.STATUS_CHANGED");
    intent.putExtra("status", status);
    context.sendBroadcast(intent);
    SharedPreferences prefs = Preferences.getPrefs();
    if (prefs.getBoolean("show_icon", true)) {
      showStatusNotification(context, status);
    }
    if (status == 1) {
      context.startService(new Intent(context, FetionService.class));
    } else if (status == 2) {
      context.stopService(new Intent(context, FetionService.class));
    }
  }

  /**
   * show account limit dialog
   * @param activity the activity to show the dialog
   */
  public static void showAccountLimitDialog(Activity activity) {
    if (!activity.isFinishing()) {
      //account is limited, show Thaw Code Dialog
      new AlertDialog.Builder(activity).setTitle("解除帐号限制")
          .setMessage("您的帐号处于限制状态，可通过以下方式激活：\n\n1. 移动用户发短信U到12520激活;\n2. 移动用户发短信P到12520修改密码;\n3. 进入官网进行安全验证.")
          .setPositiveButton("官网验证", new ThawWebListener(activity))
          .setNegativeButton("短信激活", new SendSmsListener(activity)).show();
    }
  }

  /**
   * show toast
   * @param activity the activity
   * @param message the message
   */
  public static void showToast(Activity activity, String message) {
    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
  }

  /**
   * show a titled dialog on UI thread, or a toast if the activity is finishing
   * @param activity the activity
   * @param title the title
   * @param message the message
   */
  public static void showDialogOnUiThread(final Activity activity, String title, final String message) {
    if (activity.isFinishing()) {
      showToast(activity, message);
    } else {
      activity.runOnUiThread(new TitledDialogTask(activity, title, message));
    }
  }

  /**
   * cancel notification
   * @param context the context
   */
  public static void cancelNotification(Context context) {
    // Id 1 is the status notification posted by showStatusNotification.
    NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    nm.cancel(1);
  }

  /**
   * show status notification; status 0 shows nothing, 1 is online, others are offline
   * @param context the context
   * @param status the status
   */
  @TargetApi(11)
  public static void showStatusNotification(Context context, int status) {
    String nickname = Preferences.getNickname();
    String title = nickname;
    // Status 0 posts nothing and leaves any existing status notification in place.
    if (status == 1) {
      if (Preferences.isHiddenLogin()) {
        title += " (隐身)";
      } else {
        title += " (在线)";
      }
    } else if (status != 0) {
      title += " (离线)";
    } else {
      return;
    }

    final Intent intent = new Intent(context, FriendListActivity.class);
    // CLEAR_TOP reuses an open friend list instead of stacking another copy.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    final NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Request code 1 with FLAG_UPDATE_CURRENT keeps a single pending intent that is updated in
    // place on each call.
    final PendingIntent pending = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    Notification notify;
    String name = context.getString(R.string.app_name);
    int icon = status == 1 ? R.drawable.ic_online : R.drawable.ic_offline;

    if (Build.VERSION.SDK_INT >= 11) {
      Bitmap bmp = AvatarCache.getInstance().getOwnAvatar();
      if (bmp != null) {
        // The avatar is scaled to 48dp square, so on a 3.0 density screen it becomes 144 x 144 px.
        int size = DensityUtil.dipToPx(context, 48.0F);
        bmp = Bitmap.createScaledBitmap(bmp, size, size, true);
      }
      Notification.Builder builder = new Notification.Builder(context).setContentTitle(name).setContentText(title).setSmallIcon(icon).setLargeIcon(bmp).setContentIntent(pending);
      notify = builder.getNotification();
    } else {
      notify = new Notification();
      notify.icon = icon;
      notify.setLatestEventInfo(context, name, title, pending);
    }
    // Ongoing keeps the status from being swiped away; only cancelNotification removes it.
    notify.flags |= Notification.FLAG_ONGOING_EVENT;
    // Same id as cancelNotification, so each call replaces the previous status.
    nm.notify(1, notify);
  }

  /**
   * post the notification
   * @param context the context
   * @param intent then intent
   * @param id the id of notification
   * @param ticker the ticker text
   * @param title the title
   * @param content the content
   */
  public static void postNotification(Context context, Intent intent, int id, String ticker, String title, String content) {
    NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    // The id is both the request code and the notification id, so each id keeps its own intent. Id
    // 1 would replace the status notification.
    PendingIntent pending = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    Notification notify = new Notification(R.drawable.icon, ticker, System.currentTimeMillis());
    notify.setLatestEventInfo(context, title, content, pending);
    notify.flags |= Notification.FLAG_AUTO_CANCEL;
    nm.notify(id, notify);
  }

  /**
   * send sms
   * @param context the context
   * @param to the phone number
   * @param message the message
   */
  public static void sendSms(Context context, String to, String message) {
    // Tries the classic SMS composer first and falls back to an smsto: URI. If neither can be
    // opened, nothing happens.
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.putExtra("address", to);
    intent.putExtra("sms_body", message);
    intent.setType("vnd.android-dir/mms-sms");
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      intent = new Intent(Intent.ACTION_SENDTO);
      intent.putExtra("sms_body", message);
      intent.setData(Uri.parse("smsto:" + to));
      try {
        context.startActivity(intent);
      } catch (final Exception ex) {
      }
    }
  }

  /**
   * report event in a background thread
   * @param type the event type
   * @param data the event data
   */
  public static void reportEvent(String type, String data) {
    // Returns at once; the post runs on its own thread.
    new EventReporter(type, data).start();
  }

  /**
   * check if a package is installed
   * @param context the context
   * @param packageName the package name
   * @return true if installed, else false
   */
  public static boolean isPackageInstalled(Context context, String packageName) {
    boolean result = false;
    PackageManager pm = context.getPackageManager();
    try {
      pm.getPackageInfo(packageName, 0);
      result = true;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return result;
  }

  /**
   * get current version code
   * @return version code of current runtime
   */
  public static int getVersionCode() {
    // Stays 0 if the package lookup fails.
    int version = 0;
    final Context context = MiniApp.getContext();
    final PackageManager pm = context.getPackageManager();
    try {
      version = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return version;
  }

  /**
   * show fetion limit message
   * @param activity the activity to show the dialog
   */
  public static void showFetionLimitDialog(Activity activity) {
    if (activity.isFinishing()) {
      showToast(activity, "您的飞信帐号处于限制状态，请发短信U到12520解除限制");
    } else if (!activity.isFinishing()) {
      new AlertDialog.Builder(activity).setTitle("帐号限制").setMessage("您的飞信帐号处于限制状态，请发短信U到12520解除限制")
          .setPositiveButton("解除限制", new SendSmsListener(activity))
          .setNegativeButton(R.string.cancel, null).show();
    }
  }

  /**
   * show dialog with message on UI thread
   * @param activity the activity
   * @param message the message
   */
  public static void showMessageDialogOnUiThread(final Activity activity, final String message) {
    if (activity.isFinishing()) {
      showToast(activity, message);
    } else {
      activity.runOnUiThread(new MessageDialogTask(activity, message));
    }
  }

  /**
   * use reflection to set app op 15 (write sms) to allowed for this app
   * @param context the context
   * @return true if success, else false
   */
  @TargetApi(19)
  public static boolean forceAppOpsAllow(Context context) {
    // Any failure, including a missing hidden method or a refused call, gives false rather than an
    // exception.
    try {
      final AppOpsManager aom = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
      ApplicationInfo app = context.getApplicationInfo();
      Method method = AppOpsManager.class.getDeclaredMethod("setMode", int.class, int.class, String.class, int.class);
      method.setAccessible(true);
      method.invoke(aom, 0x0f, app.uid, app.packageName, AppOpsManager.MODE_ALLOWED);
      return true;
    } catch (Throwable thr) {
      thr.printStackTrace();
      return false;
    }
  }

  /**
   * return true if string is null or length 0
   * @param text the text
   * @return true if string is null or length 0
   */
  public static boolean isEmpty(String text) {
    return text == null || text.length() == 0;
  }

  /**
   * get umeng channel from manifest
   * @return the channel id
   */
  public static String getChannelId() {
    // Null when the package cannot be found.
    String channel = null;
    final Context context = MiniApp.getContext();
    final PackageManager pm = context.getPackageManager();
    ApplicationInfo ai;
    try {
      ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      channel = ai.metaData.getString("UMENG_CHANNEL");
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return channel;
  }

  /**
   * show account not exists dialog
   * @param activity the activity to show the dialog
   */
  public static void showAccountNotExistDialog(Activity activity) {
    if (activity.isFinishing()) {
      showToast(activity, "请检查账号是否正确");
    } else {
      final AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("账号不存在").setMessage("请检查账号是否正确").setNegativeButton("重新登录", new GoToLoginListener(activity));
      builder.show();
    }
  }

  /**
   * return true if string is not null and greater than 0
   * @param text the text
   * @return true if string is not null and greater than 0
   */
  public static boolean isNotEmpty(String text) {
    return text != null && text.length() > 0;
  }

  /**
   * get current system user-agent
   * @return the user-agent
   */
  public static String getUserAgent() {
    // Built once and cached; for version 2.1 on Android 4.4 it reads "MiniFetion/2.1 (Android 4.4;
    // MODEL)".
    if (userAgent == null) {
      String format = "MiniFetion/%s (Android %s; %s)";
      userAgent = String.format(format, getVersionName(), Build.VERSION.RELEASE, Build.MODEL);
    }
    return userAgent;
  }

  /**
   * strip phone prefixes
   * @param phone the phone number
   * @return the stripped phone
   */
  public static String stripNumberPrefix(String phone) {
    if (phone == null) return null;
    // Only the first matching prefix is removed. "852539400" must be tested before "8525394"
    // because it begins with it: "852539400123456" gives "123456", while the reverse order would
    // leave "00123456".
    if (phone.startsWith("12520")) {
      phone = phone.substring(5);
    } else if (phone.startsWith("852539400")) {
      phone = phone.substring(9);
    } else if (phone.startsWith("8525394")) {
      phone = phone.substring(7);
    }
    return phone;
  }

  /**
   * show password error dialog
   * @param activity the activity to show the dialog
   */
  public static void showPasswordErrorDialog(Activity activity) {
    if (activity.isFinishing()) {
      showToast(activity, "请重新输入密码登录");
    } else {
      new AlertDialog.Builder(activity).setTitle("密码错误").setMessage("请重新输入密码登录").setNegativeButton("重新登录", new GoToLoginAgainListener(activity)).show();
    }
  }

  /**
   * get device id, falling back to the android id
   * @return device id number
   */
  public static String getDeviceId() {
    // An exception, such as a missing phone permission, yields null. ANDROID_ID is used only when
    // getDeviceId() returns null.
    String deviceId = null;
    try {
      Context context = MiniApp.getContext();
      TelephonyManager mgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      deviceId = mgr.getDeviceId();
      if (deviceId == null) {
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return deviceId;
  }

  /**
   * show switch api dialog
   * @param activity the activity
   */
  public static void showSwitchApiDialog(Activity activity) {
    // The message and the switch target both depend on the current API choice, which is passed on
    // to the listener.
    boolean isFetionApi = Preferences.isFetionApi();
    String message;

    if (isFetionApi) {
      message = "代理API可能暂时不可用，你可以切换至直连API，或尝试重启应用。";
    } else {
      message = "如果直连API不可用，你可以尝试切换至代理API，或尝试重启应用。";
    }

    if (activity.isFinishing()) {
      showToast(activity, message);
    } else {
      new AlertDialog.Builder(activity).setTitle("切换飞信API")
          .setMessage(message)
          .setPositiveButton("切换API", new FetionApiSelectListener(isFetionApi))
          .setNegativeButton("重启应用", new ExitAppListener(activity))
          .show();
    }
  }

  /**
   * return true if the specified number is fetion number
   * @param number the number
   * @return true if it is a fetion number
   */
  public static boolean isFetionNumber(String number) {
    // Shorter than 9 characters is never accepted, so a bare "12520" is false.
    if (number == null || number.length() < 9) return false;
    return number.startsWith("12520") || number.startsWith("8525394");
  }

  /**
   * get phone number
   * @return the phone number
   */
  public static String getPhoneNumber() {
    Context context = MiniApp.getContext();
    try {
      // The line number itself may still be null or empty.
      if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
        TelephonyManager mgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return mgr.getLine1Number();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * normalize a phone number
   * @param phone the phone
   * @return the normalized mobile number
   */
  public static String normalizePhone(String phone) {
    if (phone == null) return null;

    //clear "-  "
    phone = phone.replace("-", "").replace(" ", "");

    //clear china/hongkong mobile prefixes
    if (phone.length() > 11) {
      if (phone.startsWith("+86")) {
        phone = phone.substring(3);
      } else if (phone.startsWith("86")) {
        phone = phone.substring(2);
      } else if (phone.startsWith("0086")) {
        phone = phone.substring(4);
      } else if (phone.startsWith("+852")) {
        phone = phone.substring(4);
      } else if (phone.startsWith("852")) {
        phone = phone.substring(3);
      } else if (phone.startsWith("00852")) {
        phone = phone.substring(5);
      } else if (phone.startsWith("17951")) {
        phone = phone.substring(5);
      } else if (phone.startsWith("12593")) {
        phone = phone.substring(5);
      }
    }
    return phone;
  }

  /**
   * convert a phone number to fetion number
   * @param phone the phone
   * @return the number without prefixes, or null if phone is null
   */
  public static String toFetionNumber(String phone) {
    // Example: "+86 1252-0123-456" normalizes to "12520123456", then strips to "123456".
    return stripNumberPrefix(normalizePhone(phone));
  }

  /**
   * return true if network is available
   * @return true if network is available else false
   */
  public static boolean isNetworkAvailable() {
    NetworkInfo ni = getActiveNetwork();
    // Only checks that an active network exists, not that it can reach the internet.
    return ni != null;
  }

  /**
   * return true if wifi connected
   * @return true if wifi connected
   */
  public static boolean isWifiConnected() {
    NetworkInfo ni = getActiveNetwork();
    return ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI;
  }

  /**
   * return true if the given number is a mobile number
   * @param phone the mobile number
   * @return true if it is a valid mobile number
   */
  public static boolean isMobileNumber(String phone) {
    if (phone == null) return false;
    // Only prefix and length are checked. "13800000000" (11), "+8613800000000" (14), "85212345678"
    // (11) and "+85212345678" (12) all pass.
    if (phone.startsWith("1") && phone.length() == 11) {
      return true;
    } else if (phone.startsWith("+861") && phone.length() == 14) {
      return true;
    } else if (phone.startsWith("852") && phone.length() == 11) {
      return true;
    } else if (phone.startsWith("+852") && phone.length() == 12) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * return current network type
   * @return the extra info of a mobile network ("edga" if it has none),
   *         "wifi", "unknown" for other types, or null without network
   */
  public static String getNetworkType() {
    final NetworkInfo ni = getActiveNetwork();
    if (ni != null) {
      if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
        String extraInfo = ni.getExtraInfo();
        // A mobile network without extra info reports "edga".
        if (extraInfo == null) extraInfo = "edga";
        return extraInfo;
      } else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
        return "wifi";
      } else {
        return "unknown";
      }
    }
    return null;
  }

  /**
   * check if address is valid
   * @param address the address
   * @return true if the address is valid
   */
  public static boolean isValidAddress(String address) {
    AddressMatcher matcher = new AddressMatcher(address);
    return matcher.isPhoneNumber() || matcher.isFetionId() || matcher.isEmail();
  }

  /**
   * return the proxy host
   * @return return the proxy host(mobile network)
   */
  public static String getProxyHost() {
    NetworkInfo ni = getActiveNetwork();
    // Null on wifi or with no network; on mobile it may still be null when no proxy is set.
    return ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE ? Proxy.getDefaultHost() : null;
  }

  /**
   * get NetworkInfo
   * @return the NetworkInfo
   */
  private static NetworkInfo getActiveNetwork() {
    Context context = MiniApp.getContext();
    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Null when no network is active.
    return cm.getActiveNetworkInfo();
  }

    /**
     * check if an 11 digit number lies in a China Mobile number range
     */
    public static boolean isChinaMobileNumber(final String number) {
        if (number == null || number.length() != 11) {
            return false;
        }
        try {
            // A length of 11 rules out long overflow. Non-digits give false; a leading sign parses
            // to a 10-digit value below every range, which is also false.
            final long i = Long.parseLong(number);
              // The ranges are inclusive. 13812345678 lies in 13500000000–13999999999 and passes.
              // 13491234567 fails here because the first range ends at 13489999999.
              if ((i < 13400000000L || i > 13489999999L) && (i < 13500000000L || i > 13999999999L) && (i < 15000000000L || i > 15299999999L) && (i < 15700000000L || i > 15999999999L) && (i < 18200000000L || i > 18399999999L) && (i < 18700000000L || i > 18899999999L) && (i < 14700000000L || i > 14799999999L) && (i < 17800000000L || i > 17899999999L) && (i < 17050000000L || i > 17059999999L) && (i < 85200000000L || i > 85299999999L)) {
              return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }
    
    /**
     * check if an 11 digit number lies in a China Unicom number range
     */
    public static boolean isChinaUnicomNumber(final String number) {
        if (number == null || number.length() != 11) {
            return false;
        }
        try {
            final long i = Long.parseLong(number);
            // 13491234567 falls in 13490000000–13499999999 and passes here.
            if ((i < 13000000000L || i > 13299999999L) && (i < 15500000000L || i > 15699999999L) && (i < 18500000000L || i > 18699999999L) && (i < 17600000000L || i > 17699999999L) && (i < 14500000000L || i > 14599999999L) && (i < 13490000000L || i > 13499999999L) && (i < 17600000000L || i > 17699999999L) && (i < 17090000000L || i > 17099999999L)) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }
    
    /**
     * check if an 11 digit number lies in a China Telecom number range
     */
    public static boolean isChinaTelecomNumber(final String number) {
        if (number == null || number.length() != 11) {
            return false;
        }
        try {
            final long i = Long.parseLong(number);
            // 17001234567 falls in 17000000000–17009999999 and passes; 17051234567 does not.
            if ((i < 18000000000L || i > 18199999999L) && (i < 13300000000L || i > 13399999999L) && (i < 15300000000L || i > 15399999999L) && (i < 18900000000L || i > 18999999999L) && (i < 17700000000L || i > 17799999999L) && (i < 17000000000L || i > 17009999999L)) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

  /**
   * return the display name of a number
   * @param fetionNo the fetion number
   * @return the display name
   */
  public static String resolveDisplayName(String fetionNo) {
    // Lookup order: friend database name, then phone contact name, then the number itself.
    if (TextUtils.isEmpty(fetionNo)) return "";
    String displayName = null;
    FriendDatabase db = FriendDatabase.getInstance();
    Buddy buddy = db.findFriendByMobileOrFetionNo(fetionNo);
    if (buddy != null) {
      displayName = buddy.getDisplayName();
    }
    if (TextUtils.isEmpty(displayName)) {
      displayName = ActionHelper.getContactName(fetionNo);
    }
    if (!TextUtils.isEmpty(displayName)) {
      fetionNo = displayName;
    }
    return fetionNo;
  }

  /**
   * check if current proxy is reachable
   * @return true if the proxy is reachable
   */
  public static boolean isProxyReachable() {
    boolean reachable = false;
    try {
      // Blocking network call with a 20 s connect timeout; keep it off the main thread.
      if (MiniUtils.isNetworkAvailable()) {
          String data = Preferences.getString("server.sipc-proxy", "221.176.31.45:8080");
        // A value without ':' throws here and is handled like an unreachable proxy.
        int pos = data.indexOf(':');
        String host = data.substring(0, pos);

        InetAddress addr = InetAddress.getByName(host);
        int port = Integer.parseInt(data.substring(pos + 1));

        Socket s = new Socket();
        s.connect(new InetSocketAddress(addr, port), 20000);
        s.close();
        reachable = true;
      }
    } catch (final Exception ex) {
        // Any failure switches the API setting to 1 before returning false.
        Preferences.setFetionApi(1);
    }
    return reachable;
  }
    
    /**
     * check if it is running in a emulator
     * @return true if device is emulator
     */
    public static boolean isEmulator() {
        // Both the model and the device must match.
        return "sdk".equals(Build.MODEL) && "generic".equals(Build.DEVICE);
    }
    
    /**
     * check if the device is MIUI
     * @return returns whether the device is MIUI
     */
    public static boolean isMiuiDevice() {
        final Properties properties = new Properties();
        try {
            // Any read error, or a missing property, yields false.
            FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            try {
                properties.load(in);
            } finally {
                in.close();
            }
            return properties.getProperty("ro.miui.ui.version.name") != null;
        } catch (Exception e) {
        }
        return false;
    }
}
