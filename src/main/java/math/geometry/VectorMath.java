package math.geometry;

import android.renderscript.Matrix4f;

import com.jalbevik.acs.common.vo.load.AcsVector3f;

/**
 * 向量运算接口
 */

public class VectorMath
{
    /**
     * 求向量v1,v2的叉乘
     *
     * @param v1
     * v1向量
     * @param v2
     * v2向量
     * @return 叉乘向量
     */
    public static AcsVector3f cross(AcsVector3f v1, AcsVector3f v2)
    {
        return new AcsVector3f(v1.y * v2.z - v1.z * v2.y, v1.z * v2.x - v1.x * v2.z, v1.x * v2.y - v1.y * v2.x);
    }

    /**
     * 求a0和a1的最大值
     *
     * @param a0
     * a0
     * @param a1
     * a1
     * @return 最大值
     */
    public static float max(float a0, float a1)
    {
        if (a0 > a1)
        {
            return a0;
        }

        return a1;
    }

    /**
     * 得到a0、a1的最小值
     *
     * @param a0
     * a0
     * @param a1
     * a1
     * @return 返回最小值
     */
    public static float min(float a0, float a1)
    {
        if (a0 < a1)
        {
            return a0;
        }

        return a1;
    }

    /**
     * 求向量v绕Y轴旋转angle的结果
     *
     * @param v
     * 基准向量
     * @param angle
     * 角度
     * @return 旋转后的结果向量
     */
    public static AcsVector3f rotatedY(AcsVector3f v, float angle)
    {
        if (null == v)
        {
            return null;
        }

        float radians = (float) Math.toRadians(angle);
        AcsVector3f result = new AcsVector3f(0, 0, 0);

        result.z = (float) (v.z * Math.cos(radians) - v.x * Math.sin(radians));
        result.x = (float) (v.x * Math.cos(radians) + v.z * Math.sin(radians));
        result.y = v.y;

        return result;
    }

    /**
     * 将向量v绕Y轴旋转angle（直接修改v）
     *
     * @param v
     * 基准向量
     * @param angle
     * 角度
     */
    public static void rotateYInPlace(AcsVector3f v, float angle)
    {
        float radians = (float) Math.toRadians(angle);
        float z = (float) (v.z * Math.cos(radians) - v.x * Math.sin(radians));
        v.x = (float) (v.x * Math.cos(radians) + v.z * Math.sin(radians));
        v.z = z;
    }

    /**
     * 将点v经过矩阵转换
     *
     * @param matrix
     * 矩阵
     * @param v
     * 点v
     * @param w
     * w
     * @return 返回转换后的点
     */
    public static AcsVector3f transform(Matrix4f matrix, AcsVector3f v, float w)
    {
        if (null == matrix)
        {
            return null;
        }

        if (null == v)
        {
            return null;
        }

        AcsVector3f transformedPoint = null;

        float[] matrixArray = matrix.getArray();
        float x = matrixArray[0] * v.x + matrixArray[4] * v.y + matrixArray[8]
                * v.z + matrixArray[12] * w;
        float y = matrixArray[1] * v.x + matrixArray[5] * v.y + matrixArray[9]
                * v.z + matrixArray[13] * w;
        float z = matrixArray[2] * v.x + matrixArray[6] * v.y + matrixArray[10]
                * v.z + matrixArray[14] * w;

        transformedPoint = new AcsVector3f(x, y, z);

        return transformedPoint;
    }
}
