/*
 * Stand-in for the AWS SDK's S3 client. The S3 server can't be had here: each object is stored as
 * a file under the folder named by the system property "s3.standin.dir" (default: the temp
 * folder), as <dir>/<bucket>/<key>. A missing file or key fails as the server would.
 */
package com.amazonaws.services.s3;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class AmazonS3Client {
    private final AWSCredentials m_credentials;

    public AmazonS3Client(AWSCredentials credentials) {
        m_credentials = credentials;
    }

    public void putObject(PutObjectRequest request) throws IOException {
        if (m_credentials.getAWSAccessKeyId() == null || request.getKey() == null || request.getKey().length() == 0)
            throw new IllegalArgumentException("no access key or object key");
        File dest = new File(new File(System.getProperty("s3.standin.dir", System.getProperty("java.io.tmpdir")), request.getBucketName()), request.getKey());
        dest.getParentFile().mkdirs();
        Files.copy(request.getFile().toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
