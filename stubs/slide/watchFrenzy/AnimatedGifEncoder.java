/*
 * Stand-in for the GIF encoder that was copied into the app: hands the encoding on to the served
 * animated-gif-lib, one Android Bitmap a frame.
 */
package slide.watchFrenzy;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

public class AnimatedGifEncoder {
    private final com.madgag.gif.fmsware.AnimatedGifEncoder m_encoder = new com.madgag.gif.fmsware.AnimatedGifEncoder();

    public boolean start(OutputStream os) {
        return m_encoder.start(os);
    }

    public void setRepeat(int iter) {
        m_encoder.setRepeat(iter);
    }

    public void setDelay(int ms) {
        m_encoder.setDelay(ms);
    }

    public boolean addFrame(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        return m_encoder.addFrame(image);
    }

    public boolean finish() {
        return m_encoder.finish();
    }
}
