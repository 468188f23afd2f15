package com.meldelia.levelup.beacon.util;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.annotation.LevelUpApi;
import com.meldelia.levelup.core.util.ExceptionUtil;

import java.nio.ByteBuffer;
import java.util.UUID;

import net.jcip.annotations.ThreadSafe;

/**
 * Helpers for {@link UUID}s.
 */
@ThreadSafe
@LevelUpApi(contract = LevelUpApi.Contract.INTERNAL)
public final class UuidUtil {
    /**
     * Get the 16 bytes of a UUID in the order an advertisement carries them.
     *
     * @param pUuid to convert.
     * @return the UUID's bytes, most significant first.
     */
    @NonNull
    public static byte[] getRawBytes(@NonNull final UUID pUuid) {
        // ByteBuffer writes big-endian by default, so the bytes follow the UUID's text. For
        // example, 046bcf24-... starts 0x04 0x6B 0xCF 0x24. Two longs give 2 * 8 = 16 bytes.
        return ByteBuffer.allocate(2 * Long.BYTES).putLong(pUuid.getMostSignificantBits())
                .putLong(pUuid.getLeastSignificantBits()).array();
    }

    /**
     * Constructor to prevent instantiation.
     */
    private UuidUtil() {
        // This throws even when the constructor is reached by reflection.
        throw ExceptionUtil.nonInstantiableClass(getClass());
    }
}
