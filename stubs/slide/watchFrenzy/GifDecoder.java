/*
 * Stand-in for the GIF decoder that was copied into the app: hands the decoding on to the served
 * animated-gif-lib and gives each frame as an Android Bitmap.
 */
package slide.watchFrenzy;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.InputStream;

public class GifDecoder {
    private final com.madgag.gif.fmsware.GifDecoder m_decoder = new com.madgag.gif.fmsware.GifDecoder();

    public int read(InputStream is) {
        return m_decoder.read(is);
    }

    public int getFrameCount() {
        return m_decoder.getFrameCount();
    }

    public int getDelay(int n) {
        return m_decoder.getDelay(n);
    }

    public Bitmap getFrame(int n) {
        BufferedImage image = m_decoder.getFrame(n);
        if (image == null)
            return null;
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
