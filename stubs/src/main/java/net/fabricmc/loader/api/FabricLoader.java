// Stand-in for Fabric Loader: reads every fabric.mod.json on the class path and creates its entrypoints (no Mixin runtime): only what this project calls.
package net.fabricmc.loader.api;

import com.google.gson.*;

import java.io.*;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.*;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    /**
     * These ids count as loaded even if no fabric.mod.json names them; Fabric Loader reports only
     * mods it actually loaded.
     */
    private final Set<String> mods = new LinkedHashSet<>(List.of("minecraft", "fabricloader", "fabric-api", "easy_npc", "openpartiesandclaims"));

    public static FabricLoader getInstance() { return INSTANCE; }
    public Path getConfigDir() { return Path.of("config").toAbsolutePath(); }
    public boolean isModLoaded(String id) { return mods.contains(id); }

    // Every mod's "main" entrypoints first, then every "client" one, as the loader does for a client with its integrated server.
    public void launch() throws IOException {
        List<JsonObject> found = new ArrayList<>();
        Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources("fabric.mod.json");
        while (urls.hasMoreElements()) {
            try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(r).getAsJsonObject();
                mods.add(mod.get("id").getAsString());
                found.add(mod);
            }
        }
        for (String kind : List.of("main", "client")) {
            for (JsonObject mod : found) {
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has(kind)) continue;
                for (JsonElement e : entrypoints.getAsJsonArray(kind)) {
                    // Only plain class-name strings work here; Fabric also accepts entrypoint
                    // objects with a value field and Class::member references.
                    Object entrypoint = create(e.getAsString());
                    if (entrypoint instanceof ModInitializer m && kind.equals("main")) m.onInitialize();
                    if (entrypoint instanceof ClientModInitializer c && kind.equals("client")) c.onInitializeClient();
                }
            }
        }
    }
    private static Object create(String className) {
        try {
            return Class.forName(className, true, Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }
}
