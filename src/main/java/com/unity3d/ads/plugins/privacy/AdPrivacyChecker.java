/*
 * Decides whether the user counts as being in the European Economic Area from a two-letter country
 * code. The code comes from the phone's telephony service when it has one, and from the default
 * locale otherwise.
 */
package com.unity3d.ads.plugins.privacy;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class AdPrivacyChecker {

    /**
     * The European Economic Area: the EU countries, Iceland, Liechtenstein and Norway.
     */
    private static final List<String> EEA_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES",
            "SE", "IS", "LI", "NO");

    private AdPrivacyChecker() {
    }

    /**
     * The country is the SIM's, else the network's, else the locale's.
     */
    public static boolean isEEAUser(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // When there is no telephony service, both phone sources are skipped and the code falls
        // through to the locale.
        String country = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(country) && tm != null) {
            country = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // The code is upper-cased under Locale.US, so a lower-case ISO value such as "de" matches
        // "DE" whatever the device locale is; an empty locale country gives false.
        return EEA_COUNTRIES.contains(country.toUpperCase(Locale.US));
    }
}
