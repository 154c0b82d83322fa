/*
 * Uploads a local file to S3 and reports the result through SlideUtil.PostNotificationSafe.
 * AWS_Init must run first to build the shared static client from the key pair. AWS_Upload then
 * reuses that client for every upload.
 */
package slide.watchFrenzy;

import android.util.Log;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;

public class AWSManager {
    private static AmazonS3Client m_s3Client;

    public static void AWS_Init(String aid, String sid) {
        AWSCredentials credentials = new BasicAWSCredentials(aid, sid);
        m_s3Client = new AmazonS3Client(credentials);
    }

    /**
     * data is "localPath`objectKey", so "/sdcard/a.png`w/a.png" uploads that file under key
     * w/a.png. Any exception posts "F^" plus the original data instead of "S^". That includes a
     * missing backtick, a client AWS_Init never set, or a failed transfer.
     */
    public static void AWS_Upload(String data) {
        try {
            String[] items = data.split("`");
            File file = new File(items[0]);
            Log.d("dd", "cp1 upload " + items[0] + "," + items[1]);
            m_s3Client.putObject(new PutObjectRequest("watchfrenzy", items[1], file));
            SlideUtil.PostNotificationSafe("AWS_Upload", "S^" + data, false);
        } catch (Exception ex) {
            Log.d("dd", "cp1 ex AWS_Upload " + SlideUtil.Stack2String(ex));
            SlideUtil.PostNotificationSafe("AWS_Upload", "F^" + data, false);
        }
    }
}
