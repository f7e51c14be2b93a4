package welderex.hub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.ByteBufferUtil;

import java.nio.ByteBuffer;

/**
 * A {@link ResourceTranscoder} that converts a {@link GifDrawable} into bytes by copying its backing buffer.
 *
 * Resources obtained from this transcoder will always be {@link BytesResource}s.
 */
public class BufferBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {
    /**
     * Each call wraps the bytes from ByteBufferUtil.toBytes in a new BytesResource. This method
     * does not recycle toTranscode.
     */
    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<GifDrawable> toTranscode,
                                      @NonNull Options options) {
        GifDrawable source = toTranscode.get();
        ByteBuffer buffer = source.getBuffer();
        byte[] data = ByteBufferUtil.toBytes(buffer);
        return new BytesResource(data);
    }
}
