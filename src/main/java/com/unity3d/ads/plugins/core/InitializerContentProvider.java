/*
 * Content provider used only as a startup hook: Android creates declared providers while the app
 * process starts, and onCreate uses that moment to call AutoInitializer.init with the provider's
 * context. Every data operation is a no-op returning null or zero, so queries, inserts, updates
 * and deletes have no effect.
 */
package com.unity3d.ads.plugins.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class InitializerContentProvider extends ContentProvider {
    /**
     * Holds the real onCreate body; init runs, but the method returns false.
     */
    public boolean safedk_InitializerContentProvider_onCreate_6b280675ec626bc7dae29ef8f2b7fe1b() {
        AutoInitializer.init(getContext());
        return false;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Logs a debug line and notifies DexBridge before delegating to the method above, whose
        // result becomes onCreate's return value.
        Logger.d("UnityAds|SafeDK: Execution> Lcom/unity3d/ads/plugins/core/InitializerContentProvider;->onCreate()Z");
        DexBridge.providerOnCreateBefore(this);
        return safedk_InitializerContentProvider_onCreate_6b280675ec626bc7dae29ef8f2b7fe1b();
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
