/*
 * Writes a list of strings as an i32 count and then each string, with its own length, through
 * StringConverter; read takes the same form back.
 */
package uniffi.livekit_net;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** A list of strings (headers as "Name: value"): an i32 count, then each string. */
public final class ListConverter implements FfiConverterRustBuffer {
    public static final ListConverter INSTANCE = new ListConverter();

    private ListConverter() {}

    @Override
    public long allocationSize(Object value) {
        // An empty list is the 4-byte count alone; ["a: b"] takes 4 + 4 + 4 = 12.
        long size = 4L;
        for (Object item : (List<?>) value) size += StringConverter.INSTANCE.allocationSize(item);
        return size;
    }

    @Override
    public void write(Object value, ByteBuffer buf) {
        buf.putInt(((List<?>) value).size());
        for (Object item : (List<?>) value) StringConverter.INSTANCE.write(item, buf);
    }

    @Override
    public List<String> read(ByteBuffer buf) {
        // The count sizes the list before any string is read.
        int count = buf.getInt();
        List<String> values = new ArrayList<>(count);
        for (int i = 0; i < count; i++) values.add(StringConverter.INSTANCE.read(buf));
        return values;
    }
}
