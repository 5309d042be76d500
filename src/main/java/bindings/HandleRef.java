package bindings;

/** A value that crosses to native code as a handle. */
public interface HandleRef {}
