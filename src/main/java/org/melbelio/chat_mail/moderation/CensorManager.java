/*
 * Holds a shared list of banned words, which reload replaces wholesale, and checks message text
 * against it case-insensitively in the given mode. With NONE or an empty list, the text passes
 * through unchanged.
 */
package org.melbelio.chat_mail.moderation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.melbelio.chat_mail.Chat_Mail;

public class CensorManager {
    public static final List<String> BANNED = new ArrayList<>();

    public static void reload(List<String> bannedWordsFromConfig) {
        BANNED.clear();
        BANNED.addAll(bannedWordsFromConfig);
        Chat_Mail.LOGGER.info("[Censor] Reloaded banned words: " + BANNED);
    }

    public static CensorResult process(String text, CensorMode mode) {
        if (mode == CensorMode.NONE || BANNED.isEmpty()) {
            return CensorResult.ok(text);
        }

        String lowerText = text.toLowerCase();
        String result = text;
        boolean blockedFound = false;

        for (String bad : BANNED) {
            String badLower = bad.toLowerCase();
            // Matching is by substring, so a banned word inside a longer word also counts.
            if (lowerText.contains(badLower)) {
                blockedFound = true;

                if (mode == CensorMode.REPLACE) {
                    // The star count equals the trimmed word length, so banned "Foo" turns "a FOO
                    // b" into "a *** b"; in BLOCK mode the loop only records that a match was
                    // found.
                    String stars = "*".repeat(badLower.trim().length());
                    result = result.replaceAll("(?i)" + Pattern.quote(badLower), stars);                }
            }
        }

        if (blockedFound && mode == CensorMode.BLOCK) {
            return CensorResult.blockedResult();
        }

        return CensorResult.ok(result);
    }



}
