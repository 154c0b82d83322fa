/*
 * Stand-in for the AWS SDK: access keys given as plain strings.
 */
package com.amazonaws.auth;

public class BasicAWSCredentials implements AWSCredentials {
    private final String m_accessKey;

    public BasicAWSCredentials(String accessKey, String secretKey) {
        m_accessKey = accessKey;
    }

    public String getAWSAccessKeyId() {
        return m_accessKey;
    }
}
