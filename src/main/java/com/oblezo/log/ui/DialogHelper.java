package com.oblezo.log.ui;

import android.app.AlertDialog;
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Messages to the user and bitmap helpers of the screens.
 */
public final class DialogHelper {

    private DialogHelper() {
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
     * Shows an alert with a cancel and a confirm button; a button whose text is null is left out.
     */
    public static AlertDialog showDialog(Context context, String title, String message,
            DialogInterface.OnClickListener cancelListener, String cancelText,
            DialogInterface.OnClickListener confirmListener, String confirmText, int icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setIcon(icon);
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, cancelListener);
        }
        if (confirmText != null) {
            builder.setPositiveButton(confirmText, confirmListener);
        }
        return builder.show();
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
