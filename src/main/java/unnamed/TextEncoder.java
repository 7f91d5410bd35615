/*
 * One Data Matrix text compaction mode (C40 and the like): its mode number, and encode, which
 * consumes characters of the state's message into codewords until the mode should change.
 */
package unnamed;

public interface TextEncoder {
    int getEncodingMode();

    void encode(EncodingState state);
}
