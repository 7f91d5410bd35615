/*
 * Stand-in for the APM SDK's (obfuscated) request body encoding kind cc.cc.ff.cc.cc.cc.f, which is
 * not published: a body is sent as it is or gzip-compressed.
 */
package cc.cc.ff.cc.cc.cc;

public enum f {
    NONE,
    GZIP
}
