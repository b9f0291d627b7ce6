// Part of the stand-in server, for tests: starts StandInServer as a process of its own in a server
// folder, types console lines into it and returns what it printed in answer.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class StandInProcess implements AutoCloseable {
    private final Process process;
    private final BufferedReader output;
    private final Writer input;
    /** What the server printed while starting, its log included. */
    public final List<String> startup;

    public StandInProcess(Path folder) throws IOException {
        Files.createDirectories(folder);
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dstandin.ack=true", "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"),
                StandInServer.class.getName())
                .directory(folder.toFile()).redirectErrorStream(true).start();
        output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        startup = readAnswer();
    }

    /** Types one console line; returns the lines printed in answer. */
    public List<String> type(String line) throws IOException {
        input.write(line + "\n");
        input.flush();
        return readAnswer();
    }

    /** Types stop, waits for the server to end and returns what it printed. */
    public List<String> stop() throws IOException, InterruptedException {
        input.write("stop\n");
        input.close();
        List<String> lines = readAnswer();
        process.waitFor();
        return lines;
    }

    private List<String> readAnswer() throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line; (line = output.readLine()) != null && !line.equals(StandInServer.ACK); ) lines.add(line);
        return lines;
    }

    @Override
    public void close() throws IOException, InterruptedException {
        if (process.isAlive()) stop();
    }
}
