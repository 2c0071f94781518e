// Stand-in for Minecraft's RegistryOps: only what this project calls.
package net.minecraft.resources;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Map;

/**
 * Only forwards each call to the wrapped ops and holds no registry lookup, unlike Minecraft's
 * RegistryOps, which also resolves registry entries.
 */
public class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;

    public RegistryOps(DynamicOps<T> delegate) { this.delegate = delegate; }

    public T createString(String v) { return delegate.createString(v); }
    public T createInt(int v) { return delegate.createInt(v); }
    public T createMap(Map<String, T> entries) { return delegate.createMap(entries); }
    public DataResult<String> getStringValue(T in) { return delegate.getStringValue(in); }
    public DataResult<Number> getNumberValue(T in) { return delegate.getNumberValue(in); }
    public DataResult<T> get(T in, String k) { return delegate.get(in, k); }
}
