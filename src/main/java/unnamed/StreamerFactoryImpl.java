/*
 * Builds readers over one source object that the constructor picks by type: type 1 gets a
 * RingBuffer of 10, and any other type gets a ReusablePool of 5.
 */
package unnamed;

public final class StreamerFactoryImpl implements ModelBuilderFactory {
    public final Object source;
    public final int type;

    public StreamerFactoryImpl(int i) {
        this.type = i;
        switch (i) {
            case 1:
                this.source = new RingBuffer(10);
                return;
            default:
                this.source = new ReusablePool(5);
                return;
        }
    }

    @Override // unnamed.ModelBuilderFactory
    public final Streamer build(RequestContext requestContext) {
        // Every reader built here shares that single source object.
        switch (this.type) {
            case 0:
                return new PoolReader((ReusablePool) this.source, 1);
            default:
                return new BufferReader((RingBuffer) this.source);
        }
    }
}
