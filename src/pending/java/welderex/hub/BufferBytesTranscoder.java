package welderex.hub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * A {@link ResourceTranscoder} that converts a {@link BufferSource} into bytes by copying its backing buffer.
 *
 * Resources obtained from this transcoder will always be {@link BytesResource}s.
 */
public class BufferBytesTranscoder implements ResourceTranscoder<BufferSource, byte[]> {
    /**
     * Each call wraps the bytes from ByteBufferUtil.toBytes in a new BytesResource. This method
     * does not recycle toTranscode.
     */
    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<BufferSource> toTranscode,
                                      @NonNull Options options) {
        BufferSource source = toTranscode.get();
        ByteBuffer buffer = source.getBuffer();
        byte[] data = ByteBufferUtil.toBytes(buffer);
        return new BytesResource(data);
    }
}
