package app.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.jalbevik.acs.common.vo.load.AcsVector3f;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.floorplan.ColorRgba;
import app.floorplan.Point3D;
import app.geometry.LineSegment;
import app.error.ErrorReporter;

/**
 * 
 * 空间计算的帮助类
 */
@SuppressLint("NewApi")
public class GeometryHelper {
	/**
	 * 唯一实例
	 */
	private static GeometryHelper instance = new GeometryHelper();

	/**
	 * 私有构造函数
	 */
	private GeometryHelper() {
		// The constructor runs once, when the class loads, so all callers share these buffers.
		// Relative reads move their position.
		this.zeroVertexBuffer = this.toFloatBuffer(new float[] { 0.0f, 0.0f, 0.0f });
		this.zeroIndexBuffer = this.toIntBuffer(new int[] { 0 });
		this.zeroFloatBuffer = this.toFloatBuffer(new float[] { 0.0f });
	}

	/**
	 * 获取一个实例
	 * @return 唯一实例
	 */
	public static GeometryHelper getInstance() {
		return instance;
	}

	/**
	 * 统计字符串中汉字和数字、字母个数
	 * @param resText 字符串
	 * @return [0]是数字、字母个数,[1]是汉字个数
	 */
	private int[] countCharWidths(final String resText) {
		int hanCharCount = 0;
		int latinCharCount = 0;
		char charAt;

		for (int i = 0; i < resText.length(); ++i) {
			charAt = resText.charAt(i);
			// Any char above 255 counts as wide. All others, including spaces and digits, count as
			// narrow.
			if (charAt > 255) {
				++hanCharCount;
			} else {
				++latinCharCount;
			}
		}
		int[] ret = new int[2];
		ret[0] = latinCharCount;
		ret[1] = hanCharCount;
		return ret;
	}

	/**
	 * 获取点到直线或线段起点的距离占直线或线段的部分的比例
	 * @param line  直线或线段
	 * @param point 点
	 * @return      比例
	 */
	public float getSegmentRatio(final LineSegment line, final Point3D point) {		
		// A null point gives 0.
		return point == null ? 0.0f : this.getProjectionRatio(line, point.toVector3f());
	}

	/**
	 * 点在直线上的投影(使用x,z坐标)
	 * @param lineStart 直线的起点
	 * @param lineEnd   直线的终点
	 * @param point     点
	 * @return          点在直线上的投影
	 */
	public AcsVector3f projectOntoLine(AcsVector3f lineStart, AcsVector3f lineEnd, AcsVector3f point) {
		if (lineStart == null) {
			return null;
		}

		if (lineEnd == null) {
			return null;
		}

		if (point == null) {
			return null;
		}

		// 起点与终点重合的情况 则视为没有投影点,返回起点
		if (Math.abs(lineEnd.getX() - lineStart.getX()) <= 0.00001f && Math.abs(lineEnd.getZ() - lineStart.getZ()) <= 0.00001f) {
			// Returns the start object itself, not a new vector.
			return lineStart;
		}
		float projX; // 投影点的x
		float projZ; // 投影点的z
		// The two axis-parallel cases avoid dividing by a zero or near-zero x difference when
		// computing the slope.
		if (Math.abs(lineEnd.getX() - lineStart.getX()) <= 0.00001f) {
			projX = (lineEnd.getX() + lineStart.getX()) / 2;
			projZ = point.getZ();
		} else if (Math.abs(lineEnd.getZ() - lineStart.getZ()) <= 0.00001f) {
			projZ = (lineEnd.getZ() + lineStart.getZ()) / 2;
			projX = point.getX();
		} else {
			float k = (lineEnd.getZ() - lineStart.getZ()) / (lineEnd.getX() - lineStart.getX());// 直线的斜率
			// This is the foot of the perpendicular in the x,z plane. For line (0,0)-(1,1) and
			// point (1,0): k = 1, x = (0 + 0 + 1) / 2 = 0.5, z = 0.5. The result keeps the point's
			// y.
			projX = (float) ((Math.pow(k, 2) * lineStart.getX() + (point.getZ() - lineStart.getZ()) * k + point.getX()) / (Math.pow(k, 2) + 1));
			float v = k * (projX - lineStart.getX());
			projZ = v + lineStart.getZ();
		}
		return new AcsVector3f(projX, point.getY(), projZ);
	}

	/**
	 * 获取点到线段的距离
	 * @param line 线段
	 * @param point 点(使用x,z坐标)
	 * @return 点到线段的距离
	 */
	public float getDistanceToSegment(final LineSegment line, AcsVector3f point) {
		if (line == null) {
			// -1 signals a null segment or end point, since a real distance is never negative.
			return -1;
		}

		Point3D startPoint;
		if ((startPoint = line.getStart()) == null) {
			return -1;
		}

		Point3D endPoint;
		if ((endPoint = line.getEnd()) == null) {
			return -1;
		}

		return this.getPointToSegmentDistance(startPoint.toVector3f(), endPoint.toVector3f(), point);
	}

	/**
	 * 获取点到线段的距离
	 * @param startPoint 端点
	 * @param endPoint 端点
	 * @param point 点
	 * @return 点到线段的距离
	 */
	public float getPointToSegmentDistance(AcsVector3f startPoint, AcsVector3f endPoint, AcsVector3f point) {
		AcsVector3f closestPointOnSegment = this.closestPointOnSegment(startPoint, endPoint, point);
		if (closestPointOnSegment == null) {
			return -1;
		}
		// Distance is measured in x,z only. A result of -1 means an argument or end point was
		// null.
		return (float) Math.sqrt(Math.pow(closestPointOnSegment.x - point.x, 2.0D) + Math.pow(closestPointOnSegment.z - point.z, 2.0D));
	}

	/**
	 * 将点组合转换为三角形列表
	 * @param srcPointGroup 点组合
	 * @return 三角形列表
	 */
	public float[] toTriangleList(final float[] srcPointGroup) {
		int triangleCount;
		// With one triangle or fewer, the input array itself is returned, not a copy.
		if ((triangleCount = this.getTriangleCount(srcPointGroup)) <= 1) {
			return srcPointGroup;
		} else {
			// Converts a triangle strip to a plain triangle list. Strip vertices i, i+1 and i+2
			// form triangle i, which takes 9 floats. For 5 vertices (15 floats) there are 3
			// triangles, so the result has 27 floats.
			final float[] finalPointGroup = new float[3 * 3 * triangleCount];

			for (int i = 0; i < triangleCount; ++i) {
				if (i % 2 == 0) {
					finalPointGroup[9 * i] = srcPointGroup[i * 3];
					finalPointGroup[9 * i + 1] = srcPointGroup[i * 3 + 1];
					finalPointGroup[9 * i + 2] = srcPointGroup[i * 3 + 2];
					finalPointGroup[9 * i + 3] = srcPointGroup[i * 3 + 3];
					finalPointGroup[9 * i + 4] = srcPointGroup[i * 3 + 4];
					finalPointGroup[9 * i + 5] = srcPointGroup[i * 3 + 5];
					finalPointGroup[9 * i + 6] = srcPointGroup[i * 3 + 6];
					finalPointGroup[9 * i + 7] = srcPointGroup[i * 3 + 7];
					finalPointGroup[9 * i + 8] = srcPointGroup[i * 3 + 8];
				} else {
					// Odd triangles swap their first two vertices, so every triangle keeps the
					// same winding as the first.
					finalPointGroup[9 * i] = srcPointGroup[i * 3 + 3];
					finalPointGroup[9 * i + 1] = srcPointGroup[i * 3 + 4];
					finalPointGroup[9 * i + 2] = srcPointGroup[i * 3 + 5];
					finalPointGroup[9 * i + 3] = srcPointGroup[i * 3];
					finalPointGroup[9 * i + 4] = srcPointGroup[i * 3 + 1];
					finalPointGroup[9 * i + 5] = srcPointGroup[i * 3 + 2];
					finalPointGroup[9 * i + 6] = srcPointGroup[i * 3 + 6];
					finalPointGroup[9 * i + 7] = srcPointGroup[i * 3 + 7];
					finalPointGroup[9 * i + 8] = srcPointGroup[i * 3 + 8];
				}
			}
			return finalPointGroup;
		}
	}

	/**
	 * 获取点组合的三角形个数
	 * @param pointGroup 点组合
	 * @return 三角形个数
	 */
	public int getTriangleCount(final float[] pointGroup) {
		// Three floats per vertex, and a strip of n vertices has n-2 triangles; for example, 12
		// floats give 2. Fewer than 6 floats give a negative count.
		return pointGroup.length / 3 - 2;
	}

	/**
	 * 判断点是否在线段上
	 * @param point 点
	 * @param line1End1 线段端点
	 * @param line1End2 线段端点
	 * @return true 在
	 */
	public boolean isPointOnSegment(final AcsVector3f point, final AcsVector3f line1End1, final AcsVector3f line1End2) {
		if (point == null) {
			return false;
		}
		if (line1End1 == null) {
			return false;
		}
		if (line1End2 == null) {
			return false;
		}

		// 线段端点在x和z方向上的差值
		float x = Math.abs(line1End1.x - line1End2.x);
		float z = Math.abs(line1End1.z - line1End2.z);

		if (x <= 0.001f) {
			// 线段平行于z轴，只判断点的z是否在线段z的取值范围内
			float minZ = line1End1.z;
			float maxZ = line1End2.z;
			if (minZ > maxZ) {
				// line1End1.z>line1End2.z后中转
				float temp = minZ;
				minZ = maxZ;
				maxZ = temp;
			}
			// 判断此点的z是否在线段z的取值范围内
			if (point.z >= minZ && point.z <= maxZ) {
				return true;
			}
		} else if (z <= 0.001f) {
			// 线段平行于x轴，只判断点的x是否在线段x的取值范围内
			float minX = line1End1.x;
			float maxX = line1End2.x;
			if (minX > maxX) {
				// line1End1.x>line1End2.x后中转
				float temp = minX;
				minX = maxX;
				maxX = temp;
			}
			// 判断此点的x是否在线段x的取值范围内
			if (point.x >= minX && point.x <= maxX) {
				return true;
			}
		} else {
			// 判断点是否在线段的x,z包围盒内
			float minZ = line1End1.z;
			float maxZ = line1End2.z;
			if (minZ > maxZ) {
				// line1End1.z>line1End2.z后中转
				float temp = minZ;
				minZ = maxZ;
				maxZ = temp;
			}

			float minX = line1End1.x;
			float maxX = line1End2.x;
			if (minX > maxX) {
				// line1End1.x>line1End2.x后中转
				float temp = minX;
				minX = maxX;
				maxX = temp;
			}

			// 判断此点的z是否在线段z的取值范围内
			if (point.z >= minZ && point.z <= maxZ) {
				// 判断此点的x是否在线段x的取值范围内
				if (point.x >= minX && point.x <= maxX) {
					return true;
				}

			}
		}
		return false;
	}

	/**
	 * Point is in polygon with horizontal ray
	 * @param target 点(使用x,z坐标)
	 * @param polygon 面(使用x,z坐标)
	 * @return true 在
	 */
	public boolean isPointInPolygon(AcsVector3f target, final List<AcsVector3f> polygon) {
		if (target == null) {
			return false;
		}

		boolean result = false;
		int polygonSize = polygon.size();
		AcsVector3f a, b;
		for (int i = 0; i < polygonSize; i++) {
			a = polygon.get(i);
			b = polygon.get((i + 1) % polygonSize);
			// Edges with equal z cannot cross a ray along x and are skipped. This also keeps the
			// division below away from zero.
			if (a.getZ() == b.getZ()) {
				continue;
			}
			// The half-open z range counts a vertex shared by two edges only once.
			if ((target.getZ() < Math.min(a.getZ(), b.getZ())) || (target.getZ() >= Math.max(a.getZ(), b.getZ()))) {
				continue;
			}
			double x = ((double) (target.getZ() - a.getZ()) * (b.getX() - a.getX()) / (b.getZ() - a.getZ())) + a.getX();
			// This counts edge crossings on the +x side of the target in the x,z plane; an odd
			// count means inside. An empty list gives false. A null list is not checked.
			if (x > target.getX()) {
				result = !result;
			}
		}
		return result;
	}

	/**
	 * Point is in polygon with horizontal ray with Point3D list
	 * 
	 * @param target 点(使用x,z坐标)
	 * @param polygon 面(使用x,z坐标)
	 * @return true 在
	 */
	public boolean isPointInPolygonPoints(final Point3D target, final List<Point3D> polygon) {
		if (target == null) {
			return false;
		}

		boolean result = false;
		int polygonSize = polygon.size();
		Point3D a, b;
		for (int i = 0; i < polygonSize; i++) {
			a = polygon.get(i);
			b = polygon.get((i + 1) % polygonSize);
			// Same rules as isPointInPolygon, applied to Point3D lists.
			if (a.getZ() == b.getZ()) {
				continue;
			}
			if ((target.getZ() < Math.min(a.getZ(), b.getZ())) || (target.getZ() >= Math.max(a.getZ(), b.getZ()))) {
				continue;
			}
			double x = ((double) (target.getZ() - a.getZ()) * (b.getX() - a.getX()) / (b.getZ() - a.getZ())) + a.getX();
			if (x > target.getX()) {
				result = !result;
			}
		}
		return result;
	}

	/**
	 * 浮点型数组从小到大进行冒泡排序
	 * @param FList 浮点型数组
	 * @return 排序后的新数组
	 */
	public Float[] sortFloats(final Float[] FList) {
		if (FList == null) {
			return null;
		}
		// Works on a copy and leaves the input array unchanged. A null element fails when it is
		// unboxed in the comparison.
		Float[] FList1 = new Float[FList.length];
		for (int i = 0; i < FList.length; ++i) {
			FList1[i] = FList[i];
		}

		for (int m = 0; m < FList1.length - 1; ++m) {
			for (int n = 0; n < FList1.length - 1 - m; ++n) {
				if (FList1[n] > FList1[n + 1]) {
					float temp = FList1[n];
					FList1[n] = FList1[n + 1];
					FList1[n + 1] = temp;
				}
			}
		}

		return FList1;
	}

	/**
	 * 将json转换为float浮点型数组
	 * @param jsonArray json数组
	 * @return float浮点型数组
	 * @throws JSONException
	 */
	public float[] jsonToFloatArray(JSONArray jsonArray) throws JSONException {
		if (jsonArray == null) {
			return null;
		}
		int length = jsonArray.length();
		float[] numArray = new float[length];
		for (int i = 0; i < length; i++) {

			// A non-numeric element makes getDouble throw JSONException.
			numArray[i] = (float) jsonArray.getDouble(i);
		}
		return numArray;
	}

	/**
	 * AcsVector3f列表转换为Point3D列表
	 * @param listAcsVector3f AcsVector3f列表
	 * @return Point3D列表
	 */
	public List<Point3D> toPointList(List<AcsVector3f> listAcsVector3f) {
		List<Point3D> listPoint3D = new ArrayList<Point3D>();
		// A null list throws.
		for (AcsVector3f item : listAcsVector3f) {
			listPoint3D.add(new Point3D(item));
		}
		return listPoint3D;
	}

	/**
	 * Point3D列表转换为AcsVector3f列表
	 * @param listPoint3D Point3D列表
	 * @return AcsVector3f列表
	 */
	public List<AcsVector3f> toVectorList(List<Point3D> listPoint3D) {
		List<AcsVector3f> listAcsVector3f = new ArrayList<AcsVector3f>();
		for (Point3D item : listPoint3D) {
			listAcsVector3f.add(item.toVector3f());
		}
		return listAcsVector3f;
	}

	/**
	 * 构建线段ID (排序后组装如 aa_startID_endID 的格式)
	 * @param prefix 前缀
	 * @param line 线段
	 * @return 线段ID
	 */
	public String buildSegmentKey(final String prefix, final LineSegment line) {
		if (line == null) {
			return null;
		}

		return buildPointPairKey(prefix, line.getStart(), line.getEnd());
	}

	/**
	 * 获取点ID对
	 * @param prefix 前缀
	 * @param p1 点1
	 * @param p2 点2
	 * @return 点ID对
	 */
	public String buildPointPairKey(final String prefix, Point3D p1, Point3D p2) {
		if (p1 == null) {
			return null;
		}

		try {
			String startPointName = p1.getName();
			if (startPointName == null) {
				return null;
			}

			if (p2 == null) {
				return null;
			}

			String endPointName = p2.getName();
			if (endPointName == null) {
				return null;
			}

			// Point names must parse as integers. Otherwise the exception is reported and null is
			// returned.
			int id1 = Integer.parseInt(startPointName);
			int id2 = Integer.parseInt(endPointName);

			if (id1 > id2) {
				// 重新排序
				int t = id1;
				id1 = id2;
				id2 = t;
			}

			// A null prefix yields a key starting with "_".
			return (prefix == null ? "" : prefix) + "_" + id1 + "_" + id2;
		} catch (Exception ex) {
			ErrorReporter.getInstance().report(ex);
		}

		return null;
	}

	/**
	 * 系统分割符规范化。"\"->File.separator, "/./"->File.separator
	 * @param inputPath 路径
	 * @return 规范的路径
	 */
	public String normalizeSeparators(final String inputPath) {
		if (inputPath == null) {
			return null;
		}
		// Backslashes are replaced first. On a system whose separator is "/", a path like "a\.\b"
		// first becomes "a/./b" and then "a/b".
		return inputPath.replace("\\", File.separator).replace("/./", File.separator);
	}

	/**
	 * Computes the intersection of two lines with an epsilon of 0.001.
	 *
	 * @param p  first point of the first line
	 * @param p2 second point of the first line
	 * @param q  first point of the second line
	 * @param q2 second point of the second line
	 * @return the intersection point, or null if none exist
	 */
	public AcsVector3f intersectLines(AcsVector3f p, AcsVector3f p2, AcsVector3f q, AcsVector3f q2) {
		return intersectLines(p, p2, q, q2, 0.001f);
	}

	/**
	 * Computes the intersection of two lines (x,y coordinates). When the
	 * directions differ by at most 5 degrees, the midpoint of p and q is
	 * returned. When the lines are collinear or parallel within epsilon, an
	 * intersection is returned only if an end point of the first line equals
	 * an end point of the second.
	 *
	 * @param p       first point of the first line
	 * @param p2      second point of the first line
	 * @param q       first point of the second line
	 * @param q2      second point of the second line
	 * @param epsilon how close the denominator must be to zero to be considered parallel.
	 * @return the intersection point, or null if none exist
	 */
	public AcsVector3f intersectLines(AcsVector3f p, AcsVector3f p2, AcsVector3f q, AcsVector3f q2, float epsilon) {
		if (p == null) {
			return null;
		}
		if (p2 == null) {
			return null;
		}
		if (q == null) {
			return null;
		}
		if (q2 == null) {
			return null;
		}
		float direction1 = GeometryHelper.getInstance().getDirectionAngle(new Point3D(p), new Point3D(p2));
		float direction2 = GeometryHelper.getInstance().getDirectionAngle(new Point3D(q), new Point3D(q2));
		// Angles are in degrees, and the remainder folds opposite directions together, so 10 and
		// 190 differ by 0 and count as parallel. Within 5 degrees, the midpoint of p and q is
		// returned with z set to 0, before the denominator is checked.
		if (Math.abs(direction2 - direction1) % 180 <= 5 || Math.abs(direction2 - direction1) % 180 >= 175) {
			return new AcsVector3f((p.x + q.x) * 0.5f, (p.y + q.y) * 0.5f, 0);
		}

		// This is the cross product of the two direction vectors in x,y. A value near zero means
		// the lines are parallel or collinear.
		float denom = ((p2.y - p.y) * (q2.x - q.x)) - ((p.x - p2.x) * (q.y - q2.y));

		if (Math.abs(denom) <= epsilon) {
			// Lines are collinear or parallel
			// Check for shared end points
			if (p.equals3D(q) || p.equals3D(q2)) {
				return p;
			} else if (p2.equals3D(q) || p2.equals3D(q2)) {
				return p2;
			}
			return null;
		}

		float x = ((p2.x - p.x) * (q2.x - q.x) * (q.y - p.y) + (p2.y - p.y) * (q2.x - q.x) * p.x
				- (q2.y - q.y) * (p2.x - p.x) * q.x)
				/ denom;
		float y = -((p2.y - p.y) * (q2.y - q.y) * (q.x - p.x) + (p2.x - p.x) * (q2.y - q.y) * p.y
				- (q2.x - q.x) * (p2.y - p.y) * q.y)
				/ denom;
		return new AcsVector3f(x, y, 0);
	}

	/**
	 * Strictly compute segment intersection
	 *
	 * @param p       p1
	 * @param p2      p2
	 * @param q       q1
	 * @param q2      q2
	 * @param epsilon acceptable epsilon
	 * @return really intersection point, or null if the intersection point is
	 *         out of the segment
	 */
	public AcsVector3f intersectSegmentsStrict(AcsVector3f p, AcsVector3f p2, AcsVector3f q, AcsVector3f q2, float epsilon) {
		if (p == null) {
			return null;
		}
		if (p2 == null) {
			return null;
		}
		if (q == null) {
			return null;
		}
		if (q2 == null) {
			return null;
		}

		float denom = ((p2.y - p.y) * (q2.x - q.x)) - ((p.x - p2.x) * (q.y - q2.y));

		if (Math.abs(denom) <= epsilon) {
			// Lines are collinear or parallel
			// Check for shared end points
			if (p.equals(q) || p.equals(q2)) {
				return p;
			} else if (p2.equals(q) || p2.equals(q2)) {
				return p2;
			}
			return null;
		}

		float x = ((p2.x - p.x) * (q2.x - q.x) * (q.y - p.y) + (p2.y - p.y) * (q2.x - q.x) * p.x
				- (q2.y - q.y) * (p2.x - p.x) * q.x)
				/ denom;
		float y = -((p2.y - p.y) * (q2.y - q.y) * (q.x - p.x) + (p2.x - p.x) * (q2.y - q.y) * p.y
				- (q2.x - q.x) * (p2.y - p.y) * q.y)
				/ denom;

		// Offsets from the end points of segment 1; offsets within epsilon count as zero
		float x1 = x - p.x;
		if (Math.abs(x1) <= epsilon) {
			x1 = 0;
		}
		float x2 = x - p2.x;
		if (Math.abs(x2) <= epsilon) {
			x2 = 0;
		}
		float y1 = y - p.y;
		if (Math.abs(y1) <= epsilon) {
			y1 = 0;
		}
		float y2 = y - p2.y;
		if (Math.abs(y2) <= epsilon) {
			y2 = 0;
		}

		// Check the bounding boxes of both segments and see if the point is in
		// it
		if (!(x1 * x2 <= 0) || !(y1 * y2 <= 0)) {
			return null; // not within bounds of segment 1
		}

		// Offsets from the end points of segment 2; offsets within epsilon count as zero
		float x3 = x - q.x;
		if (Math.abs(x3) <= epsilon) {
			x3 = 0;
		}
		float x4 = x - q2.x;
		if (Math.abs(x4) <= epsilon) {
			x4 = 0;
		}
		float y3 = y - q.y;
		if (Math.abs(y3) <= epsilon) {
			y3 = 0;
		}
		float y4 = y - q2.y;
		if (Math.abs(y4) <= epsilon) {
			y4 = 0;
		}

		if (!(x3 * x4 <= 0) || !(y3 * y4 <= 0)) {
			return null; // not within bounds of segment 2
		}
		return new AcsVector3f(x, y, 0);
	}

	/**
	 * 从起点到终点的朝向角(使用x,y坐标)
	 */
	public Float getDirectionAngle(Point3D from, Point3D to) {
		if (from == null) {
			return null;
		}
		if (to == null) {
			return null;
		}
		float dx = to.getX() - from.getX();
		float dy = to.getY() - from.getY();
		if (dy == 0) {
			if (dx > 0) {
				return 0f;
			} else {
				return 180f;
			}
		}
		if (dx == 0) {
			if (dy > 0) {
				return 90f;
			} else {
				return 270f;
			}
		}

		// The angle is in degrees in the x,y plane and ends in the range 0 to 360. Equal points
		// give 180.
		float rotateAngle = (float) (Math.atan(dy / dx) / Math.PI * 180);
		if (rotateAngle > 0) {
			if (dx < 0) {
				rotateAngle += 180;
			}
		} else {
			if (dx < 0) {
				rotateAngle += 180;
			} else {
				rotateAngle += 360; // Math.atan返回值在-0.5pi到0.5pi之间。
			}
		}
		return rotateAngle;
	}

	/**
	 * 创建代表指定文本的图
	 */
	public Bitmap createTextBitmap(final String resText, final int textColor, final int textSize, final int backgroundColor) {
		final int bitmapHeight = textSize;
		final int maxChars = 6;
		String currentResT;
		// Text longer than 6 characters is cut to its first 6. resText must not be null.
		if (resText.length() > maxChars) {
			currentResT = resText.substring(0, maxChars);
		} else {
			// Shorter text is padded with i spaces on each side, where i = (6 - length / 2) / 2. A
			// 2-character text gets 2 spaces per side. Spaces count as narrow characters and widen
			// the bitmap.
			int i = (maxChars - resText.length() / 2) / 2;
			currentResT = "      ".substring(0, i) + resText + "      ".substring(0, i);
		}

		int[] charCount = this.countCharWidths(currentResT);
		// Characters above 255 take a full textSize in width; others take half. With textSize 32,
		// two letters plus one such character give 2*16 + 32 = 64 pixels.
		int bitmapWidth = charCount[0] * (bitmapHeight / 2) + charCount[1] * bitmapHeight;
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(backgroundColor);

		Paint paint = new Paint();
		Typeface boldTypeface = Typeface.create("宋体", Typeface.BOLD);
		paint.setColor(textColor);
		paint.setTypeface(boldTypeface);
		paint.setTextSize(bitmapHeight);// 字号
		paint.setTextAlign(Paint.Align.CENTER);// 居中对齐
		canvas.drawText(currentResT, bitmapWidth / 2, bitmapHeight - 2, paint);// 此处y坐标是指绘制的对象的底线的坐标

		return bitmap;
	}
	/**
	 * Field initializers run before the constructor body, so these nulls are set first and then
	 * replaced by the buffers built in the constructor. The shared instance therefore always holds
	 * non-null buffers.
	 */
	private FloatBuffer zeroVertexBuffer = null;
	private IntBuffer zeroIndexBuffer = null;
	private FloatBuffer zeroFloatBuffer = null;

	/**
	 * 获取一个零的索引缓冲(1个int)
	 */
	public IntBuffer getZeroIndexBuffer() {
		return this.zeroIndexBuffer;
	}

	/**
	 * 获取一个零的顶点缓冲(3f)
	 */
	public FloatBuffer getZeroVertexBuffer() {
		return zeroVertexBuffer;
	}

	public float[] toColorArray(ColorRgba rgba, int vertexCount) {
		if (rgba == null) {
			return null;
		}
		if (vertexCount <= 0) {
			return null;
		}

		// Four floats (r, g, b, a) per vertex, so 3 vertices give 12 floats.
		float[] rgbas = new float[vertexCount * 4];
		for (int i = 0; i < vertexCount; i++) {
			rgbas[i * 4 + 0] = rgba.getRed();
			rgbas[i * 4 + 1] = rgba.getGreen();
			rgbas[i * 4 + 2] = rgba.getBlue();
			rgbas[i * 4 + 3] = rgba.getAlpha();
		}

		return rgbas;
	}

	/**
	 * 在给定点处两条线的夹角的余弦值
	 * @param vertex 点
	 * @param line1End 线的端点
	 * @param line2End 线的端点
	 * @return 余弦值
	 */
	public float getCosine(AcsVector3f vertex, AcsVector3f line1End, AcsVector3f line2End) {
		if (vertex == null || line1End == null || line2End == null) {
			return 0;
		}

		// Coincident points would leave a zero-length vector to divide by. The 0 returned here and
		// for null input equals the cosine of a right angle.
		if (vertex.equals(line1End) || vertex.equals(line2End)) {
			return 0;
		}

		// Both vectors point towards vertex. Reversing both leaves the cosine unchanged.
		AcsVector3f ab = vertex.minus(line1End);
		AcsVector3f ac = vertex.minus(line2End);

		float acLength = ac.module();
		float abLength = ab.module();

		return ab.dot(ac) / (acLength * abLength);

	}

	/**
	 * 将float数组转换为缓冲
	 */
	public FloatBuffer toFloatBuffer(final float[] arr) {
		if (arr == null) {
			return null;
		}

		// Four bytes per value. The direct buffer uses native byte order, so native code reading
		// it sees the values as written.
		final ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
		bb.order(ByteOrder.nativeOrder());
		final FloatBuffer fb = bb.asFloatBuffer();
		fb.put(arr);
		// The position is reset so readers start at the first value rather than after the written
		// data.
		fb.position(0);
		return fb;
	}

	/**
	 * 将int数组转换为缓冲
	 * 
	 * @param arr 整形数组
	 * @return 整形缓冲
	 */
	public IntBuffer toIntBuffer(final int[] arr) {
		if (arr == null) {
			return null;
		}

		final ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
		bb.order(ByteOrder.nativeOrder());
		final IntBuffer ib = bb.asIntBuffer();
		ib.put(arr);
		// Same layout and position rule as toFloatBuffer.
		ib.position(0);
		return ib;
	}

	/**
	 * 直线和平面的交点
	 * @param planePoint 平面上任一点
	 * @param planeNormal 平面法线
	 * @param linePoint 直线上一点
	 * @param direction 直线的方向
	 * @return 交点
	 */
	public AcsVector3f linePlaneIntersection(AcsVector3f planePoint, AcsVector3f planeNormal, AcsVector3f linePoint, AcsVector3f direction) {
		if (planeNormal == null) {
			return null;
		}
		if (planePoint == null) {
			return null;
		}
		if (direction == null) {
			return null;
		}
		if (linePoint == null) {
			return null;
		}

		float ax = planeNormal.getX();
		float ay = planeNormal.getY();
		float az = planeNormal.getZ();

		float x1 = planePoint.getX();
		float y1 = planePoint.getY();
		float z1 = planePoint.getZ();

		float x2 = direction.getX();
		float y2 = direction.getY();
		float z2 = direction.getZ();

		float x3 = linePoint.getX();
		float y3 = linePoint.getY();
		float z3 = linePoint.getZ();

		// 直线方向与法线的点积
		float dValue = x2 * ax + y2 * ay + z2 * az;
		// A zero dot product means the line is parallel to the plane, so there is no single
		// intersection.
		if (dValue == 0) {
			return null;
		}
		// The line parameter is t = n·(planePoint - linePoint) / n·direction. The direction need
		// not be unit length.
		float kValue = ((x1 - x3) * ax + (y1 - y3) * ay + (z1 - z3) * az) / dValue;
		return new AcsVector3f(x3 + x2 * kValue, y3 + y2 * kValue, z3 + z2 * kValue);
	}

	/**
	 * 计算两点的三维距离
	 * @param v1 点1
	 * @param v2 点2
	 * @return 三维距离
	 */
	public float distance3D(AcsVector3f v1, AcsVector3f v2) {
		if (v1 == null) {
			return -1;
		}
		if (v2 == null) {
			return -1;
		}

		return (float) Math.sqrt(Math.pow(v1.x - v2.x, 2) + Math.pow(v1.y - v2.y, 2) + Math.pow(v1.z - v2.z, 2));
	}

	/**
	 * 计算两点的三维距离
	 * @param v1 点1
	 * @param v2 点2
	 * @return 三维距离
	 */
	public float distanceBetweenPoints(Point3D v1, Point3D v2) {
		if (v1 == null) {
			return -1;
		}
		if (v2 == null) {
			return -1;
		}

		return this.distance3D(v1.toVector3f(), v2.toVector3f());
	}

	/**
	 * 点到线段上最近的点
	 * @param startPoint 线段端点
	 * @param endPoint 线段端点
	 * @param point 点
	 * @return 最近的点
	 */
	public AcsVector3f closestPointOnSegment(AcsVector3f startPoint, AcsVector3f endPoint, AcsVector3f point) {
		if (startPoint == null) {
			return null;
		}
		if (endPoint == null) {
			return null;
		}
		if (point == null) {
			return null;
		}

		// 起点与终点重合的情况 则视为没有投影点,返回起点
		if (Math.abs(endPoint.getX() - startPoint.getX()) <= 0.00001f && Math.abs(endPoint.getZ() - startPoint.getZ()) <= 0.00001f) {
			return startPoint;
		}
		float projX; // 投影点的x
		float projZ; // 投影点的z
		// Axis-parallel segments clamp the point's coordinate along the segment to the segment's
		// range.
		if (Math.abs(endPoint.getX() - startPoint.getX()) <= 0.00001f) {
			projX = (endPoint.getX() + startPoint.getX()) / 2;
			projZ = point.getZ();

			// 判断此点的z是否在线段z的取值范围内
			float minZ = startPoint.getZ();
			float maxZ = endPoint.getZ();
			if (minZ > maxZ) {
				// line1End1.z>line1End2.z后中转
				minZ = endPoint.getZ();
				maxZ = startPoint.getZ();

			}

			// 小于最小z将最小z定为新点的z,大于最大z将最大z定为新点的z
			if (point.getZ() < minZ) {
				projZ = minZ;
			} else if (point.getZ() > maxZ) {
				projZ = maxZ;
			}
		} else if (Math.abs(endPoint.getZ() - startPoint.getZ()) <= 0.00001f) {
			projZ = (endPoint.getZ() + startPoint.getZ()) / 2;
			projX = point.getX();

			// 判断此点的x是否在线段x的取值范围内
			float minX = startPoint.getX();
			float maxX = endPoint.getX();
			if (minX > maxX) {
				// line1End1.x>line1End2.x后中转
				minX = endPoint.getX();
				maxX = startPoint.getX();

			}
			// 小于最小x将最小x定为新点的x,大于最大x将最大x定为新点的x
			if (point.getX() < minX) {
				projX = minX;
			} else if (point.getX() > maxX) {
				projX = maxX;
			}
		} else {
			float k = (endPoint.getZ() - startPoint.getZ()) / (endPoint.getX() - startPoint.getX());// 线段所在直线的斜率
			projX = (float) ((Math.pow(k, 2) * startPoint.getX() + (point.getZ() - startPoint.getZ()) * k + point.getX()) / (Math.pow(k, 2) + 1));
			float v = k * (projX - startPoint.getX());
			projZ = v + startPoint.getZ();

			// 判断此点的z是否在线段z的取值范围内
			float minZ = startPoint.getZ();
			float maxZ = endPoint.getZ();
			if (minZ > maxZ) {
				// line1End1.z>line1End2.z后中转
				minZ = endPoint.getZ();
				maxZ = startPoint.getZ();

			}
			// 如果新点的Z不在minZ,maxZ范围内，取较近的端点
			if (projZ < minZ || projZ > maxZ) {
				float dtt1 = this.distance3D(point, startPoint);
				float dtt2 = this.distance3D(point, endPoint);
				if (dtt1 < dtt2) {
					projX = startPoint.x;
					projZ = startPoint.z;
				} else {
					projX = endPoint.x;
					projZ = endPoint.z;
				}
			}

		}
		// The result keeps the point's y; only x and z are computed.
		return new AcsVector3f(projX, point.getY(), projZ);
	}

	public AcsVector3f getLerpPointOnSegment(LineSegment line, float interpolant) {
		if (line == null) {
			return null;
		}

		Point3D startPoint;
		if ((startPoint = line.getStart()) == null) {
			return null;
		}

		Point3D endPoint;
		if ((endPoint = line.getEnd()) == null) {
			return null;
		}

		return this.lerpPoint(startPoint.toVector3f(), endPoint.toVector3f(), interpolant);
	}

	/**
	 * 在x,z平面上按比例插值，y取起点的y
	 */
	public AcsVector3f lerpPoint(AcsVector3f startPoint, AcsVector3f endPoint, float interpolant) {
		if (startPoint == null) {
			return null;
		}
		if (endPoint == null) {
			return null;
		}

		// interpolant is not clamped. 0 gives the start, 1 the end and 0.5 the midpoint; values
		// outside 0..1 extrapolate.
		float v2x = startPoint.getX() * (1 - interpolant) + endPoint.getX() * interpolant;
		float v1x = startPoint.getZ() * (1 - interpolant) + endPoint.getZ() * interpolant;
		float y = startPoint.getY();

		return new AcsVector3f(v2x, y, v1x);
	}

	public AcsVector3f getPointAtDistanceOnSegment(LineSegment line, float distance) {
		if (line == null) {
			return null;
		}

		Point3D startPoint;
		if ((startPoint = line.getStart()) == null) {
			return null;
		}

		Point3D endPoint;
		if ((endPoint = line.getEnd()) == null) {
			return null;
		}

		return this.movePointTowards(startPoint.toVector3f(), endPoint.toVector3f(), distance);
	}

	/**
	 * 从起点朝终点方向移动指定距离后的点(x,z平面)，y取起点的y
	 */
	public AcsVector3f movePointTowards(AcsVector3f startPoint, AcsVector3f endPoint, float distance) {
		if (startPoint == null) {
			return null;
		}
		if (endPoint == null) {
			return null;
		}

		// The step is scaled by the 3D distance while only x and z move, so end points at
		// different heights give a shorter x,z step. Coincident end points give null.
		float d = this.distance3D(startPoint, endPoint);
		if (d == 0) {
			return null;
		}

		// distance is not clamped. Values above the segment length pass the end point, and
		// negative values move away from it.
		float v2x = (endPoint.getX() - startPoint.getX()) * distance / d + startPoint.getX();
		float v1x = (endPoint.getZ() - startPoint.getZ()) * distance / d + startPoint.getZ();
		float y = startPoint.getY();

		return new AcsVector3f(v2x, y, v1x);
	}

	/**
	 * 计算三点的法线
	 * @param v1 点1
	 * @param v2 点2
	 * @param v3 点3
	 * @return 单位法线，三点共线时为零向量
	 */
	public AcsVector3f computeTriangleNormal(AcsVector3f v1, AcsVector3f v2, AcsVector3f v3) {
		// U runs from v1 to v2 and V from v2 to v3, so reversing the order of the points flips the
		// normal. Null points are not checked.
		float Ux = v2.x - v1.x;
		float Uy = v2.y - v1.y;
		float Uz = v2.z - v1.z;
		float Vx = v3.x - v2.x;
		float Vy = v3.y - v2.y;
		float Vz = v3.z - v2.z;
		float Nx = Uy * Vz - Uz * Vy;
		float Ny = Uz * Vx - Ux * Vz;
		float Nz = Ux * Vy - Uy * Vx;

		float nLen = (float) Math.sqrt(Nx * Nx + Ny * Ny + Nz * Nz);

		if (nLen == 0) {
			return new AcsVector3f(0, 0, 0);
		}

		return new AcsVector3f(Nx / nLen, Ny / nLen, Nz / nLen);
	};

	/**
	 * 获取投影点占线段的比例
	 * @param line 线段
	 * @param projectionPoint 投影点
	 * @return 投影点占线段的比例
	 */
	public float getProjectionRatio(LineSegment line, AcsVector3f projectionPoint) {
		if (line == null) {
			return 0;
		}

		Point3D startPoint;
		if ((startPoint = line.getStart()) == null) {
			return 0;
		}

		Point3D endPoint;
		if ((endPoint = line.getEnd()) == null) {
			return 0;
		}

		if (projectionPoint == null) {
			return 0;
		}

		// This is a ratio of unsigned lengths from the start. The point is not projected, so a
		// point before the start still gives a positive ratio.
		LineSegment l = new LineSegment(startPoint, new Point3D(projectionPoint));

		float lLength = l.getLength();
		float lineLength = new LineSegment(startPoint, endPoint).getLength();
		// A zero-length segment yields 0.
		if (lineLength == 0) {
			return 0;
		}

		return lLength / lineLength;
	}
}
