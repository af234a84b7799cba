/*
 * Checks that Password.generate makes passwords FCWBase.checkPasswd accepts, that the same random
 * bytes give the same password and other bytes a different one, that the length argument is kept,
 * and that deviceID is non-empty and stable.
 */
package com.dalrinex.fcw.jcrypto;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PasswordTest {
    @Test
    void passwordsAndDeviceIdAreValidAndStable() throws Exception {
        byte[] random = "0123456789".getBytes();
        String password = Password.generate(random);
        // No assertion is needed: the test fails if checkPasswd throws.
        new FCWBase().checkPasswd(password);
        // The clone shows the result depends on the array's contents, not on the array object.
        assertEquals(password, Password.generate(random.clone()));
        assertNotEquals(password, Password.generate("0123456780".getBytes()));
        String longer = Password.generate(40, random);
        assertEquals(40, longer.length());
        new FCWBase().checkPasswd(longer);
        assertEquals(longer, Password.generate(40, random));
        assertFalse(Password.deviceID().isEmpty());
        assertEquals(Password.deviceID(), Password.deviceID());
    }
}
