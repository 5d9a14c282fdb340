/*
 * Read-only shape of a nested credential JSON: a credential object holds a load map from string
 * keys to UserInfo entries, and each entry has userId, xm and sfzh. Every field is private and has
 * only a getter, so nothing in this class sets them.
 */
package com.dalvalia.servicebus.type;

import java.util.Map;

/**
 * 用户凭证（UA返回的userCredential JSON）
 */
public class UserCredential {
    private Credential credential;

    public Credential getCredential() {
        return credential;
    }

    public static class Credential {
        private Map<String, UserInfo> load;

        public Map<String, UserInfo> getLoad() {
            return load;
        }
    }

    public static class UserInfo {
        private String userId;
        private String xm;
        private String sfzh;

        public String getUserId() {
            return userId;
        }

        public String getXm() {
            return xm;
        }

        public String getSfzh() {
            return sfzh;
        }
    }
}
