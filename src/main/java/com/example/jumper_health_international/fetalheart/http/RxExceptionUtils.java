/*
 * Turns a Throwable from a network call into a localized, user-facing message. Host lookup
 * failures, socket timeouts, HTTP status errors and JSON or parse errors each get their own string
 * resource. Anything else falls back to the unknown-error text.
 */
package com.example.jumper_health_international.fetalheart.http;

import android.content.Context;

import com.example.jumper_health_international.R;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

import com.google.gson.JsonParseException;

import retrofit2.HttpException;

public class RxExceptionUtils {
    /**
     * The checks run in order and the first matching type wins. A null e matches none of them and
     * returns the unknown-error text.
     */
    public static String exceptionHandler(Context context, Throwable e) {
        String errMsg = context.getString(R.string.unknown_error);
        if (e instanceof UnknownHostException) {
            errMsg = context.getString(R.string.network_unavailable);
        } else if (e instanceof SocketTimeoutException) {
            errMsg = context.getString(R.string.request_network_timeout);
        } else if (e instanceof HttpException) {
            errMsg = convertStatusCode(context, (HttpException) e);
        } else if (e instanceof ParseException || e instanceof JSONException || e instanceof JsonParseException) {
            errMsg = context.getString(R.string.data_parsing_error);
        }
        return errMsg;
    }

    /**
     * Buckets the status by hundreds: 503 gives the server-error text, 404 the unable-to-process
     * text and 302 the redirect text. A code outside 300–599 returns the exception's own message,
     * which is not localized.
     */
    private static String convertStatusCode(Context context, HttpException httpException) {
        String msg;
        if (httpException.code() >= 500 && httpException.code() < 600) {
            msg = context.getString(R.string.server_error_processing_request);
        } else if (httpException.code() >= 400 && httpException.code() < 500) {
            msg = context.getString(R.string.unable_process_request);
        } else if (httpException.code() >= 300 && httpException.code() < 400) {
            msg = context.getString(R.string.request_redirected);
        } else {
            msg = httpException.message();
        }
        return msg;
    }
}
