/*
 * The class whose lock guards the per-process sequence-number file (SdkUtils.appendSeqNo).
 */
package unnamed;

public final class SeqNumStore {
    private SeqNumStore() {
    }
}
