/*
 * Mutable holder for a label, raw bytes, int flags and two long fields.
 */
package unnamed;

public final class PacketRecord {
    public String label;
    public byte[] data;
    public int flags;
    public long sequence;
    public long timestamp;
}
