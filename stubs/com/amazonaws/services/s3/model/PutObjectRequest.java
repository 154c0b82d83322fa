/*
 * Stand-in for the AWS SDK: one file to store under a key in a bucket.
 */
package com.amazonaws.services.s3.model;

import java.io.File;

public class PutObjectRequest {
    final String m_bucket, m_key;
    final File m_file;

    public PutObjectRequest(String bucket, String key, File file) {
        m_bucket = bucket;
        m_key = key;
        m_file = file;
    }

    public String getBucketName() {
        return m_bucket;
    }

    public String getKey() {
        return m_key;
    }

    public File getFile() {
        return m_file;
    }
}
