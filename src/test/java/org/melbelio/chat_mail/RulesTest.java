/*
 * Calls the moderation and mail storage classes directly, without a running server. It covers the
 * censor's matching and modes, how mutes replace each other, count down and expire, the inbox size
 * limit, and loading of saved mail. The censor list and the mute table are reached through static
 * methods, so each test sets its own words with reload or uses fresh random UUIDs. Files are
 * written relative to the working folder.
 */
package org.melbelio.chat_mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.melbelio.chat_mail.mail.MailStorage;
import org.melbelio.chat_mail.moderation.CensorManager;
import org.melbelio.chat_mail.moderation.CensorMode;
import org.melbelio.chat_mail.moderation.CensorResult;
import org.melbelio.chat_mail.moderation.MuteManager;
import org.melbelio.chat_mail.moderation.MuteType;

/** The censor, mute and mail storage rules, in this test's own working folder under target/. */
class RulesTest {
    /**
     * UUID made from the name of an offline player called Bob; mail sent to the name "Bob" is
     * expected to be filed under it.
     */
    static final UUID BOB = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes(StandardCharsets.UTF_8));

    @Test
    void censorMatchesWordsLiterallyInAnyCase() {
        // "a.b" is matched as plain text, not as a pattern, so "axb" is left alone.
        CensorManager.reload(List.of("bad", "a.b"));
        // Each match is replaced by one star per character, whatever its case: BaD and a.b both
        // become three stars.
        assertEquals("so *** and *** axb", CensorManager.process("so BaD and a.b axb", CensorMode.REPLACE).text());
        assertTrue(CensorManager.process("BAD", CensorMode.BLOCK).blocked());
        // NONE returns the text unchanged even when it contains a banned word.
        assertEquals(CensorResult.ok("bad"), CensorManager.process("bad", CensorMode.NONE));
        // With an empty list nothing is banned, so even BLOCK lets the word through.
        CensorManager.reload(List.of());
        assertEquals(CensorResult.ok("bad"), CensorManager.process("bad", CensorMode.BLOCK));
    }

    @Test
    void aNewMuteReplacesItsTypeAllCoversEveryTypeAndEachDecreaseTakesAnHour() {
        // Random UUIDs keep this test's entries apart from those of other tests in the shared mute
        // table.
        UUID replaced = UUID.randomUUID(), twoHours = UUID.randomUUID(), all = UUID.randomUUID();
        // 0 hours would be forever, but the next call with 1 hour replaces it, so one decrease
        // ends that mute.
        MuteManager.mute(replaced, MuteType.GLOBAL, 0);
        MuteManager.mute(replaced, MuteType.GLOBAL, 1);
        MuteManager.mute(twoHours, MuteType.GLOBAL, 2);
        MuteManager.mute(all, MuteType.ALL, 0);
        // A GLOBAL mute does not count as ALL; the reverse holds, since the ALL mute also counts
        // as GLOBAL below.
        assertFalse(MuteManager.isMuted(twoHours, MuteType.ALL));

        // Each call takes one hour off every timed mute: 1 hour runs out and 2 hours drops to 1.
        MuteManager.decreaseHoursForAll();
        assertFalse(MuteManager.isMuted(replaced, MuteType.GLOBAL));
        assertTrue(MuteManager.isMuted(twoHours, MuteType.GLOBAL));
        assertTrue(MuteManager.isMuted(all, MuteType.GLOBAL));

        // The second hour ends the 2-hour mute; the ALL mute, set with 0 hours, never counts down.
        MuteManager.decreaseHoursForAll();
        assertFalse(MuteManager.isMuted(twoHours, MuteType.GLOBAL));
        assertTrue(MuteManager.isMuted(all, MuteType.ALL));
    }

    @Test
    void anExpiredMuteStopsCountingAndIsDropped() throws Exception {
        UUID player = UUID.randomUUID();
        Path file = Path.of("config/chat_mail/mutes.json");
        Files.createDirectories(file.getParent());
        // A saved GLOBAL entry with expires_at set to 1, which the test expects to count as
        // already expired.
        Files.writeString(file, "{\"" + player + "\": [{\"type\": \"GLOBAL\", \"expires_at\": 1}]}");
        MuteManager.load();
        assertFalse(MuteManager.isMuted(player, MuteType.GLOBAL));
        // Loading also writes the table back without the expired entry.
        assertFalse(Files.readString(file).contains("GLOBAL"));
    }

    @Test
    void anInboxKeepsTheNewestHundred() {
        MinecraftServer server = new MinecraftServer(System.out);
        MailStorage storage = new MailStorage();
        // Sends 101 letters, numbered 0 to 100, to one inbox; a new random sender each time keeps
        // the limit per sender out of the way.
        for (int i = 0; i <= 100; i++) {
            // Even the 101st send returns true: the limit drops the oldest letter instead of
            // refusing the new one.
            assertTrue(storage.sendMail(server.overworld, UUID.randomUUID(), "sender", "Bob", "mail " + i));
        }
        assertEquals(100, storage.count(BOB));
        // mail 0 was dropped, so the oldest letter left is mail 1.
        assertEquals("mail 1", storage.popOldest(BOB).message());
    }

    @Test
    void loadSkipsAnInboxWhoseKeyIsNotAUuid() {
        // A saved letter with the sender UUID, the sender's name and the text.
        CompoundTag mail = new CompoundTag();
        mail.m_128362_("sender", UUID.randomUUID());
        mail.m_128359_("senderName", "Alice");
        mail.m_128359_("message", "hi");
        ListTag inbox = new ListTag();
        inbox.add(mail);
        CompoundTag players = new CompoundTag();
        // The same inbox is stored under a key that is not a UUID and under Bob's; loading must
        // skip the first without failing.
        players.m_128365_("not-a-uuid", inbox);
        players.m_128365_(BOB.toString(), inbox);
        CompoundTag saved = new CompoundTag();
        saved.m_128365_("players", players);

        MailStorage storage = MailStorage.load(saved);
        assertEquals("hi", storage.popOldest(BOB).message());
        // Bob's inbox held only the one letter, so the entry under the bad key added nothing to
        // it.
        assertEquals(0, storage.count(BOB));
    }
}
