/*
 * Stand-in for the median-cut colour quantizer that was copied into the app: splits the picture's
 * colours into at most maxColors boxes, each time cutting the box with the widest channel at its
 * pixel median, and gives each box's average colour and pixel count, most pixels first.
 */
package slide.watchFrenzy;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MedianCutQuantizer {
    public static class ColorNode {
        private final int m_rgb;
        private final int m_count;

        ColorNode(int rgb, int count) {
            m_rgb = rgb;
            m_count = count;
        }

        public int getRgb() {
            return m_rgb;
        }

        public int getCount() {
            return m_count;
        }

        public float[] getHsv() {
            float[] hsv = new float[3];
            Color.RGBToHSV(Color.red(m_rgb), Color.green(m_rgb), Color.blue(m_rgb), hsv);
            return hsv;
        }
    }

    private final ColorNode[] m_colors;

    public MedianCutQuantizer(int[] pixels, int maxColors) {
        Map<Integer, int[]> histogram = new HashMap<Integer, int[]>();
        for (int p : pixels) {
            int[] count = histogram.get(p & 0xFFFFFF);
            if (count == null)
                histogram.put(p & 0xFFFFFF, new int[] { 1 });
            else
                count[0]++;
        }
        List<int[][]> boxes = new ArrayList<int[][]>();
        int[][] all = new int[histogram.size()][];
        int i = 0;
        for (Map.Entry<Integer, int[]> e : histogram.entrySet())
            all[i++] = new int[] { e.getKey(), e.getValue()[0] };
        boxes.add(all);
        while (boxes.size() < maxColors) {
            int best = -1, bestRange = 0, bestShift = 0;
            for (int b = 0; b < boxes.size(); b++) {
                for (int shift = 0; shift <= 16; shift += 8) {
                    int min = 255, max = 0;
                    for (int[] c : boxes.get(b)) {
                        int v = (c[0] >> shift) & 0xFF;
                        min = Math.min(min, v);
                        max = Math.max(max, v);
                    }
                    if (max - min > bestRange) {
                        best = b;
                        bestRange = max - min;
                        bestShift = shift;
                    }
                }
            }
            if (best < 0)
                break;
            final int shift = bestShift;
            int[][] box = boxes.remove(best);
            Arrays.sort(box, new Comparator<int[]>() {
                public int compare(int[] a, int[] b) {
                    return ((a[0] >> shift) & 0xFF) - ((b[0] >> shift) & 0xFF);
                }
            });
            long total = 0;
            for (int[] c : box)
                total += c[1];
            int cut = 0;
            for (long seen = 0; cut < box.length - 1 && (seen += box[cut][1]) < total / 2; cut++) ;
            cut = Math.max(1, Math.min(cut + 1, box.length - 1));
            boxes.add(Arrays.copyOfRange(box, 0, cut));
            boxes.add(Arrays.copyOfRange(box, cut, box.length));
        }
        m_colors = new ColorNode[boxes.size()];
        for (int b = 0; b < boxes.size(); b++) {
            long r = 0, g = 0, bl = 0, n = 0;
            for (int[] c : boxes.get(b)) {
                r += ((c[0] >> 16) & 0xFF) * (long) c[1];
                g += ((c[0] >> 8) & 0xFF) * (long) c[1];
                bl += (c[0] & 0xFF) * (long) c[1];
                n += c[1];
            }
            m_colors[b] = new ColorNode(Color.rgb((int) (r / n), (int) (g / n), (int) (bl / n)), (int) n);
        }
        Arrays.sort(m_colors, new Comparator<ColorNode>() {
            public int compare(ColorNode a, ColorNode b) {
                return b.getCount() - a.getCount();
            }
        });
    }

    public ColorNode[] getQuantizedColors() {
        return m_colors;
    }
}
