/*
 * ANR reporting settings: anrInfoEnabled lets ANR reports carry the process error details
 * (AppSupport.formatAnrInfo); on unless turned off.
 */
package unnamed;

public final class AnrConfig {
    public static volatile boolean anrInfoEnabled = true;
}
