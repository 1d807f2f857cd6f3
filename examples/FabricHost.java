// Stands in for Fabric Loader inside Minecraft, which is not rebuilt here: it reads fabric.mod.json
// from the classpath, creates the class named as the client entrypoint and calls onInitializeClient().
import net.fabricmc.api.ClientModInitializer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FabricHost {
    public static void main(String[] args) throws Exception {
        // If fabric.mod.json is not on the classpath, source is null and readAllBytes throws
        // NullPointerException.
        try (InputStream source = FabricHost.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            String json = new String(source.readAllBytes(), StandardCharsets.UTF_8);
            // Only the first string in the client array is matched, so any later client
            // entrypoints are never created.
            Matcher client = Pattern.compile("\"client\"\\s*:\\s*\\[\\s*\"([^\"]+)\"").matcher(json);
            if (!client.find()) throw new IllegalStateException("fabric.mod.json names no client entrypoint");

            // The named class needs a no-argument constructor and must implement
            // ClientModInitializer, or the cast throws.
            ClientModInitializer mod = (ClientModInitializer) Class.forName(client.group(1)).getDeclaredConstructor().newInstance();
            mod.onInitializeClient();
        }
    }
}
