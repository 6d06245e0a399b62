// Stand-in for the Fabric loader's ModInitializer: the host creates each "main" entrypoint and calls onInitialize().
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
