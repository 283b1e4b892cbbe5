// Stand-in for Hyphenate's EMError (the code this app checks).
package com.hyphenate;

public class EMError {
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
}
