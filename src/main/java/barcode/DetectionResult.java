/*
 * Holds the matrix that was searched, possibly a rotated copy, with the eight-point arrays
 * BarcodeDetector.decode found in it; the list is empty when nothing matched.
 */
package barcode;

import com.google.zxing.common.BitMatrix;

import java.util.List;

import com.google.zxing.ResultPoint;

// 识别结果
public final class DetectionResult
{
	// 位
	private final BitMatrix bits;
	
	// 行
	private final List<ResultPoint[]> rows;

	// 构造
	public DetectionResult(BitMatrix bits, List<ResultPoint[]> rows)
	{
		this.bits = bits;
		this.rows = rows;
	}

	// 位
	public BitMatrix getBits()
	{
		return this.bits;
	}

	// 行
	public List<ResultPoint[]> getRows()
	{
		return this.rows;
	}
}
