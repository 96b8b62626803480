/*
 * Collects every non-null model object from the main floor container, records each one's bottom
 * footprint as flat xyz floats with its point count, and merges their corners into one x/z
 * bounding box. rebuild() turns this into three buffers: an enlarged two-triangle ground quad, one
 * point count per room, and all footprints concatenated in room order. draw() hands those buffers,
 * the shared base color buffer and the current matrix to the native ground shader, and draws
 * nothing until a rebuild has produced the quad. Both methods synchronize on the single instance,
 * so a draw cannot interleave with a rebuild.
 */
package app.ceiling;

import com.jalbevik.acs.common.vo.load.AcsVector3f;
import com.jalbevik.acs.jni.d3.JniD3ShaderFactory;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderGroundVO;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import app.acs.webview.SceneRenderer;
import app.floorplan.Point3D;
import app.error.ErrorReporter;
import app.util.EventTracker;
import app.util.GeometryHelper;

/**
 * Builds and draws the ground beneath all rooms
 */
public class GroundRenderer {
    /**
     * Factor applied to the rooms' half-extent around their center in buildBoundsMesh, so the
     * ground is ten times as wide and deep as the rooms' combined bounds.
     */
    private final float scale = 10f;

    /**
     * Number of non-null objects seen by the last rebuild; it is also the number of entries in
     * roomNodeCountBF.
     */
    private int roomCount = 0;
    private IntBuffer roomNodeCountBF = null;
    /**
     * Sum of all footprint point counts, which is the number of xyz triples in
     * roomsNodeLocationBF.
     */
    private int roomsNodeCount = 0;
    private FloatBuffer roomsNodeLocationBF = null;

    private static GroundRenderer instance = new GroundRenderer();

    public static GroundRenderer getInstance() {
        return instance;
    }

    private GroundRenderer() {

    }

    /**
     * Reads the container once and replaces all buffers; counts and locations are filled in the
     * same loop, so entry k of the count buffer describes the k-th run of triples in the location
     * buffer.
     */
    public synchronized void rebuild() {
        List<Integer> tmpCountBF = new ArrayList<>();
        List<float[]> tmpLocationBF = new ArrayList<>();

        // The instance is reused, so totals from the previous rebuild must be cleared before
        // summing.
        roomCount = 0;
        roomsNodeCount = 0;

        // Both stay null when no object yields a corner, which makes buildBoundsMesh return null
        // and draw skip.
        AcsVector3f minCorner = null;
        AcsVector3f maxCorner = null;

        MainFloorContainer container = MainFloorContainer.getInstance();
        List<ModelObject> list = container.getNodes();
        for (ModelObject item : list) {
            if (item == null) {
                continue;
            }
            roomCount++;

            List<Point3D> points = item.getBottomFootprint();
            float[] tmpFloat = toFloatArray(points);
            // The count is in points, not floats: a 4-point footprint adds 4 to roomsNodeCount and
            // 12 floats to the location list.
            Integer count = points.size();
            tmpCountBF.add(count);
            roomsNodeCount += count;
            tmpLocationBF.add(tmpFloat);

            AcsVector3f candidate = item.getMinCorner();
            // The first non-null corner is kept as returned; later objects only lower its x and z,
            // so y stays that first corner's height and becomes the ground height.
            if (minCorner == null) {
                minCorner = item.getMinCorner();
            } else {
                if (candidate != null) {
                    if (candidate.x < minCorner.x) {
                        minCorner.x = candidate.x;
                    }
                    if (candidate.z < minCorner.z) {
                        minCorner.z = candidate.z;
                    }
                }
            }

            candidate = item.getMaxCorner();
            if (maxCorner == null) {
                maxCorner = item.getMaxCorner();
            } else {
                // A null corner on a later object is ignored rather than resetting the running
                // bounds.
                if (candidate != null) {
                    if (candidate.x > maxCorner.x) {
                        maxCorner.x = candidate.x;
                    }
                    if (candidate.z > maxCorner.z) {
                        maxCorner.z = candidate.z;
                    }
                }
            }
        }

        this.positionBF = buildBoundsMesh(minCorner, maxCorner);
        this.roomNodeCountBF = buildNodeCountBuffer(tmpCountBF);
        this.roomsNodeLocationBF = buildNodeLocationBuffer(tmpLocationBF, roomsNodeCount);
    }

    /**
     * Flattens points into consecutive x, y, z triples in list order; an empty list gives an empty
     * array.
     */
    private float[] toFloatArray(List<Point3D> points) {
        int count = points.size();
        float[] result = new float[count * 3];
        int offset = 0;
        for (int i = 0; i < count; i++) {
            Point3D next = points.get(i);
            offset = i * 3;
            result[offset] = next.getX();
            offset++;
            result[offset] = next.getY();
            offset++;
            result[offset] = next.getZ();
        }
        return result;
    }

    /**
     * Ground quad vertices; null means no bounds were found and draw has nothing to render.
     */
    private FloatBuffer positionBF = null;

    // Two triangles covering the rooms' bounds, enlarged by scale around their center
    private FloatBuffer buildBoundsMesh(AcsVector3f minPoint, AcsVector3f maxPoint) {
        if (minPoint == null) {
            return null;
        }
        if (maxPoint == null) {
            return null;
        }

        // The center uses minPoint.y, so the whole quad lies flat at the lowest recorded corner
        // height.
        AcsVector3f center = new AcsVector3f((minPoint.x + maxPoint.x) * 0.5f,
                minPoint.y, (minPoint.z + maxPoint.z) * 0.5f);

        // Example: bounds x 0..4 and z 0..2 give center (2, 1); left is 2 + (0 - 2) * 10 = -18,
        // right 22, near -9, far 11.
        float left = center.x + (minPoint.x - center.x) * scale;
        float near = center.z + (minPoint.z - center.z) * scale;
        float right = center.x + (maxPoint.x - center.x) * scale;
        float far = center.z + (maxPoint.z - center.z) * scale;

        AcsVector3f leftNear = new AcsVector3f(left, minPoint.y, near);
        AcsVector3f rightFar = new AcsVector3f(right, minPoint.y, far);
        AcsVector3f leftFar = new AcsVector3f(left, minPoint.y, far);
        AcsVector3f rightNear = new AcsVector3f(right, minPoint.y, near);

        // Six vertices form two triangles, leftNear-leftFar-rightFar and
        // leftNear-rightFar-rightNear, sharing the diagonal; draw passes node size 6 to match.
        float[] vertices = new float[18];
        vertices[0] = leftNear.x;
        vertices[1] = leftNear.y;
        vertices[2] = leftNear.z;
        vertices[3] = leftFar.x;
        vertices[4] = leftFar.y;
        vertices[5] = leftFar.z;
        vertices[6] = rightFar.x;
        vertices[7] = rightFar.y;
        vertices[8] = rightFar.z;
        vertices[9] = leftNear.x;
        vertices[10] = leftNear.y;
        vertices[11] = leftNear.z;
        vertices[12] = rightFar.x;
        vertices[13] = rightFar.y;
        vertices[14] = rightFar.z;
        vertices[15] = rightNear.x;
        vertices[16] = rightNear.y;
        vertices[17] = rightNear.z;

        GeometryHelper helper = GeometryHelper.getInstance();
        return helper.toFloatBuffer(vertices);
    }

    private IntBuffer buildNodeCountBuffer(List<Integer> counts) {
        int count = counts.size();
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            result[i] = counts.get(i);
        }
        GeometryHelper helper = GeometryHelper.getInstance();
        return helper.toIntBuffer(result);
    }

    private FloatBuffer buildNodeLocationBuffer(List<float[]> list, int nodesCount) {
        // With no rooms the helper's zero vertex buffer is returned instead of building an empty
        // array.
        if (list.size() <= 0) {
            GeometryHelper helper = GeometryHelper.getInstance();
            return helper.getZeroVertexBuffer();
        }

        // Sized from roomsNodeCount, which must equal the total triples across the list, or the
        // copy below overruns or leaves trailing zeros.
        float[] result = new float[nodesCount * 3];
        int offset = 0;

        for (float[] item : list) {
            int count = item.length;
            for (int i = 0; i < count; i++) {
                result[offset] = item[i];
                offset++;
            }
        }

        GeometryHelper helper = GeometryHelper.getInstance();
        return helper.toFloatBuffer(result);
    }

    public synchronized void draw(float[] finalMatrix) {
        try {
            // The start time is taken before the null check, so an early return records no timing.
            long startAt = EventTracker.getInstance().getValue();
            if (positionBF == null) {
                return;
            }

            JniD3ShaderGroundVO vo = new JniD3ShaderGroundVO();
            vo.setFinalMatrix(finalMatrix);
            vo.setCurrMatrix(SceneRenderer.matrixState.getCurrentMatrix());
            vo.setRoomCount(roomCount);
            vo.setRoomNodeCountBF(roomNodeCountBF);
            vo.setRoomsNodeCount(roomsNodeCount);
            vo.setRoomsNodeLocationBF(roomsNodeLocationBF);
            vo.setColorBF(ModelObject.baseColorBuffer);
            vo.setPositionBF(positionBF);
            // Matches the six vertices written by buildBoundsMesh.
            vo.setNodeSize(6);
            JniD3ShaderFactory.drawGround(vo);

            EventTracker.getInstance().track("AcsD3Ground.draw", startAt);
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }
}
