/*
 * Regex checks on a phone number or e-mail address; null input gives false.
 */
package com.vellator.quchuan.tools;

public class ToolIsMobileNO {
    public static boolean isMobileNO(String mobiles) {
        // matches() needs the whole string: eleven digits, a 1 then 3 to 9.
        return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
    }

    public static boolean isEmail(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }
}
