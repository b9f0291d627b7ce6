/*
 * Stored mail: sender UUID and display name, text, and creation time in epoch milliseconds.
 */
package org.melbelio.chat_mail.mail;

import java.util.UUID;

public record MailEntry(UUID sender, String senderName, String message, long time) {}
