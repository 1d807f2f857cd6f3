/*
 * Tests PackExtractor against small zips built here: a normal pack, a pack with an escaping entry
 * name, and a text file with a zip name. writePack also supplies the sample pack for the CLI and
 * GUI tests.
 */
package com.gardevia.serverUnpacker.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PackExtractorTest {
    // Writes a pack with a directory entry, a top-level file and a file in a nested folder
    public static Path writePack(Path zip) throws IOException {
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zipOut = new ZipOutputStream(out)) {
            // This directory entry makes the zip hold three entries while only two are files.
            zipOut.putNextEntry(new ZipEntry("assets/"));
            for (String name : List.of("pack.mcmeta", "assets/minecraft/lang/en_us.json")) {
                zipOut.putNextEntry(new ZipEntry(name));
                // Each entry's content is its own name, so a read can confirm the right bytes
                // landed in the right file.
                zipOut.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        return zip;
    }

    @Test
    public void extractsEachFileUnderItsName(@TempDir Path dir) throws IOException {
        AtomicLong total = new AtomicLong();
        List<String> completed = new ArrayList<>();
        // total::set keeps the count reported, and completed::add records names in the order they
        // were copied.
        PackExtractor.INSTANCE.extractPack(dir.resolve("out"), writePack(dir.resolve("p.zip")).toFile(), "p", total::set, completed::add);

        assertEquals(2, total.get());
        // The order matches the zip's entry order, because the extractor walks its filtered list
        // in stream order.
        assertEquals(List.of("pack.mcmeta", "assets/minecraft/lang/en_us.json"), completed);
        assertEquals("assets/minecraft/lang/en_us.json", Files.readString(dir.resolve("out/p/assets/minecraft/lang/en_us.json")));
    }

    @Test
    public void entryOutsideThePackFolderThrows(@TempDir Path dir) throws IOException {
        Path zip = dir.resolve("p.zip");
        try (ZipOutputStream zipOut = new ZipOutputStream(Files.newOutputStream(zip))) {
            // The entries are empty. pack.mcmeta is written before ../x.txt is reached and
            // rejected.
            for (String name : List.of("pack.mcmeta", "../x.txt")) zipOut.putNextEntry(new ZipEntry(name));
        }
        assertThrows(UncheckedIOException.class,
                () -> PackExtractor.INSTANCE.extractPack(dir.resolve("out"), zip.toFile(), "p", total -> {}, name -> {}));
        // With packDir at out/p, the escaping entry would have landed at out/x.txt.
        assertFalse(Files.exists(dir.resolve("out/x.txt")));
    }

    @Test
    public void notAZipThrowsUnchecked(@TempDir Path dir) throws IOException {
        // Text under a .zip name makes ZipFile fail on open, and that failure arrives wrapped as
        // UncheckedIOException.
        Path file = Files.writeString(dir.resolve("notes.zip"), "not a zip");
        assertThrows(UncheckedIOException.class,
                () -> PackExtractor.INSTANCE.extractPack(dir, file.toFile(), "notes", total -> {}, name -> {}));
    }
}
