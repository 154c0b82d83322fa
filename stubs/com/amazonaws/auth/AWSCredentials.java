/*
 * Stand-in for the AWS SDK (the S3 server can't be had here): a pair of access keys.
 */
package com.amazonaws.auth;

public interface AWSCredentials {
    String getAWSAccessKeyId();
}
