/*
 * Wraps Toast so callers pass either text or a string resource id. The short and long groups
 * differ only in duration. The error group always shows a long toast and inserts the given text
 * into a format resource: showToastError uses the error or error_param strings, and
 * showToastErrorRequest uses error_request. The Throwable overloads insert getLocalizedMessage,
 * and the Response overload inserts the status message followed by the code in brackets, for
 * example "Not Found(404)".
 */
package com.velbevo.zekart.wildparktv.utility;

import android.content.Context;
import android.widget.Toast;

import com.velbevo.zekart.wildparktv.R;

import retrofit2.Response;

public class MessageUtil {
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int idResString) {
        Toast.makeText(context, idResString, Toast.LENGTH_SHORT).show();
    }

    /**
     * The varargs overload formats the resource with the arguments first; the two-argument
     * overload passes the id straight to Toast.
     */
    public static void showToast(Context context, int idResString, Object... arg) {
        Toast.makeText(context, context.getString(idResString, arg), Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showToastLong(Context context, int idResString) {
        Toast.makeText(context, idResString, Toast.LENGTH_LONG).show();
    }

    public static void showToastLong(Context context, int idResString, Object... arg) {
        Toast.makeText(context, context.getString(idResString, arg), Toast.LENGTH_LONG).show();
    }

    public static void showToastError(Context context) {
        Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_LONG).show();
    }

    public static void showToastError(Context context, String message) {
        Toast.makeText(context, context.getString(R.string.error_param, message), Toast.LENGTH_LONG).show();
    }

    public static void showToastError(Context context, Throwable t) {
        Toast.makeText(context, context.getString(R.string.error_param, t.getLocalizedMessage()), Toast.LENGTH_LONG).show();
    }

    public static void showToastErrorRequest(Context context, Throwable t) {
        Toast.makeText(context, context.getString(R.string.error_request, t.getLocalizedMessage()), Toast.LENGTH_LONG).show();
    }

    public static void showToastErrorRequest(Context context, Response<?> response) {
        Toast.makeText(context, context.getString(R.string.error_request, response.message() + "(" + response.code() + ")" ), Toast.LENGTH_LONG).show();
    }

    public static void showToastErrorRequest(Context context, String message) {
        Toast.makeText(context, context.getString(R.string.error_request, message), Toast.LENGTH_LONG).show();
    }
}
