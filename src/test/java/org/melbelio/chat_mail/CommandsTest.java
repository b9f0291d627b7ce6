/*
 * Checks the commands through typed lines. Players use /block, /unblock and /blocklist; the server
 * runs /mute, /unmute and /mutelist. Private messages go through /msg and its aliases /tell, /w,
 * /whisper and /pm. A private message costs the sender a letter unless the target is an operator.
 * It is refused when the sender is muted, the target is muted with ALL, or the target has blocked
 * the sender.
 */
package org.melbelio.chat_mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.melbelio.chat_mail.Server.got;

import java.util.List;

import org.junit.jupiter.api.Test;

/** /block, /mute, private messages and the test commands. */
class CommandsTest {
    /**
     * The test expects this same refusal for local chat, /me and /msg from a player muted with
     * ALL.
     */
    static final String MUTED = "You are muted and cannot send messages.";
    /**
     * Also the answer to an incomplete /msg or /pm line, so it serves as the usage hint as well.
     */
    static final String NEED_PAPER = "A private message costs a letter: /msg <player> <message>, with a letter in your inventory.";

    @Test
    void blockUnblockAndBlocklist() throws Exception {
        try (Server s = Server.start("block")) {
            s.join("Alice", "Bob");
            assertEquals(List.of("Your block list is empty."), s.type("Alice: /blocklist", "Alice"));
            // A player cannot block themselves, and nothing is added to their list.
            assertEquals(List.of("You cannot block yourself."), s.type("Alice: /block Alice", "Alice"));
            assertEquals(List.of("You blocked Bob. You will no longer see their messages."), s.type("Alice: /block Bob", "Alice"));
            assertEquals(List.of("Bob is already blocked."), s.type("Alice: /block Bob", "Alice"));
            assertEquals(List.of("Blocked players: Bob"), s.type("Alice: /blocklist", "Alice"));
            assertEquals(List.of("You unblocked Bob."), s.type("Alice: /unblock Bob", "Alice"));
            assertEquals(List.of("Bob is not blocked."), s.type("Alice: /unblock Bob", "Alice"));
            assertEquals(List.of("Your block list is empty."), s.type("Alice: /blocklist", "Alice"));
        }
    }

    @Test
    void muteIsForOperatorsAndAnAllMuteStopsChatMeAndPrivateMessages() throws Exception {
        try (Server s = Server.start("mute")) {
            s.join("Alice", "Bob");
            // Alice is not an operator, so /mute fails its requirement and the answer is the same
            // as for a command that does not exist.
            assertEquals(List.of("Unknown or incomplete command"), s.type("Alice: /mute Bob ALL", "Alice"));
            assertEquals(List.of("That player is not online."), s.type("/mute Nobody ALL", "Server"));
            // An unknown type is refused; the next line shows that the type is read without regard
            // to case, since all becomes ALL.
            assertEquals(List.of("Unknown mute type: use GLOBAL or ALL."), s.type("/mute Bob LOUD", "Server"));
            assertEquals(List.of("Muted Bob (ALL): forever"), s.type("/mute Bob all", "Server"));
            // The hour count is optional: without it the mute lasts forever, and with 3 it lasts
            // three hours.
            assertEquals(List.of("Muted Bob (GLOBAL): for 3 hours"), s.type("/mute Bob GLOBAL 3", "Server"));
            // ALL and GLOBAL mutes on one player are kept as separate entries. A 3-hour mute
            // listed a moment later shows 2h 59min, so the time left is rounded down to whole
            // minutes.
            assertEquals(List.of("Muted players:", "Bob - ALL - forever", "Bob - GLOBAL - 2h 59min left", "Total: 2"),
                    s.type("/mutelist", "Server"));

            // Creative rules out a missing letter, so any refusal to Bob's /msg comes from the
            // mute.
            s.type("/gamemode creative Bob");
            for (String line : List.of("Bob: hi", "Bob: /me waves", "Bob: /msg Alice hi")) {
                List<String> out = s.type(line);
                assertEquals(List.of(MUTED), got(out, "Bob"), line);
                assertEquals(List.of(), got(out, "Alice"), line);
            }

            // One unmute removes both of Bob's entries, as the empty list that follows shows.
            assertEquals(List.of("Unmuted Bob."), s.type("/unmute Bob", "Server"));
            assertEquals(List.of("No one is muted."), s.type("/mutelist", "Server"));
            // After the unmute, Alice receives exactly one line for Bob's chat.
            assertEquals(1, s.type("Bob: hi", "Alice").size());
        }
    }

    @Test
    void privateMessagesCostALetterUnlessTheTargetIsAnOperator() throws Exception {
        try (Server s = Server.start("msg")) {
            s.join("Alice", "Bob", "Carol");
            s.type("/give Alice chat_mail:letter 1");
            // Carol is made an operator so that messages to her cost nothing.
            s.type("/op Carol");
            // This whisper spends Alice's only letter.
            List<String> out = s.type("Alice: /msg Bob hi");
            assertEquals(List.of("Alice whispers to you: hi"), got(out, "Bob"));
            assertEquals(List.of("You whisper to Bob: hi"), got(out, "Alice"));
            // the letter is spent: the replaced vanilla /tell would still whisper
            out = s.type("Alice: /tell Bob again");
            assertEquals(List.of(NEED_PAPER), got(out, "Alice"));
            assertEquals(List.of(), got(out, "Bob"));
            // Alice has no letter left, but Carol is an operator, so the whisper still goes
            // through.
            assertEquals(List.of("Alice whispers to you: help"), s.type("Alice: /w Carol help", "Carol"));
            // Without a target or a message, the command answers with the same text as a missing
            // letter.
            for (String line : List.of("Alice: /msg", "Alice: /pm Bob")) {
                assertEquals(List.of(NEED_PAPER), s.type(line, "Alice"), line);
            }
        }
    }

    @Test
    void privateMessagesToAMutedOrBlockingTargetAreRefused() throws Exception {
        try (Server s = Server.start("msg-refused")) {
            s.join("Alice", "Bob");
            s.type("/gamemode creative Alice");
            // A target muted with ALL cannot receive private messages either; the sender is told
            // why.
            s.type("/mute Bob ALL");
            assertEquals(List.of("Bob is muted and cannot receive private messages."), s.type("Alice: /whisper Bob hi", "Alice"));
            s.type("/unmute Bob");
            // After the unmute, Bob's block is the only reason left for a refusal, and Bob
            // receives nothing.
            s.type("Bob: /block Alice");
            List<String> out = s.type("Alice: /msg Bob hi");
            assertEquals(List.of("Bob has blocked you."), got(out, "Alice"));
            assertEquals(List.of(), got(out, "Bob"));
        }
    }

    @Test
    void theTestCommandsAnswer() throws Exception {
        try (Server s = Server.start("test-commands")) {
            s.join("Alice", "Bob");
            // These exact strings, formatting codes included, are what the two commands answer.
            assertEquals(List.of("§aMailTest работает! Мод активен."), s.type("Alice: /mailtest", "Alice"));
            assertEquals(List.of("§eТестовая команда сработала"), s.type("Alice: /testblock Bob hi", "Alice"));
        }
    }
}
