// Stand-in for the Adx SDK's Const: the server base URL; the stand-in sends no requests.
package com.sdk.api;

public class Const {
    public static String BASE_URL;
}
