/*
 * Checks that main keeps going after an argument fails. A non-zip file is passed first, and the
 * real pack after it must still be extracted.
 */
package com.gardevia.serverUnpacker.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardevia.serverUnpacker.util.PackExtractorTest;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ServerUnpackerCliTest {
    @Test
    public void extractsEachPackAfterOneThatFails(@TempDir Path dir) throws IOException {
        Path bad = Files.writeString(dir.resolve("bad.zip"), "not a zip");
        Path pack = PackExtractorTest.writePack(dir.resolve("server-pack.zip"));

        ServerUnpackerCli.main(new String[]{bad.toString(), pack.toString()});

        // The path follows extractPack naming: extension stripped, placed under extracted/ beside
        // the zip.
        assertTrue(Files.isRegularFile(dir.resolve("extracted/server-pack/assets/minecraft/lang/en_us.json")));
    }
}
