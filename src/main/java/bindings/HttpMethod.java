/*
 * The six request methods that HttpClientApi.request accepts.
 */
package bindings;

public enum HttpMethod {
    GET, POST, PUT, DELETE, PATCH, HEAD
}
