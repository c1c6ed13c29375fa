// Stand-in for Audience Network's (com.facebook.ads) AdSize: the banner sizes the plug-in asks for.
package com.facebook.ads;

public enum AdSize {
    BANNER_320_50, BANNER_HEIGHT_50, BANNER_HEIGHT_90, RECTANGLE_HEIGHT_250
}
