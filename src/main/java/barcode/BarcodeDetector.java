/*
 * Finds the left and right guard patterns of row-stacked barcodes in a binarized image and returns
 * their corner points. decode takes the black matrix and calls findRowPairs, which calls
 * findRowEnds once per candidate. findRowEnds searches for the left pattern with findRowPatterns,
 * then for the right pattern from where the left one ends. findRowPatterns scans rows with
 * findGuardPattern, which scores runs with patternError. If nothing is found, the whole search
 * repeats on a rotated copy.
 */
package barcode;

import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

// 识别
public final class BarcodeDetector
{
	/**
	 * Run widths in module units, alternating black then white from the left; the left pattern
	 * spans 17 modules and the right 18.
	 */
	private static final int[] LEFT_PATTERN = {8, 1, 1, 1, 1, 1, 1, 3};
	
	private static final int[] RIGHT_PATTERN = {7, 1, 1, 3, 1, 1, 1, 2, 1};
	
	/**
	 * Slots for findRowPatterns' top-start, top-end, bottom-start and bottom-end points: 0 and 1
	 * hold the left pattern's outer edge, 4 and 5 its inner edge, 6 and 7 the right pattern's
	 * inner edge, 2 and 3 its outer edge.
	 */
	private static final int[] LEFT_INDEXES = {0, 4, 1, 5};
	
	private static final int[] RIGHT_INDEXES = {6, 2, 7, 3};

	// 识别
	public static DetectionResult decode(BinaryBitmap image, Map<DecodeHintType, ?> hints, boolean multiple) throws NotFoundException
	{
		BitMatrix bits = image.getBlackMatrix();
		
		List<ResultPoint[]> result = findRowPairs(multiple, bits);
		
		if (result.isEmpty())
		{		
			// 未找到时旋转180度后重试
			bits = bits.clone();
			// The rotated copy goes into the result, so the returned points refer to its
			// coordinates.
			bits.rotate180();
			result = findRowPairs(multiple, bits);
		}
		
		return new DetectionResult(bits, result);
	}

	// 在一行中查找与图案匹配的起止位置
	private static int[] findGuardPattern(BitMatrix matrix, int column, int row, int width, 
		boolean whiteFirst, int[] pattern, int[] counters)
	{
		// Counts alternating runs along one row, comparing each full window of pattern.length runs
		// with the pattern; returns the first match's start and end columns, or null.
		Arrays.fill(counters, 0, counters.length, 0);
		int patternLength = pattern.length;
		int isWhite = 0;
		// Backs up over at most three black pixels so a bar that started left of column is counted
		// from nearer its start.
		while (matrix.get(column, row) && column > 0)
		{
			if (isWhite++ == 3)
			{
				break;
			}
			column--;
		}
		int counterPosition = 0;
		int patternStart = column;
		for (int x = column; x < width; x++)
		{
			boolean pixel = matrix.get(x, row);
			if (pixel ^ whiteFirst)
			{
				counters[counterPosition]++;
			}
			else
			{
				if (counterPosition == patternLength - 1)
				{
					if (patternError(counters, pattern, 0.8f) < 0.42f)
					{						
						return new int[]{patternStart, x};
					}
					// On a miss, drops the first black and white runs and shifts the rest left, so
					// the window slides by one bar pair and still begins on black.
					patternStart += counters[0] + counters[1];
					System.arraycopy(counters, 2, counters, 0, patternLength - 2);
					counters[patternLength - 2] = 0;
					counters[patternLength - 1] = 0;
					counterPosition--;
				}
				else
				{
					counterPosition++;
				}				
				counters[counterPosition] = 1;
				whiteFirst = !whiteFirst;
			}
		}
		if (counterPosition == patternLength - 1 && 
			patternError(counters, pattern, 0.8f) < 0.42f)
		{
			return new int[]{patternStart, width - 1};
		}
		return null;
	}

	// 查找图案的上下边界四个角点
	private static ResultPoint[] findRowPatterns(BitMatrix matrix, int height, int width, int row, 
		int initialColumn, int[] pattern)
	{
		ResultPoint[] result = new ResultPoint[4];
		
		int[] counters = new int[pattern.length];
		boolean found = false;
		
		// Probes every fifth row; on a hit it walks upward one row at a time while the pattern
		// still matches, so row ends on the topmost matching row.
		for (; row < height; row += 5)
		{
			int[] loc = findGuardPattern(matrix, initialColumn, row, width, false, pattern, counters);
			if (loc != null)
			{
				while (row > 0)
				{
					int[] previousRowLoc = findGuardPattern(matrix, initialColumn, --row, width, 
						false, pattern, counters);
					if (previousRowLoc != null)
					{
						loc = previousRowLoc;
					}
					else
					{
						row++;
						break;
					}
				}				
				result[0] = new ResultPoint(loc[0], row);
				result[1] = new ResultPoint(loc[1], row);
				found = true;
				break;
			}
		}
		
		int stopRow = row + 1;
		
		if (found)
		{
			int[] skippedRowLoc = {(int) result[0].getX(), (int) result[1].getX()};
			int skippedRowCount = 0;
			while (stopRow < height)
			{
				int[] loc = findGuardPattern(matrix, skippedRowLoc[0], stopRow, width, false, pattern, counters);
				// A row counts only if both ends lie within 5 columns of the last good row; 26
				// consecutive misses are tolerated, and the 27th stops the scan.
				if (loc != null && Math.abs(skippedRowLoc[0] - loc[0]) < 5 && Math.abs(skippedRowLoc[1] - loc[1]) < 5)
				{
					skippedRowLoc = loc;
					skippedRowCount = 0;
				}
				else
				{
					if (skippedRowCount > 25)
					{
						break;
					}
					skippedRowCount++;
				}
				stopRow++;
			}
			// Steps back over the trailing misses: e.g. last match at row 40 and misses at 41 to
			// 66 break at 67, and 67 - 27 gives 40.
			stopRow -= skippedRowCount + 1;
			result[2] = new ResultPoint(skippedRowLoc[0], stopRow);
			result[3] = new ResultPoint(skippedRowLoc[1], stopRow);
		}
		
		// Results spanning fewer than 10 rows, or never found, come back as four nulls.
		if (stopRow - row < 10)
		{
			for (int i = 0; i < 4; i++)
			{
				result[i] = null;
			}
		}
		
		return result;
	}	

	// 先找左侧图案, 再从其结束处找右侧图案
	private static ResultPoint[] findRowEnds(BitMatrix matrix, int row, int startX)
	{
		int height = matrix.getHeight();
		int width = matrix.getWidth();		
		ResultPoint[] result = new ResultPoint[8];

		copyByIndex(result, findRowPatterns(matrix, height, width, row, startX, LEFT_PATTERN), LEFT_INDEXES);
		
		// When the left pattern was found, the right search starts at its inner top point, on the
		// same top row.
		if (result[4] != null)
		{
			startX = (int) result[4].getX();
			row = (int) result[4].getY();
		}
		copyByIndex(result, findRowPatterns(matrix, height, width, row, startX, RIGHT_PATTERN), RIGHT_INDEXES);
		
		return result;
	}
	
	private static List<ResultPoint[]> findRowPairs(boolean multiple, BitMatrix bits)
	{
		List<ResultPoint[]> result = new ArrayList<ResultPoint[]>();
		
		int startRow = 0;
		int startColumn = 0;
		boolean found = false;
		while (startRow < bits.getHeight())
		{
			ResultPoint[] loc = findRowEnds(bits, startRow, startColumn);
			
			// With neither outer point, the search jumps 5 rows below the lowest bottom edge found
			// so far; a fresh band yielding nothing ends the loop.
			if (loc[0] == null && loc[3] == null)
			{
				if (!found)
				{
					break;
				}
				// 从已找到的最下方位置往下继续查找
				for (ResultPoint[] pair : result)
				{
					if (pair[1] != null)
					{
						startRow = (int) Math.max(startRow, pair[1].getY());
					}
					if (pair[3] != null)
					{
						startRow = Math.max(startRow, (int) pair[3].getY());
					}
				}
				startRow += 5;
				startColumn = 0;
				found = false;
				continue;
			}
			
			found = true;
			result.add(loc);
			if (!multiple)
			{
				break;
			}
			// The next search starts at the right pattern's outer top point, or at the left
			// pattern's inner top point when only that was found, to look further right.
			if (loc[2] != null)
			{
				startColumn = (int) loc[2].getX();
				startRow = (int) loc[2].getY();
			}
			else
			{
				startColumn = (int) loc[4].getX();
				startRow = (int) loc[4].getY();
			}
		}
		
		return result;
	}		

	// 模式误差
	private static float patternError(int[] counters, int[] pattern, float maxIndividualVariance)
	{
		int numCounters = counters.length;
		int total = 0;
		int patternLength = 0;
		for (int i = 0; i < numCounters; i++)
		{
			total += counters[i];
			patternLength += pattern[i];
		}
		if (total < patternLength)
		{			
			return Float.POSITIVE_INFINITY;
		}		
		float unitBarWidth = (float) total / patternLength;
		maxIndividualVariance *= unitBarWidth;		
		float totalVariance = 0.0f;
		for (int x = 0; x < numCounters; x++)
		{
			int counter = counters[x];
			float scaledPattern = pattern[x] * unitBarWidth;
			float variance = counter > scaledPattern ? 
				counter - scaledPattern : scaledPattern - counter;
			if (variance > maxIndividualVariance)
			{				
				return Float.POSITIVE_INFINITY;
			}
			totalVariance += variance;
		}
		
		// Each run must lie within 0.8 units of its scaled width; e.g. left-pattern counters
		// 16,2,2,2,2,2,2,6 give total 34, unit 2.0 and error 0, under the 0.42 limit.
		return totalVariance / total;
	}
	
	// 复制索引
	private static void copyByIndex(ResultPoint[] old, ResultPoint[] val, int[] indes)
	{
		for (int i = 0; i < indes.length; i++)
		{
			old[indes[i]] = val[i];
		}
	}
}
