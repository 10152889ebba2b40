/*
 * Builds random ids from java.util.UUID, which carries 122 random bits per id.
 */
package com.selmelia.andframe.bigapple.utils.uuid;

import java.util.UUID;

public class UUIDUtils {

    /**
     * @return a new random id: 32 lowercase hex digits, no dashes
     */
    public static String createId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
