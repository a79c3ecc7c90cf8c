// Stand-in for UMVerify one-key login (not served here): only the members this app calls.
package com.umeng.umverify.view;

/** Auth page configuration; this stand-in keeps the two privacy links. */
public class UMAuthUIConfig {
    private final String appPrivacyOneName;
    private final String appPrivacyOneUrl;
    private final String appPrivacyTwoName;
    private final String appPrivacyTwoUrl;

    private UMAuthUIConfig(Builder builder) {
        this.appPrivacyOneName = builder.appPrivacyOneName;
        this.appPrivacyOneUrl = builder.appPrivacyOneUrl;
        this.appPrivacyTwoName = builder.appPrivacyTwoName;
        this.appPrivacyTwoUrl = builder.appPrivacyTwoUrl;
    }

    public String getAppPrivacyOneName() {
        return appPrivacyOneName;
    }

    public String getAppPrivacyOneUrl() {
        return appPrivacyOneUrl;
    }

    public String getAppPrivacyTwoName() {
        return appPrivacyTwoName;
    }

    public String getAppPrivacyTwoUrl() {
        return appPrivacyTwoUrl;
    }

    public static class Builder {
        private String appPrivacyOneName;
        private String appPrivacyOneUrl;
        private String appPrivacyTwoName;
        private String appPrivacyTwoUrl;

        public Builder setAppPrivacyOne(String name, String url) {
            this.appPrivacyOneName = name;
            this.appPrivacyOneUrl = url;
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            this.appPrivacyTwoName = name;
            this.appPrivacyTwoUrl = url;
            return this;
        }

        public UMAuthUIConfig create() {
            return new UMAuthUIConfig(this);
        }
    }
}
