// Stand-in for Hyphenate's EMMessage (text messages only).
package com.hyphenate.chat;

public class EMMessage {
    private final EMMessageBody body;

    private EMMessage(EMMessageBody body) {
        this.body = body;
    }

    /**
     * The recipient is dropped here, unlike Hyphenate, which sets it on the message.
     */
    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(new EMTextMessageBody(content));
    }

    public EMMessageBody getBody() {
        return body;
    }
}
