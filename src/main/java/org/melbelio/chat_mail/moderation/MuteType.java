/*
 * Mute categories: ALL matches whichever type MuteManager.isMuted is asked about.
 */
package org.melbelio.chat_mail.moderation;

public enum MuteType {
    GLOBAL,
    ALL      // Mutes everything
}
