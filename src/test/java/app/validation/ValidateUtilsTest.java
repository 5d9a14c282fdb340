package app.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidateUtilsTest {

    @Test
    public void idNumberNeedsItsCheckCharacter() {
        assertTrue(ValidateUtils.isIdNumber("11010519491231002X"));
        assertFalse(ValidateUtils.isIdNumber("110105194912310021"));
        assertFalse(ValidateUtils.isIdNumber("11010519491231002"));
    }

    @Test
    public void permitNumbersAndMobiles() {
        assertTrue(ValidateUtils.isCertNumber("H12345678"));
        assertFalse(ValidateUtils.isCertNumber("X1234"));
        assertTrue(ValidateUtils.isPhoneNumber("13812345678"));
        assertFalse(ValidateUtils.isMobile("12812345678"));
    }
}
