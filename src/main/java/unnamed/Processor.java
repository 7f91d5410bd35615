/*
 * Marker interface of the codec/transformer bases (AbstractCodec, AbstractTransformer).
 */
package unnamed;

public interface Processor {
}
