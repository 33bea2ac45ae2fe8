package kd.bos.dataentity;

/** Stand-in for the host platform's callback taking one value. */
@FunctionalInterface
public interface Consumer<T> {
    void accept(T t);
}
