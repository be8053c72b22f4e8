package org.dratevel.ksbmobilebank.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.dratevel.ksbmobilebank.App;

/**
 * Small static helpers shared by tasks, fragments and adapters.
 */
public class Utils {

    /**
     * Hides the soft keyboard when the user touches outside the input fields of a service form.
     */
    public static View.OnTouchListener serviceOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return false;
        }
    };

    /**
     * True from execute until the task finishes, unless cancelled. A task never executed is not running.
     */
    public static boolean isTaskRunning(AsyncTask<?, ?, ?> task) {
        return task != null && task.getStatus() == AsyncTask.Status.RUNNING && !task.isCancelled();
    }

    public static void cancelTasks(AsyncTask<?, ?, ?>... tasks) {
        for (AsyncTask<?, ?, ?> task : tasks) {
            if (task != null) {
                task.cancel(true);
            }
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * One entry of a template: {"key": key, "value": value}.
     */
    public static Map<String, String> createTemplateHashMap(String key, String value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("key", key);
        map.put("value", value);
        return map;
    }

    /**
     * The uri App's image downloader resolves through getServiceImage.
     */
    public static String getServiceImageUri(boolean isService, long treeId) {
        return "service://" + isService + "/" + treeId;
    }

    public static BitmapDrawable getDrawableFromByteArray(byte[] data) {
        return new BitmapDrawable(App.getInstance().getResources(),
                BitmapFactory.decodeByteArray(data, 0, data.length));
    }

    /**
     * Two decimals with '.' whatever the locale, e.g. 1050.456 gives "1050.46".
     */
    public static String roundMoney(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /**
     * Card expiry as MM/yy.
     */
    public static String formatCardDate(long date) {
        return new SimpleDateFormat("MM/yy").format(new Date(date));
    }

    public static boolean isDouble(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Drops mask characters, keeping the digits and the decimal point.
     */
    public static String getDigitsFromString(String s) {
        return s.replaceAll("[^\\d.]", "");
    }

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    /**
     * Returns false, without calling, when the CALL_PHONE permission is not granted.
     */
    public static boolean callPhone(String number, Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
        return true;
    }

    public static boolean canLocation(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void copyTextToClipBoard(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    /**
     * Opens the url in a browser; an empty url (banners carry none) does nothing.
     */
    public static void openUrl(Activity activity, String url) {
        if (!TextUtils.isEmpty(url)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
