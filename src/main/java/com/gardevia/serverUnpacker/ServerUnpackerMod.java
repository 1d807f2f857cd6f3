/*
 * Client-side Fabric entry point that creates a log4j logger named by the mod id and logs one
 * message when client mods initialize.
 */
package com.gardevia.serverUnpacker;

import net.fabricmc.api.ClientModInitializer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServerUnpackerMod implements ClientModInitializer {
    public static final String MOD_ID = "server_unpacker";
    /**
     * Named after MOD_ID, so log lines are tagged with that id.
     */
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    @Override
    public void onInitializeClient() {
        LOGGER.info("Server Unpacker Initialized!");
    }

}
