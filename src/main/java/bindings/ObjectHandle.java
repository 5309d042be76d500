package bindings;

/** An object that crosses to native code as a handle. */
public interface ObjectHandle {}
