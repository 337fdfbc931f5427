// Stand-in for Umeng social's platform keys: it takes them and reaches no platform.
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String id, String key) {
    }

    public static void setQQZone(String id, String key) {
    }
}
