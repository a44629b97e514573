/*
 * Parses a server reply into a success flag, error code, message and optional data object.
 */
package com.s.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器响应 {"code":0,"msg":"..","data":{..}}
 */
public final class ParsedResponse {

    public boolean success;
    public int error;
    public String message;
    public JSONObject data;

    public ParsedResponse(String body) {
        try {
            // String.valueOf turns a null body into "null", which fails to parse and takes the
            // catch branch.
            JSONObject json = new JSONObject(String.valueOf(body));
            // A missing or non-integer "code" also throws JSONException, so malformed replies
            // report error -1 with success left false.
            error = json.getInt("code");
            // For {"code":0} the result is success true, message "" from optString, and data null.
            message = json.optString("msg");
            data = json.optJSONObject("data");
            success = error == 0;
        } catch (JSONException e) {
            error = -1;
            message = "Invalid response: " + body;
        }
    }
}
