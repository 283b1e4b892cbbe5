// Stand-in for Hyphenate's EMGroupManager: no groups here.
package com.hyphenate.chat;

public class EMGroupManager {
    public void loadAllGroups() {
    }
}
