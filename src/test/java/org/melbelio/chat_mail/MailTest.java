/*
 * Checks /mail send and /mail read. Each letter sent takes one letter item from the sender, and
 * the text reaches players who are online, offline or have never joined. /mail read gives out one
 * stored letter per call, oldest first. On joining, players are told how many letters wait unread.
 * The last test stops a server and restarts it in the same folder, then checks that mail, blocks
 * and mutes are still there.
 */
package org.melbelio.chat_mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.melbelio.chat_mail.Server.got;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** /mail send and read, and what survives a restart. */
class MailTest {
    /**
     * Join notice with the unread count filled in by formatted, e.g. 2 gives "You have 2 unread
     * letters".
     */
    static final String NOTICE = "You have %s unread letters. Click to read them. [click: /mail read]";

    @Test
    void mailReachesOnlineAndOfflinePlayersAndIsReadOldestFirst() throws Exception {
        try (Server s = Server.start("mail")) {
            s.join("Alice", "Bob");
            s.type("/give Alice chat_mail:letter 3");
            List<String> out = s.type("Alice: /mail send Bob hi there");
            assertEquals(List.of("Letter sent to Bob."), got(out, "Alice"));
            // A receiver who is online is told at once that a new letter arrived.
            assertEquals(List.of("You have a new letter. Click to read it. [click: /mail read]"), got(out, "Bob"));

            // Carol has never joined, and carol in lower case reaches the same inbox, so the
            // notice counts 2.
            s.type("Alice: /mail send Carol one");
            s.type("Alice: /mail send carol two");
            assertEquals(List.of(NOTICE.formatted(2)), s.type("join Carol", "Carol"));
            assertEquals(List.of("Letter from Alice: one"), s.type("Carol: /mail read", "Carol"));
            assertEquals(List.of("Letter from Alice: two"), s.type("Carol: /mail read", "Carol"));
            assertEquals(List.of("You have no letters."), s.type("Carol: /mail read", "Carol"));
        }
    }

    @Test
    void mailIsRefusedWhenBlockedOverTheSenderLimitOrWithoutALetter() throws Exception {
        try (Server s = Server.start("mail-refused")) {
            s.join("Alice", "Bob", "Carol");
            // Six letters for Alice and one for Carol set up the counts checked below.
            s.type("/give Alice chat_mail:letter 6");
            s.type("/give Carol chat_mail:letter 1");
            s.type("Bob: /block Alice");
            // Bob goes offline first; his block still refuses Alice's letter.
            s.type("leave Bob");
            assertEquals(List.of("This player has blocked you: the letter was not sent."), s.type("Alice: /mail send Bob hi", "Alice"));
            // Carol's letter goes through, and it is the one Bob reads when he rejoins.
            s.type("Carol: /mail send Bob hey");

            // the blocked letter was kept: five reach Dave, the sixth is over the limit, then none is left
            for (int i = 1; i <= 5; i++) assertEquals(List.of("Letter sent to Dave."), s.type("Alice: /mail send Dave " + i, "Alice"));
            // Alice had 6 letters: the blocked send cost none and 5 sends leave 1. This refused
            // sixth still uses that last one, so the seventh finds none.
            assertEquals(List.of("The letter was not sent."), s.type("Alice: /mail send Dave 6", "Alice"));
            // With no letter, the sender gets two lines: the missing-letter notice and then the
            // general failure.
            assertEquals(List.of("You need a letter in your inventory.", "The letter was not sent."),
                    s.type("Alice: /mail send Dave 7", "Alice"));

            // Bob has exactly one unread letter, Carol's; Alice's blocked letter was never stored.
            assertEquals(List.of(NOTICE.formatted(1)), s.type("join Bob", "Bob"));
            assertEquals(List.of("Letter from Carol: hey"), s.type("Bob: /mail read", "Bob"));
        }
    }

    @Test
    void mailBlocksAndMutesSurviveARestart() throws Exception {
        try (Server s = Server.start("restart")) {
            s.join("Alice", "Bob", "Carol");
            s.type("/gamemode creative Alice");
            // Alice blocks Bob, Carol gets a 2-hour global mute and Dave gets a letter before he
            // ever joins; all three must be back after the restart.
            s.type("Alice: /block Bob");
            s.type("/mute Carol GLOBAL 2");
            s.type("Alice: /mail send Dave hi");
        }
        // restart keeps the folder, so everything the stopped server saved is read again.
        try (Server s = Server.restart("restart")) {
            s.join("Alice", "Carol");
            assertEquals(List.of("Blocked players: Bob"), s.type("Alice: /blocklist", "Alice"));
            // The mute keeps counting down across the restart: 2 hours now shows 1h 59min.
            assertEquals(List.of("Muted players:", "Carol - GLOBAL - 1h 59min left", "Total: 1"), s.type("/mutelist", "Server"));
            s.type("/gamemode creative Carol");
            assertEquals(List.of("You are muted in global chat."), s.type("Carol: !hi", "Carol"));
            // Dave's letter sent before the restart is still waiting when he joins.
            assertEquals(List.of(NOTICE.formatted(1)), s.type("join Dave", "Dave"));
        }
        // an empty blocks file, as an interrupted save leaves it, loads as no blocks, and the mutes still load
        Files.writeString(Path.of("servers", "restart", "config", "chat_mail_blocks.json"), "");
        try (Server s = Server.restart("restart")) {
            s.join("Alice");
            assertEquals(List.of("Your block list is empty."), s.type("Alice: /blocklist", "Alice"));
            // Index 2 is the Total line, after the header and the single entry, so the mutes
            // loaded even though the blocks file was empty.
            assertEquals("Total: 1", s.type("/mutelist", "Server").get(2));
        }
    }
}
