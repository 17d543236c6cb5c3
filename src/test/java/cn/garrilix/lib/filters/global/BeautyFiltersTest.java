/*
 * Runs the beauty filters on a real photo of a face and on a faceless gradient. Pixel comparisons
 * check that each filter changes pixels inside the detected face and leaves the rest, or a photo
 * without a face, as it was. Native graphics mode makes Bitmap pixel reads and writes run real
 * Android graphics code.
 */
package cn.garrilix.lib.filters.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import cn.garrilix.lib.filters.CVDetector;
import cn.garrilix.lib.filters.CVDetectorResults;
import cn.garrilix.lib.filters.GlobalFilter;

import com.baidu.cloud.gallery.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyFiltersTest {
    private final Context cx = RuntimeEnvironment.getApplication();

    /**
     * Decodes the test photo and copies it to a mutable ARGB_8888 bitmap, so each call hands a
     * filter a fresh image it may draw into.
     */
    private Bitmap face() {
        return BitmapFactory.decodeStream(getClass().getResourceAsStream("/faces/astronaut.jpg")).copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Each beauty filter finds the face (and eyes) with OpenCV and reshapes only around it. */
    @Test
    public void eachFilterReshapesTheFace() throws Exception {
        CVDetector d = new CVDetector(cx);
        Mat m = new Mat();
        Utils.bitmapToMat(face(), m);
        d.setEyeDetect(true);
        CVDetectorResults r = d.drawFaceRect(m);
        // Exactly one face and two eyes must be found, or the rectangle below would not be the
        // region the filters reshape.
        assertEquals("faces", 1, r.numOfFaces);
        Rect f = r.humans[0].face;
        assertEquals("eyes", 2, r.humans[0].numOfEyes);
        GlobalFilter[] filters = {new ThinAuto(), new ThinAutoC(), new ThinAutoWholeFace(), new SmileAuto(),
                new SmileAutoWholeMouth(), new EyeEnlargeOpencvAuto()};
        for (GlobalFilter filter : filters) {
            Bitmap src = face();
            // An immutable copy taken before setup, so pixels the filter writes into src can't
            // alter the reference.
            Bitmap before = src.copy(Bitmap.Config.ARGB_8888, false);
            filter.setup(cx, src);
            Bitmap out = filter.apply(cx, 80);
            int inside = 0;
            for (int y = f.top; y < f.bottom; y++) {
                for (int x = f.left; x < f.right; x++) {
                    inside += out.getPixel(x, y) != before.getPixel(x, y) ? 1 : 0;
                }
            }
            assertTrue(filter.getClass().getSimpleName() + " changed " + inside, inside > 20);
            // The corner pixel lies outside the face, so it must come out unchanged.
            assertEquals(before.getPixel(0, 0), out.getPixel(0, 0));
            filter.release();
        }
    }

    @Test
    public void leavesAPhotoWithoutAFaceAsItWas() throws Exception {
        Bitmap plain = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        // Red grows as x*2 up to 238 and green as y*2 up to 178, so neither overflows into the
        // next channel.
        for (int x = 0; x < 120; x++) for (int y = 0; y < 90; y++) plain.setPixel(x, y, 0xff000000 | (x * 2 << 16) | (y * 2 << 8));
        for (GlobalFilter filter : new GlobalFilter[] {new ThinAuto(), new SmileAuto(), new EyeEnlargeOpencvAuto()}) {
            Bitmap src = plain.copy(Bitmap.Config.ARGB_8888, true);
            filter.setup(cx, src);
            assertTrue(filter.apply(cx, 80).sameAs(plain));
            filter.release();
        }
    }
}
