/*
 * Record holding one HandleRef; equality and hashCode follow that handle.
 */
package bindings;

public record SingleField(HandleRef handle) {}
