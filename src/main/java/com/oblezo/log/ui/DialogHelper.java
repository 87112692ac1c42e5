package com.oblezo.log.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages to the user and bitmap helpers of the screens.
 */
public final class DialogHelper {
    private static final List<Dialog> shown = new ArrayList<Dialog>();

    private DialogHelper() {
    }

    /**
     * Shows an alert with up to two buttons: the first pair (listener and text) on the positive
     * button, the second on the negative one; a button without a text is left out, one without a
     * listener only closes the alert. An icon of -1 means none.
     */
    public static AlertDialog showDialog(Context context, String title, String message,
            DialogInterface.OnClickListener firstListener, String firstText,
            DialogInterface.OnClickListener secondListener, String secondText, int icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        if (icon != -1) {
            builder.setIcon(icon);
        }
        if (firstText != null) {
            builder.setPositiveButton(firstText, firstListener);
        }
        if (secondText != null) {
            builder.setNegativeButton(secondText, secondListener);
        }
        AlertDialog dialog = builder.show();
        synchronized (shown) {
            shown.add(dialog);
        }
        return dialog;
    }

    /** Closes the dialogs of showDialog that still show. */
    public static void dismissAll() {
        synchronized (shown) {
            for (Dialog dialog : shown) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            shown.clear();
        }
    }

    /** A short vibration, as for a call that comes in. */
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(1000);
        }
    }

    /** Shows the text for a while; works from the application context too. */
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /** The text cut to at most the width in characters, its last one an ellipsis when cut. */
    public static String fitText(String text, int width) {
        if (text == null || width <= 0 || text.length() <= width) {
            return text;
        }
        return text.substring(0, width - 1) + "\u2026";
    }

    public static Bitmap loadBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * A copy of the bitmap with its corners rounded by a tenth of its shorter side.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static void hideKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Asks the question; confirming tells the callback, the other button only closes the dialog.
     */
    public static void showConfirmDialog(Context context, String title, String message,
            final RefreshCallback callback, String yes, String no) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                }).setNegativeButton(no, null).show();
    }
}
