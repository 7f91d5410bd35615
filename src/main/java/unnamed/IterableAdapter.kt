package unnamed

/** Iterates over an [Iterable] (0), a sequence-building block (1) or a plain [Iterator] (other kinds). */
class IterableAdapter : SequenceSource {

    val kind: Int
    val source: Any

    constructor(block: SuspendTwoArgFunction<*>) : this(block, 1)

    constructor(obj: Any, kind: Int) {
        this.kind = kind
        this.source = obj
    }

    override fun iterator(): Iterator<*> {
        when (kind) {
            0 -> return (source as Iterable<*>).iterator()
            1 -> return DensityUtils.sequenceIterator(source as SuspendTwoArgFunction<*>)
            else -> return source as Iterator<*>
        }
    }
}
