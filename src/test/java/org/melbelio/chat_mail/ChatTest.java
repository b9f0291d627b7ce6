/*
 * Each test starts a fresh server in a folder named for it, with the given chat settings written
 * to its config. It drives the server with typed lines and checks what each player received, using
 * got to filter the printed lines. A line that starts with a player name and a colon is that
 * player's chat or command. A bare line runs as the server. Messages starting with ! go to global
 * chat and cost a letter unless the sender is in creative; plain messages stay local.
 */
package org.melbelio.chat_mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.melbelio.chat_mail.Server.GLOBAL;
import static org.melbelio.chat_mail.Server.LOCAL;
import static org.melbelio.chat_mail.Server.got;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Loading, local chat, global chat, /me and blocked senders. */
class ChatTest {
    /**
     * Refusal sent only to the sender when a censor mode of 3 blocks a message; receivers get
     * nothing in its place.
     */
    static final String CENSORED = "Your message contains a banned word and was not sent.";
    /**
     * Answer to a global message from a player with no letter who is not in creative.
     */
    static final String NO_LETTER = "You need a letter in your inventory.";

    @Test
    void loadingRegistersTheLetterInItsTabAndReadsTheBannedWords() throws Exception {
        try (Server s = Server.start("loading", "censor.words = [\"frog\"]")) {
            // The startup output must show the letter item added to the tools-and-utilities
            // creative tab; endsWith ignores whatever prefix the log line carries.
            assertTrue(s.process.startup.stream().anyMatch(l -> l.endsWith("Creative tab minecraft:tools_and_utilities received [chat_mail:letter]")));
            s.join("Alice");
            // The give succeeds, so the item id chat_mail:letter is registered and can be held for
            // global chat.
            assertEquals(List.of("Gave 1 [chat_mail:letter] to Alice"), s.type("/give Alice chat_mail:letter", "Server"));
            // censor.global_mode defaults to 2: the configured word is masked, the default one no longer
            assertEquals(List.of(GLOBAL + "Alice: a **** and a badword"), s.type("Alice: !a FROG and a badword", "Alice"));
        }
    }

    @Test
    void localChatReachesPlayersWithinTheRadiusAndIsCensoredByLocalMode() throws Exception {
        // With a radius of 10, Bob at x=11 is out of range and Dave at z=10 is in range, so the
        // test expects a distance exactly equal to the radius to count as inside.
        try (Server s = Server.start("local", "localChatRadius = 10", "censor.local_mode = 3")) {
            s.join("Alice", "Bob", "Dave");
            s.type("/tp Bob 11 0 0");
            s.type("/tp Dave 0 0 10");
            List<String> out = s.type("Alice: hello");
            // The sender also receives their own local line.
            assertEquals(List.of(LOCAL + "Alice: hello"), got(out, "Alice"));
            assertEquals(List.of(LOCAL + "Alice: hello"), got(out, "Dave"));
            assertEquals(List.of(), got(out, "Bob"));

            // No censor.words is set here, so the default list bans badword; local mode 3 refuses
            // the whole message, and even Dave, who is in range, gets nothing.
            out = s.type("Alice: a badword");
            assertEquals(List.of(CENSORED), got(out, "Alice"));
            assertEquals(List.of(), got(out, "Dave"));
        }
    }

    @Test
    void globalChatReachesEveryoneForALetterCreativeForFree() throws Exception {
        try (Server s = Server.start("global")) {
            s.join("Alice", "Bob");
            // At x=1000 Bob is far outside any local radius, so his copy shows the message went
            // out globally.
            s.type("/tp Bob 1000 0 0");
            // Exactly one letter: the first global message spends it and the next one gets
            // NO_LETTER.
            s.type("/give Alice chat_mail:letter 1");
            List<String> out = s.type("Alice: !hello");
            assertEquals(List.of(GLOBAL + "Alice: hello"), got(out, "Alice"));
            assertEquals(List.of(GLOBAL + "Alice: hello"), got(out, "Bob"));
            assertEquals(List.of(NO_LETTER), s.type("Alice: !again", "Alice"));

            // In creative a global message needs no letter, even though Alice has none left.
            s.type("/gamemode creative Alice");
            assertEquals(List.of(GLOBAL + "Alice: free"), s.type("Alice: !free", "Bob"));
            // A message of only spaces after the ! is treated as empty and is not sent.
            assertEquals(List.of("Write a message after the !."), s.type("Alice: !   ", "Alice"));
        }
    }

    @Test
    void globalChatIsRefusedWhenDisabledCensoredOrMuted() throws Exception {
        // Global chat switched off refuses the message even in creative, where the letter cost
        // plays no part.
        try (Server s = Server.start("global-off", "globalEnabled = false")) {
            s.join("Alice");
            s.type("/gamemode creative Alice");
            assertEquals(List.of("Global chat is disabled on this server."), s.type("Alice: !hello", "Alice"));
        }
        // Mode 3 refuses a global message that contains a banned word instead of masking the word.
        try (Server s = Server.start("global-refused", "censor.global_mode = 3")) {
            s.join("Alice", "Bob");
            s.type("/give Alice chat_mail:letter 1");
            List<String> out = s.type("Alice: !my badword");
            assertEquals(List.of(CENSORED), got(out, "Alice"));
            assertEquals(List.of(), got(out, "Bob"));
            // the refused message cost no letter
            assertEquals(List.of(GLOBAL + "Alice: fine"), s.type("Alice: !fine", "Bob"));

            // A GLOBAL mute stops only ! messages: Alice still reaches Bob in local chat, and
            // creative mode rules out a missing letter as the cause.
            s.type("/mute Alice GLOBAL");
            s.type("/gamemode creative Alice");
            assertEquals(List.of("You are muted in global chat."), s.type("Alice: !hi", "Alice"));
            assertEquals(List.of(LOCAL + "Alice: hi"), s.type("Alice: hi", "Bob"));
        }
    }

    @Test
    void aReceiverWhoBlockedTheSenderGetsNoneOfItsLines() throws Exception {
        try (Server s = Server.start("blocked-lines")) {
            s.join("Alice", "Bob", "Carol");
            s.type("/gamemode creative Alice");
            // The block is typed by Bob as his own command, so it applies only to what Bob
            // receives.
            s.type("Bob: /block Alice");
            // Local, global and /me lines are each checked: Bob gets none of them, while Carol
            // gets exactly one line, which shows the message itself went out.
            for (String line : List.of("Alice: hi", "Alice: !hi", "Alice: /me waves")) {
                List<String> out = s.type(line);
                assertEquals(List.of(), got(out, "Bob"), line);
                assertEquals(1, got(out, "Carol").size(), line);
            }
        }
    }

    @Test
    void meIsLocalWithinMeChatRadiusAndReplacesTheVanillaMe() throws Exception {
        // /me uses its own radius of 10, not the local radius of 64: Bob at x=20 is inside the
        // local radius but misses the action, and Dave at x=5 gets it.
        try (Server s = Server.start("me", "meChatRadius = 10", "localChatRadius = 64")) {
            s.join("Alice", "Bob", "Dave");
            s.type("/tp Bob 20 0 0");
            s.type("/tp Dave 5 0 0");
            List<String> out = s.type("Alice: /me waves");
            assertEquals(List.of("* Alice waves"), got(out, "Alice"));
            assertEquals(List.of("* Alice waves"), got(out, "Dave"));
            assertEquals(List.of(), got(out, "Bob"));
            // Bob still gets plain local chat, since 20 blocks is within the local radius of 64.
            assertEquals(List.of(LOCAL + "Alice: hi"), s.type("Alice: hi", "Bob"));
            // /me with no text answers the sender with this hint rather than sending an empty
            // action.
            assertEquals(List.of("Write an action after /me."), s.type("Alice: /me", "Alice"));
        }
    }
}
