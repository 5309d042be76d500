/*
 * Stand-in for the native livekit core (Rust, not served), loaded through JNA as "livekit_uniffi"
 * by io.livekit.uniffi.UniffiLib and uniffi.livekit_net.UniffiLib. It keeps objects behind even
 * handles (clone counts a reference, free drops one), allocates and frees buffers, runs futures
 * through poll, complete and free, fills call statuses and stores the callback tables it is given.
 * For the core's own work it does the plainest thing with its input: a track holds the identity
 * and info it was made with, a registry lists the identities and capabilities given to it, a
 * manager keeps its delegate and records the last call it got, and the HTTP client performs the
 * request over plain HTTP. The livekit_stub_* functions are how a test makes objects and calls the
 * callback tables, as the core would.
 */
#include <errno.h>
#include <netdb.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

typedef struct { uint64_t capacity; uint64_t len; uint8_t *data; } RustBuffer;
typedef struct { int8_t code; RustBuffer error_buf; } RustCallStatus;
typedef void (*ContinuationCallback)(uint64_t data, int8_t poll);

/* Buffers and the wire format: big-endian, strings and bytes with an i32 length first. */

static RustBuffer buffer_new(const void *bytes, size_t len) {
  RustBuffer buffer = {len, len, malloc(len ? len : 1)};
  if (len) memcpy(buffer.data, bytes, len);
  return buffer;
}

RustBuffer ffi_livekit_uniffi_rustbuffer_alloc(uint64_t size, RustCallStatus *status) {
  RustBuffer buffer = {size, 0, malloc(size ? size : 1)};
  return buffer;
}

void ffi_livekit_uniffi_rustbuffer_free(RustBuffer buffer, RustCallStatus *status) { free(buffer.data); }

RustBuffer ffi_livekit_net_rustbuffer_alloc(uint64_t size, RustCallStatus *status) {
  return ffi_livekit_uniffi_rustbuffer_alloc(size, status);
}

void ffi_livekit_net_rustbuffer_free(RustBuffer buffer, RustCallStatus *status) { free(buffer.data); }

typedef struct { uint8_t *data; size_t len, capacity; } Writer;

static void put(Writer *w, const void *bytes, size_t len) {
  if (w->len + len > w->capacity) {
    w->capacity = (w->len + len) * 2 + 16;
    w->data = realloc(w->data, w->capacity);
  }
  memcpy(w->data + w->len, bytes, len);
  w->len += len;
}

static void put_i32(Writer *w, int32_t value) {
  uint8_t bytes[4] = {(uint8_t)(value >> 24), (uint8_t)(value >> 16), (uint8_t)(value >> 8), (uint8_t)value};
  put(w, bytes, 4);
}

static void put_string(Writer *w, const char *text, size_t len) {
  put_i32(w, (int32_t)len);
  put(w, text, len);
}

static RustBuffer writer_buffer(Writer *w) {
  RustBuffer buffer = {w->capacity, w->len, w->data ? w->data : malloc(1)};
  return buffer;
}

static int32_t get_i32(const uint8_t *data) {
  return (int32_t)((uint32_t)data[0] << 24 | (uint32_t)data[1] << 16 | (uint32_t)data[2] << 8 | data[3]);
}

static void fail(RustCallStatus *status, int8_t code, const char *message) {
  status->code = code;
  status->error_buf = buffer_new(message, strlen(message));
}

/* An error of the call's type (status 1): the variant and one string, as the converters read it. */
static void fail_with(RustCallStatus *status, int32_t variant, const char *text) {
  Writer w = {0};
  put_i32(&w, variant);
  put_string(&w, text, strlen(text));
  status->code = 1;
  status->error_buf = writer_buffer(&w);
}

/* Objects behind handles. */

enum { TRACK = 1, MANAGER, MANAGER_DELEGATE, REGISTRY, TEXT_READER, LOCAL_DELEGATE, OUTGOING_DELEGATE, HTTP_CLIENT };

typedef struct {
  int kind, refs, frees;
  RustBuffer first, second;
  int32_t protocol;
  uint64_t delegate;
  char last_call[256];
} Object;

#define MAX_OBJECTS 4096
static Object objects[MAX_OBJECTS];
static int object_count;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static uint64_t object_new(int kind, RustBuffer first, RustBuffer second) {
  pthread_mutex_lock(&lock);
  int index = object_count < MAX_OBJECTS ? object_count++ : MAX_OBJECTS - 1;
  objects[index] = (Object){kind, 1, 0, first, second, 0, 0, ""};
  pthread_mutex_unlock(&lock);
  return (uint64_t)(index + 1) * 2;
}

static Object *object_get(uint64_t handle, int kind, RustCallStatus *status) {
  uint64_t index = handle / 2 - 1;
  if (handle == 0 || handle % 2 || index >= (uint64_t)object_count || objects[index].kind != kind || objects[index].refs <= 0) {
    fail(status, 2, "invalid or freed handle");
    return NULL;
  }
  return &objects[index];
}

static void object_release(Object *object) {
  uint64_t delegate = 0;
  pthread_mutex_lock(&lock);
  if (--object->refs == 0) {
    object->frees++;
    free(object->first.data);
    free(object->second.data);
    object->first = object->second = (RustBuffer){0};
    delegate = object->delegate;
  }
  pthread_mutex_unlock(&lock);
  /* An object freed for good drops the native delegate handle it kept. */
  RustCallStatus status = {0};
  Object *held = delegate && delegate % 2 == 0 ? object_get(delegate, MANAGER_DELEGATE, &status) : NULL;
  if (held) object_release(held);
  free(status.error_buf.data);
}

#define HANDLES(prefix, name, KIND)                                                     \
  uint64_t prefix##_fn_clone_##name(uint64_t handle, RustCallStatus *status) {          \
    Object *object = object_get(handle, KIND, status);                                  \
    if (!object) return 0;                                                              \
    pthread_mutex_lock(&lock);                                                          \
    object->refs++;                                                                     \
    pthread_mutex_unlock(&lock);                                                        \
    return handle;                                                                      \
  }                                                                                     \
  void prefix##_fn_free_##name(uint64_t handle, RustCallStatus *status) {               \
    Object *object = object_get(handle, KIND, status);                                  \
    if (object) object_release(object);                                                 \
  }

HANDLES(uniffi_livekit_uniffi, remotedatatrack, TRACK)
HANDLES(uniffi_livekit_uniffi, remotedatatrackmanager, MANAGER)
HANDLES(uniffi_livekit_uniffi, remotedatatrackmanagerdelegate, MANAGER_DELEGATE)
HANDLES(uniffi_livekit_uniffi, remoteparticipantregistrydelegate, REGISTRY)
HANDLES(uniffi_livekit_uniffi, textstreamreader, TEXT_READER)
HANDLES(uniffi_livekit_uniffi, localdatatrackmanagerdelegate, LOCAL_DELEGATE)
HANDLES(uniffi_livekit_uniffi, outgoingdatastreammanagerdelegate, OUTGOING_DELEGATE)
HANDLES(uniffi_livekit_net, httpclient, HTTP_CLIENT)

/* Records a call with the size of its first argument, which the call takes over. */
static void record(Object *object, const char *name, RustBuffer argument) {
  snprintf(object->last_call, sizeof object->last_call, "%s:%llu", name, (unsigned long long)argument.len);
  free(argument.data);
}

/* A call takes over the handle clone it is given. */
#define METHOD(name, KIND, body)                                                        \
  void uniffi_livekit_uniffi_fn_method_##name(uint64_t handle, RustBuffer argument, RustCallStatus *status) { \
    Object *object = object_get(handle, KIND, status);                                  \
    if (!object) { free(argument.data); return; }                                       \
    body;                                                                               \
    object_release(object);                                                             \
  }

/* Bytes arrive as an i32 length and the bytes: an empty message is refused as the core would. */
#define REFUSE_EMPTY                                                                    \
  if (argument.len < 4 || get_i32(argument.data) == 0) fail_with(status, 1, "empty message");

METHOD(remotedatatrackmanager_handle_subscriber_handles, MANAGER, REFUSE_EMPTY record(object, "handle_subscriber_handles", argument))
METHOD(remotedatatrackmanager_handle_sfu_join_response, MANAGER, REFUSE_EMPTY record(object, "handle_sfu_join_response", argument))
METHOD(remotedatatrackmanager_handle_packet_received, MANAGER, record(object, "handle_packet_received", argument))
METHOD(remotedatatrackmanagerdelegate_on_signal_request, MANAGER_DELEGATE, record(object, "on_signal_request", argument))
METHOD(remotedatatrackmanagerdelegate_on_track_unpublished, MANAGER_DELEGATE, record(object, "on_track_unpublished", argument))
METHOD(localdatatrackmanagerdelegate_on_signal_request, LOCAL_DELEGATE, record(object, "on_signal_request", argument))
METHOD(localdatatrackmanagerdelegate_on_packets_available, LOCAL_DELEGATE, record(object, "on_packets_available", argument))

void uniffi_livekit_uniffi_fn_method_remotedatatrackmanager_handle_sfu_participant_update(uint64_t handle, RustBuffer argument, RustBuffer identity, RustCallStatus *status) {
  free(identity.data);
  Object *object = object_get(handle, MANAGER, status);
  if (!object) { free(argument.data); return; }
  REFUSE_EMPTY record(object, "handle_sfu_participant_update", argument);
  object_release(object);
}

void uniffi_livekit_uniffi_fn_method_remotedatatrackmanager_resend_subscription_updates(uint64_t handle, RustCallStatus *status) {
  Object *object = object_get(handle, MANAGER, status);
  if (!object) return;
  record(object, "resend_subscription_updates", (RustBuffer){0});
  object_release(object);
}

uint64_t uniffi_livekit_uniffi_fn_constructor_remotedatatrackmanager_new(uint64_t delegate, RustBuffer options, RustCallStatus *status) {
  free(options.data);
  uint64_t handle = object_new(MANAGER, (RustBuffer){0}, (RustBuffer){0});
  objects[handle / 2 - 1].delegate = delegate;
  return handle;
}

void uniffi_livekit_uniffi_fn_method_remotedatatrackmanagerdelegate_on_track_published(uint64_t handle, uint64_t track, RustCallStatus *status) {
  Object *object = object_get(handle, MANAGER_DELEGATE, status);
  Object *published = object ? object_get(track, TRACK, status) : NULL;
  if (published) {
    snprintf(object->last_call, sizeof object->last_call, "on_track_published:%llu", (unsigned long long)track);
    object_release(published);
  }
  if (object) object_release(object);
}

/* A copy of what the track was made with: its identity (first) or its info (second). */
static RustBuffer track_field(uint64_t handle, int info, RustCallStatus *status) {
  Object *object = object_get(handle, TRACK, status);
  if (!object) return (RustBuffer){0};
  RustBuffer field = info ? object->second : object->first;
  RustBuffer copy = buffer_new(field.data, field.len);
  object_release(object);
  return copy;
}

RustBuffer uniffi_livekit_uniffi_fn_method_remotedatatrack_info(uint64_t handle, RustCallStatus *status) {
  return track_field(handle, 1, status);
}

RustBuffer uniffi_livekit_uniffi_fn_method_remotedatatrack_publisher_identity(uint64_t handle, RustCallStatus *status) {
  return track_field(handle, 0, status);
}

/*
 * A registry holds its identities as a list of strings (first) and, in the same order, each one's
 * capabilities as an i32 count and the i32 values (second); each is known with its protocol.
 * Returns the identity's place from 1, or 0 when it is unknown.
 */
static int registry_knows(Object *registry, RustBuffer identity) {
  const uint8_t *data = registry->first.data;
  int32_t count = get_i32(data);
  size_t at = 4;
  for (int32_t i = 0; i < count; i++) {
    int32_t len = get_i32(data + at);
    if ((uint64_t)len == identity.len && memcmp(data + at + 4, identity.data, len) == 0) return i + 1;
    at += 4 + len;
  }
  return 0;
}

RustBuffer uniffi_livekit_uniffi_fn_method_remoteparticipantregistrydelegate_remote_identities(uint64_t handle, RustCallStatus *status) {
  Object *object = object_get(handle, REGISTRY, status);
  if (!object) return (RustBuffer){0};
  RustBuffer identities = buffer_new(object->first.data, object->first.len);
  object_release(object);
  return identities;
}

RustBuffer uniffi_livekit_uniffi_fn_method_remoteparticipantregistrydelegate_remote_capabilities(uint64_t handle, RustBuffer identity, RustCallStatus *status) {
  Object *object = object_get(handle, REGISTRY, status);
  int place = object ? registry_knows(object, identity) : 0;
  RustBuffer capabilities = {0};
  if (place) {
    const uint8_t *data = object->second.data;
    size_t at = 0;
    for (int i = 1; i < place; i++) at += 4 + 4 * (size_t)get_i32(data + at);
    capabilities = buffer_new(data + at, 4 + 4 * (size_t)get_i32(data + at));
  } else if (object) {
    fail(status, 2, "unknown participant");
  }
  free(identity.data);
  if (object) object_release(object);
  return capabilities;
}

int32_t uniffi_livekit_uniffi_fn_method_remoteparticipantregistrydelegate_remote_client_protocol(uint64_t handle, RustBuffer identity, RustCallStatus *status) {
  Object *object = object_get(handle, REGISTRY, status);
  int32_t protocol = 0;
  if (object && registry_knows(object, identity)) protocol = object->protocol;
  else if (object) fail(status, 2, "unknown participant");
  free(identity.data);
  if (object) object_release(object);
  return protocol;
}

/* Futures: a future is ready once its work is done; poll calls back then, at once or later. */

typedef struct {
  pthread_t thread;
  int started, done;
  ContinuationCallback callback;
  uint64_t callback_data;
  RustBuffer result;
  RustCallStatus status;
  uint64_t client;
  RustBuffer method, url, headers, body;
} Future;

static void future_done(Future *future) {
  pthread_mutex_lock(&lock);
  future->done = 1;
  ContinuationCallback callback = future->callback;
  future->callback = NULL;
  pthread_mutex_unlock(&lock);
  if (callback) callback(future->callback_data, 0);
}

static void future_poll(uint64_t handle, ContinuationCallback callback, uint64_t data) {
  Future *future = (Future *)(uintptr_t)handle;
  pthread_mutex_lock(&lock);
  int done = future->done;
  if (!done) {
    future->callback = callback;
    future->callback_data = data;
  }
  pthread_mutex_unlock(&lock);
  if (done) callback(data, 0);
}

static void future_free(uint64_t handle) {
  Future *future = (Future *)(uintptr_t)handle;
  if (future->started) pthread_join(future->thread, NULL);
  free(future->result.data);
  free(future->status.error_buf.data);
  free(future);
}

/* Taking a future's result hands its buffers to the caller. */
static RustBuffer future_complete(uint64_t handle, RustCallStatus *status) {
  Future *future = (Future *)(uintptr_t)handle;
  *status = future->status;
  future->status.error_buf = (RustBuffer){0};
  RustBuffer result = future->result;
  future->result = (RustBuffer){0};
  return result;
}

uint64_t uniffi_livekit_uniffi_fn_method_outgoingdatastreammanagerdelegate_on_packets_available(uint64_t handle, RustBuffer packets) {
  Future *future = calloc(1, sizeof(Future));
  Object *object = object_get(handle, OUTGOING_DELEGATE, &future->status);
  if (object) {
    /* Packets arrive as an i32 count and the packets: none to send is refused. */
    if (packets.len < 4 || get_i32(packets.data) == 0) fail_with(&future->status, 1, "no packets");
    record(object, "on_packets_available", packets);
    object_release(object);
  } else {
    free(packets.data);
  }
  future->done = 1;
  return (uint64_t)(uintptr_t)future;
}

void ffi_livekit_uniffi_rust_future_poll_void(uint64_t future, ContinuationCallback callback, uint64_t data) { future_poll(future, callback, data); }
void ffi_livekit_uniffi_rust_future_complete_void(uint64_t future, RustCallStatus *status) { future_complete(future, status); }
void ffi_livekit_uniffi_rust_future_free_void(uint64_t future) { future_free(future); }

void ffi_livekit_net_rust_future_poll_rust_buffer(uint64_t future, ContinuationCallback callback, uint64_t data) { future_poll(future, callback, data); }
RustBuffer ffi_livekit_net_rust_future_complete_rust_buffer(uint64_t future, RustCallStatus *status) { return future_complete(future, status); }
void ffi_livekit_net_rust_future_free_rust_buffer(uint64_t future) { future_free(future); }

/* HTTP over a plain socket: HttpResult or HttpException (2 Reason, 5 Failure). */

static const char *METHODS[] = {"GET", "POST", "PUT", "DELETE", "PATCH", "HEAD"};

static void *http_request(void *argument) {
  Future *future = argument;
  char url[2048] = "", host[256] = "", port[8] = "80", path[2048] = "/";
  snprintf(url, sizeof url, "%.*s", (int)future->url.len, (char *)future->url.data);
  int32_t method = future->method.len >= 4 ? get_i32(future->method.data) : 0;
  int fd = -1;
  if (strncmp(url, "http://", 7) != 0 || method < 1 || method > 6) {
    fail_with(&future->status, 2, "unsupported request");
    goto done;
  }
  const char *authority = url + 7, *slash = strchr(authority, '/');
  size_t authority_len = slash ? (size_t)(slash - authority) : strlen(authority);
  if (slash) snprintf(path, sizeof path, "%s", slash);
  snprintf(host, sizeof host, "%.*s", (int)authority_len, authority);
  char *colon = strchr(host, ':');
  if (colon) {
    snprintf(port, sizeof port, "%s", colon + 1);
    *colon = 0;
  }
  struct addrinfo hints = {0}, *address;
  hints.ai_socktype = SOCK_STREAM;
  if (getaddrinfo(host, port, &hints, &address) != 0) {
    fail_with(&future->status, 5, "unknown host");
    goto done;
  }
  fd = socket(address->ai_family, address->ai_socktype, address->ai_protocol);
  if (fd < 0 || connect(fd, address->ai_addr, address->ai_addrlen) != 0) {
    fail_with(&future->status, 5, strerror(errno));
    freeaddrinfo(address);
    goto done;
  }
  freeaddrinfo(address);
  Writer request = {0};
  char line[4096];
  int n = snprintf(line, sizeof line, "%s %s HTTP/1.0\r\nHost: %s\r\n", METHODS[method - 1], path, host);
  put(&request, line, n);
  const uint8_t *headers = future->headers.data;
  int32_t count = future->headers.len >= 4 ? get_i32(headers) : 0;
  for (size_t at = 4; count-- > 0;) {
    int32_t len = get_i32(headers + at);
    put(&request, headers + at + 4, len);
    put(&request, "\r\n", 2);
    at += 4 + len;
  }
  /* The body is optional: 0, or 1 with an i32 length and the bytes. */
  int has_body = future->body.len > 0 && future->body.data[0] == 1;
  int32_t body_len = has_body ? get_i32(future->body.data + 1) : 0;
  if (has_body) put(&request, line, snprintf(line, sizeof line, "Content-Length: %d\r\n", body_len));
  put(&request, "\r\n", 2);
  if (has_body) put(&request, future->body.data + 5, body_len);
  for (size_t sent = 0; sent < request.len;) {
    ssize_t written = send(fd, request.data + sent, request.len - sent, 0);
    if (written <= 0) break;
    sent += written;
  }
  free(request.data);
  Writer response = {0};
  char chunk[8192];
  ssize_t got;
  while ((got = recv(fd, chunk, sizeof chunk, 0)) > 0) put(&response, chunk, got);
  put(&response, "", 1);
  char *text = (char *)response.data, *end = strstr(text, "\r\n\r\n");
  int status = 0;
  if (!end || sscanf(text, "HTTP/%*s %d", &status) != 1) {
    fail_with(&future->status, 5, "malformed response");
    free(response.data);
    goto done;
  }
  Writer result = {0};
  uint8_t status_bytes[2] = {(uint8_t)(status >> 8), (uint8_t)status};
  put(&result, status_bytes, 2);
  Writer names = {0};
  int32_t header_count = 0;
  for (char *at = strstr(text, "\r\n") + 2; at < end; header_count++) {
    char *next = strstr(at, "\r\n");
    put_string(&names, at, next - at);
    at = next + 2;
  }
  put_i32(&result, header_count);
  put(&result, names.data ? names.data : (uint8_t *)"", names.len);
  free(names.data);
  size_t body_start = end + 4 - text;
  put_i32(&result, (int32_t)(response.len - 1 - body_start));
  put(&result, response.data + body_start, response.len - 1 - body_start);
  future->result = writer_buffer(&result);
  free(response.data);
done:
  if (fd >= 0) close(fd);
  free(future->method.data);
  free(future->url.data);
  free(future->headers.data);
  free(future->body.data);
  future_done(future);
  return NULL;
}

uint64_t uniffi_livekit_net_fn_method_httpclient_request(uint64_t handle, RustBuffer method, RustBuffer url, RustBuffer headers, RustBuffer body) {
  Future *future = calloc(1, sizeof(Future));
  future->method = method;
  future->url = url;
  future->headers = headers;
  future->body = body;
  Object *client = object_get(handle, HTTP_CLIENT, &future->status);
  if (!client) {
    free(method.data);
    free(url.data);
    free(headers.data);
    free(body.data);
    future->done = 1;
    return (uint64_t)(uintptr_t)future;
  }
  object_release(client);
  future->started = 1;
  pthread_create(&future->thread, NULL, http_request, future);
  return (uint64_t)(uintptr_t)future;
}

/* Callback tables registered by the bindings. */

typedef struct {
  void (*free)(uint64_t);
  uint64_t (*clone)(uint64_t);
  void (*byte_stream_opened)(uint64_t, uint64_t, RustBuffer, void *, RustCallStatus *);
  void (*text_stream_opened)(uint64_t, uint64_t, RustBuffer, void *, RustCallStatus *);
  void (*stream_closed)(uint64_t, RustBuffer, RustBuffer, void *, RustCallStatus *);
} IncomingVTable;

typedef struct {
  void (*free)(uint64_t);
  uint64_t (*clone)(uint64_t);
  void (*signal_request)(uint64_t, RustBuffer, void *, RustCallStatus *);
  void (*packets_available)(uint64_t, RustBuffer, void *, RustCallStatus *);
} LocalVTable;

typedef struct { RustCallStatus call_status; } ResultVoid;
typedef struct { RustBuffer return_value; RustCallStatus call_status; } ResultRustBuffer;
typedef void (*CompleteVoid)(uint64_t, ResultVoid);
typedef void (*CompleteRustBuffer)(uint64_t, ResultRustBuffer);
typedef struct { uint64_t handle; void (*free)(uint64_t); } DroppedCallback;

typedef struct {
  void (*free)(uint64_t);
  uint64_t (*clone)(uint64_t);
  void (*send)(uint64_t, RustBuffer, CompleteVoid, uint64_t, DroppedCallback *);
  void (*recv)(uint64_t, CompleteRustBuffer, uint64_t, DroppedCallback *);
  void (*close_connection)(uint64_t, CompleteVoid, uint64_t, DroppedCallback *);
} WsVTable;

static IncomingVTable incoming;
static LocalVTable local;
static WsVTable ws;

void uniffi_livekit_uniffi_fn_init_callback_vtable_incomingdatastreammanagerdelegate(IncomingVTable vtable) { incoming = vtable; }
void uniffi_livekit_uniffi_fn_init_callback_vtable_localdatatrackmanagerdelegate(LocalVTable vtable) { local = vtable; }
void uniffi_livekit_net_fn_init_callback_vtable_wsconnection(WsVTable vtable) { ws = vtable; }

/* What a test calls, as the core would. */

uint64_t livekit_stub_remote_data_track(RustBuffer identity, RustBuffer info) { return object_new(TRACK, identity, info); }

uint64_t livekit_stub_registry(RustBuffer identities, RustBuffer capabilities, int32_t protocol) {
  uint64_t handle = object_new(REGISTRY, identities, capabilities);
  objects[handle / 2 - 1].protocol = protocol;
  return handle;
}

/* A delegate handle, text stream reader or HTTP client of the given kind (3, 5, 6, 7 or 8). */
uint64_t livekit_stub_object(int kind) { return object_new(kind, (RustBuffer){0}, (RustBuffer){0}); }

/* How often the object behind the handle was freed, and the last call it got. */
int livekit_stub_frees(uint64_t handle) { return objects[handle / 2 - 1].frees; }
const char *livekit_stub_last_call(uint64_t handle) { return objects[handle / 2 - 1].last_call; }

/* Calls the incoming data stream table: 0 byte stream opened, 1 text stream opened, 2 closed. */
void livekit_stub_incoming(int method, uint64_t handle, uint64_t stream_id, RustBuffer first, RustBuffer second, RustCallStatus *status) {
  uint8_t out[8];
  if (method == 0) incoming.byte_stream_opened(handle, stream_id, first, out, status);
  else if (method == 1) incoming.text_stream_opened(handle, stream_id, first, out, status);
  else incoming.stream_closed(handle, first, second, out, status);
}

/* Calls the local data track manager table: 0 signal request, 1 packets available. */
void livekit_stub_local(int method, uint64_t handle, RustBuffer argument, RustCallStatus *status) {
  uint8_t out[8];
  if (method == 0) local.signal_request(handle, argument, out, status);
  else local.packets_available(handle, argument, out, status);
}

/* Clones (returns the new handle) or, with clone 0, frees a handle through a table: 0 incoming, 1 local, 2 ws. */
uint64_t livekit_stub_handle(int table, int clone, uint64_t handle) {
  void (*free_handle)(uint64_t) = table == 0 ? incoming.free : table == 1 ? local.free : ws.free;
  uint64_t (*clone_handle)(uint64_t) = table == 0 ? incoming.clone : table == 1 ? local.clone : ws.clone;
  if (clone) return clone_handle(handle);
  free_handle(handle);
  return 0;
}

static pthread_cond_t completed = PTHREAD_COND_INITIALIZER;
static int completions;
static RustCallStatus ws_status;
static RustBuffer ws_value;

static void ws_complete_void(uint64_t data, ResultVoid result) {
  pthread_mutex_lock(&lock);
  completions++;
  ws_status = result.call_status;
  pthread_cond_broadcast(&completed);
  pthread_mutex_unlock(&lock);
}

static void ws_complete_buffer(uint64_t data, ResultRustBuffer result) {
  pthread_mutex_lock(&lock);
  completions++;
  ws_status = result.call_status;
  ws_value = result.return_value;
  pthread_cond_broadcast(&completed);
  pthread_mutex_unlock(&lock);
}

/*
 * Calls the WsConnection table (0 send, 1 recv, 2 closeConnection) and waits up to 5 s for its
 * completion, then calls its dropped callback; status and value get what it completed with. Returns how many completions arrived
 * by 100 ms after the first (0 when none came).
 */
int livekit_stub_ws(int method, uint64_t handle, RustBuffer frame, RustCallStatus *status, RustBuffer *value) {
  DroppedCallback dropped = {0};
  pthread_mutex_lock(&lock);
  completions = 0;
  ws_status = (RustCallStatus){0};
  ws_value = (RustBuffer){0};
  pthread_mutex_unlock(&lock);
  if (method == 0) ws.send(handle, frame, ws_complete_void, 1, &dropped);
  else if (method == 1) ws.recv(handle, ws_complete_buffer, 1, &dropped);
  else ws.close_connection(handle, ws_complete_void, 1, &dropped);
  struct timespec until;
  clock_gettime(CLOCK_REALTIME, &until);
  until.tv_sec += 5;
  pthread_mutex_lock(&lock);
  while (completions == 0 && pthread_cond_timedwait(&completed, &lock, &until) == 0) {}
  pthread_mutex_unlock(&lock);
  usleep(100000);
  /* The core then drops the future, which calls the dropped callback the table filled in. */
  if (dropped.free) dropped.free(dropped.handle);
  pthread_mutex_lock(&lock);
  *status = ws_status;
  *value = ws_value;
  int count = completions;
  pthread_mutex_unlock(&lock);
  return count;
}
