/*
 * A single mute of one type, serialized with the JSON keys type and expires_at. expiresAt is epoch
 * milliseconds or -1, and MuteManager changes it in place.
 */
package org.melbelio.chat_mail.moderation;

import com.google.gson.annotations.SerializedName;

public class MuteEntry {
    @SerializedName("type")
    public final MuteType type;

    @SerializedName("expires_at")
    public long expiresAt; // -1 = permanent

    public MuteEntry(MuteType type, long expiresAt) {
        this.type = type;
        this.expiresAt = expiresAt;
    }
}
