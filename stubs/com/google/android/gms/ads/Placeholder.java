// Part of the Google Mobile Ads stand-in: the colour of its placeholders (standin.AdPlaceholder) and its error code.
package com.google.android.gms.ads;

final class Placeholder {

    static final int COLOR = 0xFF607D8B;

    /** Error code reported when loadAd runs without a unit id (the old API's ERROR_CODE_INVALID_REQUEST). */
    static final int ERROR_NO_UNIT_ID = 1;

    private Placeholder() {
    }
}
