package org.evvitro;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Runs a program as a user does: in a JVM of its own whose working folder is the given folder,
 * which also comes first on the class path (so a bundle placed there is found).
 */
public class ProgramRunner {

    /** Runs the JVM options, main class and arguments given; returns what the program printed. */
    public static String run(File dir, String... javaArgs) throws Exception {
        return run(Collections.<String, String>emptyMap(), dir, javaArgs);
    }

    public static String run(Map<String, String> env, File dir, String... javaArgs) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.add("-cp");
        command.add(dir.getAbsolutePath() + File.pathSeparator + System.getProperty("java.class.path"));
        command.addAll(Arrays.asList(javaArgs));
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
        builder.environment().putAll(env);
        Process process = builder.start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return output;
    }

    /** Writes text to a file in the folder, making parent folders; returns the file. */
    public static File write(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
