package app.validation;

import java.util.regex.Pattern;

/**
 * Input checks for identity numbers, mobile numbers and SMS codes.
 */
public class ValidateUtils {

    private static final Pattern ID_NUMBER = Pattern.compile("^\\d{17}[\\dX]$");
    /** HK/Macao permit (H/M + 8 or 10 digits), Taiwan permit (8 or 10 digits),
     *  foreigner's permanent residence card (3 letters + 12 digits, or 18 characters starting with 9). */
    private static final Pattern CERT_NUMBER =
            Pattern.compile("^([HM]\\d{8}(\\d{2})?|\\d{8}|\\d{10}|[A-Z]{3}\\d{12}|9\\d{16}[\\dX])$");
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern SMS_CODE = Pattern.compile("^\\d{6}$");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 18-character resident ID number (upper-case X) whose last character is the ISO 7064
     * MOD 11-2 check code of the first 17 digits.
     */
    public static boolean isIdNumber(String id) {
        if (id == null || !ID_NUMBER.matcher(id).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11] == id.charAt(17);
    }

    public static boolean isCertNumber(String certNo) {
        return certNo != null && CERT_NUMBER.matcher(certNo).matches();
    }

    public static boolean isPhoneNumber(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isMobile(String mobile) {
        return isPhoneNumber(mobile);
    }

    public static boolean isMobileNumber(String mobile) {
        return isPhoneNumber(mobile);
    }

    public static boolean isSmsCode(String code) {
        return code != null && SMS_CODE.matcher(code).matches();
    }
}
