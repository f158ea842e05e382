/*
 * Says how a payload string is encoded: BASE64 text is decoded to UTF-8, and NONE is returned
 * unchanged.
 */
package p.haeg.ads;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

public enum PayloadEncoding {
    BASE64,
    NONE;

    public static PayloadEncoding fromString(@NonNull String value) {
        try {
            // Matching ignores case, so "base64" gives BASE64, and an unknown name gives NONE
            // instead of throwing.
            return PayloadEncoding.valueOf(value.toUpperCase());
        } catch (IllegalArgumentException e) {
            return NONE;
        }
    }

    @NonNull
    public String decode(@NonNull String encoded) {
        if (this == BASE64) {
            // Malformed Base64 input makes Android's decoder throw IllegalArgumentException.
            byte[] decodedBytes = Base64.decode(encoded, Base64.DEFAULT);
            return new String(decodedBytes, StandardCharsets.UTF_8);
        }
        return encoded;
    }
}
