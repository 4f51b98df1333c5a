package com.bramebex.gridsplus.sharesdk.onekeyshare;

/**
 * Look of the share screen.
 */
public enum OnekeyShareTheme {
    CLASSIC
}
