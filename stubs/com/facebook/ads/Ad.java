// Stand-in for Audience Network's (com.facebook.ads) Ad: what a listener is handed; the plug-in calls nothing on it.
package com.facebook.ads;

public interface Ad {
}
