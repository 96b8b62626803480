/*
 * Decodes big-endian floats: bytesToFloat combines four bytes with b[0] highest into IEEE 754
 * bits, and bytesToFloats decodes each whole group of four, so 10 bytes give 2 floats.
 */
package app.util;

public class ByteConverter {
  public static float bytesToFloat(byte b[]) {
    int bits = (((b[0] & 0xFF) << 8 | (b[1] & 0xFF)) << 8 | (b[2] & 0xFF)) << 8 | (b[3] & 0xFF);
    return Float.intBitsToFloat(bits);
  }

  public static float[] bytesToFloats(byte[] bytes) {
    if (bytes == null) {
      return null;
    }
    int n = bytes.length/4;
    float[] floats = new float[n];
    byte[] ary = new byte[4];
    for (int i = 0; i < n; i++) {
      ary[0] = bytes[i*4];
      ary[1] = bytes[i*4+1];
      ary[2] = bytes[i*4+2];
      ary[3] = bytes[i*4+3];
      floats[i] = bytesToFloat(ary);
    }
    return floats;
  }
}
