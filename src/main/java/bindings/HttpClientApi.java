/*
 * Java form of a Kotlin suspend function: returns the result, or COROUTINE_SUSPENDED and resumes
 * later.
 */
package bindings;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface HttpClientApi {
    /** Suspends until the request ends: an HttpResult, or an HttpException. Headers are "Name: value". */
    Object request(HttpMethod method, String url, List headers, byte[] body, Continuation continuation);
}
