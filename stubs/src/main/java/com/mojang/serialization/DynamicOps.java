// Stand-in for DataFixerUpper's DynamicOps: only what this project calls.
package com.mojang.serialization;

import java.util.Map;

public interface DynamicOps<T> {

    T createString(String value);

    T createInt(int value);

    T createMap(Map<String, T> entries);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<T> get(T input, String key);
}
