/*
 * Outcome of censoring: a blocked result carries empty text, and an ok result carries the possibly
 * starred text.
 */
package org.melbelio.chat_mail.moderation;

public record CensorResult(boolean blocked, String text) {
    public static CensorResult ok(String text) {
        return new CensorResult(false, text);
    }

    public static CensorResult blockedResult() {
        return new CensorResult(true, "");
    }
}
