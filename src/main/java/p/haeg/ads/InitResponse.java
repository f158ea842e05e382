package p.haeg.ads;

import androidx.annotation.NonNull;

/**
 * Gson target of the backend's answer to a POST; no field of it is read.
 */
public class InitResponse {

    /**
     * Names only the type in logs, since the response holds no fields.
     */
    @NonNull
    @Override
    public String toString() {
        return "InitResponse";
    }
}
