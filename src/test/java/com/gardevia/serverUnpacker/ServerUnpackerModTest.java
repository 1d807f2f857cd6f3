/*
 * Reads fabric.mod.json from the test classpath and checks that its id equals MOD_ID and that its
 * icon resource exists. It then creates the client entrypoint class and calls onInitializeClient,
 * the same steps FabricHost takes.
 */
package com.gardevia.serverUnpacker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;

import org.junit.jupiter.api.Test;

public class ServerUnpackerModTest {
    /**
     * Returns the first capture group. When the key is absent, the assertion fails with the
     * pattern as its message instead of group throwing.
     */
    private static String field(String json, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(json);
        assertTrue(matcher.find(), pattern);
        return matcher.group(1);
    }

    @Test
    public void fabricModJsonRegistersTheClientEntrypoint() throws Exception {
        ClassLoader loader = this.getClass().getClassLoader();
        String json;
        try (InputStream source = loader.getResourceAsStream("fabric.mod.json")) {json = new String(source.readAllBytes(), StandardCharsets.UTF_8);}

        assertEquals(ServerUnpackerMod.MOD_ID, field(json, "\"id\"\\s*:\\s*\"([^\"]+)\""));
        assertNotNull(loader.getResource(field(json, "\"icon\"\\s*:\\s*\"([^\"]+)\"")));
        // Only the first string in the client array is matched.
        String entrypoint = field(json, "\"client\"\\s*:\\s*\\[\\s*\"([^\"]+)\"");
        ((ClientModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance()).onInitializeClient();
    }
}
