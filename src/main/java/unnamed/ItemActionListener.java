/*
 * Callback receiving a segment node together with an integer action code.
 */
package unnamed;

/**
 * ItemActionListener — 节点事件回调接口。
 */
public interface ItemActionListener {
    void onItemAction(SegmentNode node, int actionCode);
}
