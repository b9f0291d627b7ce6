/*
 * Censoring modes: pass text through, star out banned words, or reject the text.
 */
package org.melbelio.chat_mail.moderation;

public enum CensorMode { NONE, REPLACE, BLOCK }
