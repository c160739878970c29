// Stand-in for the Qiniu upload SDK: the answer of one upload.
package com.qiniu.android.http;

import org.json.JSONObject;

public final class ResponseInfo {
    public static final int NETWORK_ERROR = -1;
    public static final int CANCELLED = -2;
    public static final int INVALID_ARGUMENT = -4;

    public final int statusCode;
    public final JSONObject response;
    public final String error;

    public ResponseInfo(int statusCode, JSONObject response, String error) {
        this.statusCode = statusCode;
        this.response = response;
        this.error = error;
    }

    public boolean isOK() {
        // No request id is kept, so a 200 without a JSON body is never OK here, unlike the SDK.
        return statusCode == 200 && error == null && response != null;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status " + statusCode + ", error " + error + ", response " + response + "}";
    }
}
