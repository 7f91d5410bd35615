/*
 * Cloneable builder that merges byte data and builds a ProtoMessage.
 */
package unnamed;

public interface MessageBuilder extends ProtoMessageOrBuilder, Cloneable {
    ProtoMessage buildPartial();

    MessageBuilder mergeFrom(byte[] data);
}
