/*
 * Stand-in for MMKV (com.tencent:mmkv; the served AAR loads a native .so and throws on a JVM):
 * the log levels MMKV.initialize takes.
 */
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelDebug,
    LevelInfo,
    LevelWarning,
    LevelError,
    LevelNone
}
