// Stand-in for Minecraft's Identifier: only what this project calls.
package net.minecraft.resources;

/**
 * Accepts any characters, while Minecraft's Identifier rejects invalid ones with an exception.
 */
public record Identifier(String namespace, String path) {
    public static Identifier fromNamespaceAndPath(String namespace, String path) { return new Identifier(namespace, path); }
    public static Identifier withDefaultNamespace(String path) { return new Identifier("minecraft", path); }
    public static Identifier parse(String id) {
        int i = id.indexOf(':');
        return i < 0 ? withDefaultNamespace(id) : new Identifier(id.substring(0, i), id.substring(i + 1));
    }
    public String getPath() { return path; }
    @Override public String toString() { return namespace + ":" + path; }
}
