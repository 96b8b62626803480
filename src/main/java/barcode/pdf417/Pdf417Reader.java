/*
 * Finds and decodes PDF417 codes. The public entry point calls decodeAll with multiple set to
 * false and returns the first result. decodeAll passes the image to s2.a_2.c, then decodes each
 * point array from detectorResult.b() with q2.j_2.i, using minimum and maximum width bounds
 * computed from that same array. Each decoded output becomes an l_2 carrying the error-correction
 * level and any extra metadata.
 */
package barcode.pdf417;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import barcode.pdf417.c_2;
import z1.d_2;
import z1.e_2;
import z1.f_2;
import z1.i_2;
import z1.j_2;
import z1.l_2;
import z1.m_2;
import z1.n_2;

/**
 * This implementation can detect and decode PDF417 codes in an image.
 */
public final class Pdf417Reader implements j_2 {
	/**
	 * Locates and decodes a PDF417 code in an image.
	 * 
	 * @return the first decoded result
	 * @throws i_2 如果图片中没有PDF417的码
	 */
	@Override
	public l_2 a(z1.c_2 image, Map<e_2, ?> hints) throws d_2, f_2, i_2 {
		l_2[] result = decodeAll(image, hints, false);
		if ((result == null) || (result.length == 0) || (result[0] == null)) {
			throw i_2.a();
		}
		return result[0];
	}

	@Override
	public void reset() {
		// nothing needs to be reset
	}

	private static l_2[] decodeAll(z1.c_2 image, Map<e_2, ?> hints, boolean multiple)
			throws d_2, f_2, i_2 {
		List<l_2> results = new ArrayList<l_2>();
		s2.b_2 detectorResult = s2.a_2.c(image, hints, multiple);

		for (n_2[] points : detectorResult.b()) {
			// Only points 4 to 7 go to the decoder directly. All eight indices feed the width
			// bounds, so each array must have at least eight entries.
			d2.e_2 decoderResult = q2.j_2.i(detectorResult.a(), points[4], points[5], points[6],
					points[7], computeMinWidth(points), computeMaxWidth(points));

			l_2 result = new l_2(decoderResult.g(), decoderResult.d(), points, z1.a_2.PDF_417);
			result.h(m_2.ERROR_CORRECTION_LEVEL, decoderResult.b());
			// The cast assumes decoderResult.c() returns a c_2 or null.
			c_2 pdf417ResultMetadata = (c_2) decoderResult.c();

			if (pdf417ResultMetadata != null) {
				result.h(m_2.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
			}

			results.add(result);
		}

		return results.toArray(new l_2[results.size()]);
	}

	private static int computeMaxWidth(n_2[] points) {
		// The spans from points 6 to 2 and 7 to 3 are scaled by 17/18 in integer math, so a span
		// of 100 counts as 1700/18 = 94. A null point gives 0, which can never win the max.
		int maxWidth = Math.max(Math.max(measureSpan(points[0], points[4]), measureSpan(points[6], points[2]) * 17 / 18),
				Math.max(measureSpan(points[1], points[5]), measureSpan(points[7], points[3]) * 17 / 18));

		return maxWidth;
	}

	private static int measureSpan(final n_2 p0, final n_2 p1) {
		if ((p0 == null) || (p1 == null)) {
			return 0;
		}
		return (int) (Math.abs(p0.c() - p1.c()));
	}

	private static int computeMinWidth(n_2[] points) {
		int miniWidth = Math.min(
				Math.min(measureSpanStrict(points[0], points[4]), measureSpanStrict(points[6], points[2]) * 17 / 18),
				Math.min(measureSpanStrict(points[1], points[5]), measureSpanStrict(points[7], points[3]) * 17 / 18));
		return miniWidth;
	}

	/**
	 * Integer.MAX_VALUE stands in for a missing point, so in computeMinWidth an unscaled pair with
	 * a null point does not become the minimum.
	 */
	private static int measureSpanStrict(final n_2 p0, final n_2 p1) {
		if ((p0 == null) || (p1 == null)) {
			return Integer.MAX_VALUE;
		}
		return (int) (Math.abs(p0.c() - p1.c()));
	}
}
