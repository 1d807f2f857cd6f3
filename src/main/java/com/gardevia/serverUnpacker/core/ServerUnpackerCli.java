/*
 * Runs pack extraction from the command line, or opens the GUI when given no arguments. Each
 * argument is treated as a zip path and passed through extractPack to the shared PackExtractor,
 * which logs each extracted entry. A failure on one file is logged, and the loop moves on to the
 * next.
 */
package com.gardevia.serverUnpacker.core;

import com.gardevia.serverUnpacker.util.PackExtractor;

import java.io.File;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.LongConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerUnpackerCli {
    public static final Logger LOGGER = Logger.getLogger("ServerUnpacker");

    public static void main(String[] args) {
        if (args.length == 0) {
            ServerUnpackerGui.create();
            return;
        }

        for (String arg : args) {
            File file = new File(arg);
            LOGGER.info("Extracting " + file.getName());
            // Only RuntimeException is caught. That covers the UncheckedIOException PackExtractor
            // raises for a non-zip or unreadable file, so later arguments still run.
            try {
                extractPack(file, total -> {}, name -> LOGGER.info("Extracted " + name));
                LOGGER.info("Finished!");
            } catch (RuntimeException exception) {LOGGER.log(Level.WARNING, "An exception was thrown: ", exception);}
        }
    }

    // Extracts the pack into extracted/<name without extension>/ in the file's folder
    public static void extractPack(File file, LongConsumer total, Consumer<String> fileComplete) {
        // A bare name such as pack.zip has no parent file, so output goes under the absolute
        // working directory.
        Path parent = file.getParentFile() != null ? file.getParentFile().toPath() : Path.of("").toAbsolutePath();
        // The regex strips only the last extension: server-pack.zip gives server-pack, and a.b.zip
        // gives a.b.
        PackExtractor.INSTANCE.extractPack(
                parent.resolve("extracted/"),
                file,
                file.getName().replaceFirst("[.][^.]+$", ""),
                total, fileComplete
        );
    }
}
