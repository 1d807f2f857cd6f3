/*
 * Unpacks every file entry of a zip into outputDir/name. It reports the file count once before
 * copying and each entry name after that entry is written. Escaping paths and I/O errors both
 * surface as UncheckedIOException.
 */
package com.gardevia.serverUnpacker.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.LongConsumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PackExtractor {
    public static final PackExtractor INSTANCE = new PackExtractor();

    private PackExtractor() {}

    public void extractPack(Path outputDir, File file, String name, LongConsumer total, Consumer<String> fileComplete) {
        Path packDir = outputDir.resolve(name).normalize();
        try (ZipFile zipFile = new ZipFile(file)) {
            // Directory entries are dropped, so the total counts only files: 2 for the test pack
            // holding assets/, pack.mcmeta and en_us.json.
            List<? extends ZipEntry> entries = zipFile.stream().filter(entry -> !entry.isDirectory()).toList();
            total.accept(entries.size());

            for (ZipEntry entry : entries) {
                Path target = packDir.resolve(entry.getName()).normalize();
                // After normalizing, a name like ../x.txt resolves outside packDir and is rejected
                // here. Entries before it have already been written.
                if (!target.startsWith(packDir)) throw new IOException("Entry is outside the pack folder: " + entry.getName());
                Files.createDirectories(target.getParent());
                // REPLACE_EXISTING lets a repeated run overwrite earlier output instead of
                // failing.
                try (InputStream input = zipFile.getInputStream(entry)) {Files.copy(input, target, StandardCopyOption.REPLACE_EXISTING);}
                fileComplete.accept(entry.getName());
            }
        } catch (IOException exception) {throw new UncheckedIOException(exception);}
    }
}
