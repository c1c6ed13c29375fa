/*
 * Error value built only through create, holding a code and message both as fields and in an
 * ExtraParams map whose toString is what toJsonString returns.
 */
package com.unity3d.ads.plugins.base;

import com.unity3d.ads.plugins.IErrorClient;

public class ErrorClient implements IErrorClient {
    private int code;
    private String message;
    protected final ExtraParams mExtraParams = new ExtraParams();

    private ErrorClient(int code, String message) {
        this.code = code;
        this.message = message;
        // The map gets the same two values under the keys "code" and "message", so the JSON form
        // always matches getCode and getMessage.
        mExtraParams.put("code", code);
        mExtraParams.put("message", message);
    }

    @Override
    public final int getCode() {
        return code;
    }

    @Override
    public final String getMessage() {
        return message;
    }

    @Override
    public String toJsonString() {
        return mExtraParams.toString();
    }

    @Override
    public String toString() {
        return "ErrorClient{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }

    public static ErrorClient create(int code, String message) {
        return new ErrorClient(
                code,
                message
        );
    }
}
