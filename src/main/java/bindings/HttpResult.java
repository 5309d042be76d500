/*
 * Java's short is signed, so a status above 32767 reads negative, e.g. 40000 as -25536.
 */
package bindings;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** A response: the status (an unsigned short), headers as "Name: value" and the body. */
public record HttpResult(short status, List<String> headers, byte[] body) {
    /**
     * The marker is ignored.
     */
    public HttpResult(short status, List<String> headers, byte[] body, DefaultConstructorMarker marker) {
        this(status, headers, body);
    }
}
