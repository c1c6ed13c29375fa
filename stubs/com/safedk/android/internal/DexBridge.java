// Stand-in for SafeDK's instrumentation hooks: the injected calls run and do nothing.
package com.safedk.android.internal;

import android.app.Application;
import android.content.ContentProvider;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }

    public static void providerOnCreateBefore(ContentProvider provider) {
    }
}
