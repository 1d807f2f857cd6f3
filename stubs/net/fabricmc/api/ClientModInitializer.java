// Stand-in for Fabric Loader's ClientModInitializer: the loader hands in the real interface at run time.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
