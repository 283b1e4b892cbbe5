// Stand-in for Hyphenate's EMOptions.
package com.hyphenate.chat;

public class EMOptions {
}
