/*
 * A content provider used only for its creation hook: onCreate writes a SafeDK debug line, calls
 * DexBridge.providerOnCreateBefore with this provider, then runs the Firebase setup method and
 * returns its result. The data methods serve nothing and return null or zero for every request.
 */
package com.unity3d.ads.plugins.max;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.firebase.FirebaseApp;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Initializes Firebase when the content provider is created.
 */
public class InitializerMetricaContentProvider extends ContentProvider
{
    public boolean safedk_InitializerMetricaContentProvider_onCreate_30d078208f6d5576d204fe54512a1c8c()
    {
        FirebaseApp.initializeApp(getContext());
        // Returns false even though FirebaseApp.initializeApp has run; onCreate hands this value
        // back to Android.
        return false;
    }

    @Override
    public boolean onCreate()
    {
        Logger.d("UnityAds|SafeDK: Execution> Lcom/unity3d/ads/plugins/max/InitializerMetricaContentProvider;->onCreate()Z");
        DexBridge.providerOnCreateBefore(this);
        return safedk_InitializerMetricaContentProvider_onCreate_30d078208f6d5576d204fe54512a1c8c();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return null;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
