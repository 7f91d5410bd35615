/*
 * Stand-in for a (name-shortened) enum of the APM crash SDK (vendor, not public): how a report body
 * is encoded for upload. The app names GZIP (gzip-compressed body).
 */
package cc.cc.ff.cc.cc.cc;

public enum f {
    GZIP
}
