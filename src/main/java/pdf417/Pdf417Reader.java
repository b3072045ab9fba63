package pdf417;

import e3.j_2;

import i2.h_2;
import i2.l_2;
import i2.n_2;
import i2.p_2;
import i2.q_2;
import i2.r_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import q2.e_2;

/**
 * Decodes PDF417 symbols and attaches the error-correction level and any extra metadata to each
 * result.
 */
public final class Pdf417Reader implements n_2 {

    /**
     * With multiple false only the first result is used by b; each detected symbol yields one
     * result.
     */
    private static p_2[] decodeAll(i2.c_2 image, Map map, boolean multiple) throws i2.d_2, h_2, l_2 {
        List results = new ArrayList();
        g3.b_2 detectorResult = g3.a_2.b(image, map, multiple);
        // Each array holds eight corner points; indices 4 to 7 are passed as the symbol's bounds.
        for (r_2[] pts : (List<r_2[]>) (List) detectorResult.b()) {
            e_2 decoderResult = j_2.i(
                    detectorResult.a(),
                    pts[4],
                    pts[5],
                    pts[6],
                    pts[7],
                    minSpread(pts),
                    maxSpread(pts));
            p_2 result = new p_2(decoderResult.g(), decoderResult
                        .d(), pts, i2.a_2.PDF_417);
            result.h(q_2.ERROR_CORRECTION_LEVEL, decoderResult
                    .b());
            StubSink pdf417ResultMetadata = (StubSink) decoderResult
                    .c();
            if (pdf417ResultMetadata != null) {
                result.h(q_2.PDF417_EXTRA_METADATA,
                        pdf417ResultMetadata);
            }
            results.add(result);
        }
        return (p_2[]) results
                .toArray(new p_2[results.size()]);
    }


    /**
     * Widest horizontal spread among the four point pairs; pairs 6/2 and 7/3 are scaled by 17/18,
     * so a spread of 180 counts as 170.
     */
    private static int maxSpread(r_2[] startPatterns) {
        return Math.max(
                Math.max(pairDistanceOrZero(
                        startPatterns[0], startPatterns[4]),
                        (pairDistanceOrZero(
                                startPatterns[6],
                                startPatterns[2]) * 17) / 18),
                Math.max(pairDistanceOrZero(
                        startPatterns[1], startPatterns[5]),
                        (pairDistanceOrZero(
                                startPatterns[7],
                                startPatterns[3]) * 17) / 18));
    }


    /**
     * A missing point gives 0 so it never wins the maximum.
     */
    private static int pairDistanceOrZero(r_2 a, r_2 b) {
        if (a == null || b == null) {
            return 0;
        }
        return (int) Math.abs(a.c() - b.c());
    }

    
    /**
     * Narrowest spread, using the same pairs and 17/18 scaling as maxSpread.
     */
    private static int minSpread(r_2[] startPatterns) {
        return Math.min(
                Math.min(pairDistanceOrEnormous(
                        startPatterns[0], startPatterns[4]),
                        (pairDistanceOrEnormous(
                                startPatterns[6],
                                startPatterns[2]) * 17) / 18),
                Math.min(pairDistanceOrEnormous(
                        startPatterns[1], startPatterns[5]),
                        (pairDistanceOrEnormous(
                                startPatterns[7],
                                startPatterns[3]) * 17) / 18));
    }


    /**
     * A missing point gives Integer.MAX_VALUE so it never wins the minimum.
     */
    private static int pairDistanceOrEnormous(r_2 patternA,
            r_2 patternB) {
        if (patternA == null || patternB == null) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.abs(patternA.c()
                - patternB.c());
    }

    @Override
    public void c() {
        // nothing needed
    }

    @Override
    public p_2 a(i2.c_2 image) throws h_2,
            i2.d_2, l_2 {
        return b(image, null);
    }

    @Override
    public p_2 b(i2.c_2 image, Map<i2.e_2, ?> hints) throws h_2, i2.d_2,
            l_2 {
        p_2[] result = decodeAll(image, hints, false
        /* multiple */);
        // An empty or null result is reported through l_2 rather than returned.
        if (result == null || result.length == 0
                || result[0] == null) {
            throw l_2.a();
        }
        return result[0];
    }

}
