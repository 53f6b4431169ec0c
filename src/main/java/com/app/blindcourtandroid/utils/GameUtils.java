package com.app.blindcourtandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.app.blindcourtandroid.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class GameUtils {
    private static final String TAG = "GameUtils";
    private static final String PREFS = "game_prefs";
    private static final String GUEST_SUFFIX = " (Android Guest)";
    /** A reward ad is due again once this long has passed since the last reward. */
    public static final long REWARD_INTERVAL_MS = 24 * 60 * 60 * 1000L;

    /** The application context, set once from MainApplication.onCreate, for getCard. */
    private static Context appContext;

    public static void init(Context context) {
        appContext = context;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A random id made on first use and kept for the install.
     */
    public static String getUniqueID(Context context) {
        String id = prefs(context).getString("unique_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString("unique_id", id).apply();
        }
        return id;
    }

    /**
     * The last saved name, without a trailing " (Android Guest)"; empty before the first save.
     */
    public static String getUniqueName(Context context) {
        String name = prefs(context).getString("unique_name", "");
        if (name.endsWith(GUEST_SUFFIX)) {
            name = name.substring(0, name.length() - GUEST_SUFFIX.length());
        }
        return name;
    }

    public static void saveUniqueName(Context context, String name) {
        prefs(context).edit().putString("unique_name", name).apply();
    }

    /** Saves the time a reward was earned. */
    public static void saveCurrentTime(Context context, long time) {
        prefs(context).edit().putLong("reward_time", time).apply();
    }

    /** True when no reward was saved within REWARD_INTERVAL_MS. */
    public static boolean shouldShowRewardAd(Context context) {
        long saved = prefs(context).getLong("reward_time", 0);
        return saved == 0 || System.currentTimeMillis() - saved > REWARD_INTERVAL_MS;
    }

    /** The value of the static int field of that name in c (e.g. R.drawable.class), or -1. */
    public static int getResId(String name, Class<?> c) {
        try {
            return c.getField(name).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    /** The face of a card by its key, e.g. "h14". */
    public static Drawable getCard(String key) {
        return appContext.getResources().getDrawable(getResId(key, R.drawable.class));
    }

    public static void loadFacebookImage(Context context, ImageView imageView, String id) {
        loadImageFromURL(context, imageView, facebookPictureURL(id));
    }

    public static void loadFacebookImageCircular(Context context, ImageView imageView, String id) {
        loadImage(imageView, facebookPictureURL(id), true);
    }

    private static String facebookPictureURL(String id) {
        return "https://graph.facebook.com/v2.2/" + id + "/picture?width=100&height=100";
    }

    /**
     * Downloads the picture on a background thread and sets it on the main thread. On any failure
     * the view keeps what it shows.
     */
    public static void loadImageFromURL(Context context, ImageView imageView, String url) {
        loadImage(imageView, url, false);
    }

    private static void loadImage(final ImageView imageView, final String url, final boolean circular) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                Bitmap bitmap;
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
                if (bitmap == null) return;
                final Bitmap shown = circular ? toCircle(bitmap) : bitmap;
                new Handler(Looper.getMainLooper()).post(() -> imageView.setImageBitmap(shown));
            } catch (Exception e) {
                Log.w(TAG, "Could not load " + url + ": " + e);
            }
        }).start();
    }

    /** Crops the bitmap to the largest centred circle. */
    private static Bitmap toCircle(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }
}
