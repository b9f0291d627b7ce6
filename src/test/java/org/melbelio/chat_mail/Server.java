package org.melbelio.chat_mail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.server.StandInProcess;

/**
 * The stand-in server with the mod, each in a folder of its own under target/, and what its
 * players receive.
 */
class Server implements AutoCloseable {
    static final String GLOBAL = "§f✉§r §8|§r ";
    static final String LOCAL = "§7L §8|§r ";

    final StandInProcess process;

    private Server(Path folder) throws IOException {
        process = new StandInProcess(folder);
    }

    /** A new server in an empty folder, with these lines in the [chat] section of its config. */
    static Server start(String name, String... chatSettings) throws IOException {
        Path folder = folder(name);
        if (Files.exists(folder)) {
            try (Stream<Path> files = Files.walk(folder)) {
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(file);
            }
        }
        Files.createDirectories(folder.resolve("config"));
        Files.writeString(folder.resolve("config/chat_mail-common.toml"), "[chat]\n" + String.join("\n", chatSettings) + "\n");
        return new Server(folder);
    }

    /** The server again in the folder a stopped one left. */
    static Server restart(String name) throws IOException {
        return new Server(folder(name));
    }

    private static Path folder(String name) {
        return Path.of("servers", name).toAbsolutePath();
    }

    List<String> type(String line) throws IOException {
        return process.type(line);
    }

    void join(String... names) throws IOException {
        for (String name : names) type("join " + name);
    }

    /** Types the line and returns what the receiver got in answer. */
    List<String> type(String line, String receiver) throws IOException {
        return got(type(line), receiver);
    }

    /** What the receiver got among the printed lines. */
    static List<String> got(List<String> lines, String receiver) {
        String prefix = "[" + receiver + "] ";
        return lines.stream().filter(l -> l.startsWith(prefix)).map(l -> l.substring(prefix.length())).toList();
    }

    @Override
    public void close() throws Exception {
        process.close();
    }
}
