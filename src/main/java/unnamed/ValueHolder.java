/*
 * Abstract holder of a HeldValue, which subclasses expose through getValue.
 */
package unnamed;

/**
 * 值容器抽象基类
 */
public abstract class ValueHolder {
    public HeldValue value;

    public abstract HeldValue getValue();
}
