package com.crittercism.pblf;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.RandomAccess;

public final class ProtoUtil {
  static final Charset UTF_8 = Charset.forName("UTF-8");
  static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
  static final public byte[] EMPTY_BYTES = new byte[0];

  static {
    // Touch the buffer and input helpers with the empty array at class load.
    ByteBuffer.wrap(EMPTY_BYTES);
    ByteInput.newInstance(EMPTY_BYTES);
  }

  static <T> T checkNotNull(T reference) {
    return Objects.requireNonNull(reference);
  }

  static <T> T checkNotNull(T reference, String message) {
    return Objects.requireNonNull(reference, message);
  }

  static public interface EnumLite {
    public int getNumber();
  }

  public interface  EnumList<T extends EnumLite> {}

  public interface RandomAccessList extends List, RandomAccess {}

  /**
   * Returns whether the byte array is a valid UTF-8.
   */
  public static boolean isUtf8(byte[] value) {
    return Utf8Validator.isValid(value);
  }

  public static String toStringUtf8(byte[] value) {
    return new String(value, ProtoUtil.UTF_8);
  }

  public static int hashEnum(EnumLite e) {
    return e.getNumber();
  }

  public static int hashEnumList(List<? extends EnumLite> list) {
    int hash = 1;
    for (EnumLite e : list) {
      // Same 31-multiplier scheme as List.hashCode, with each element's enum number as its hash;
      // an empty list hashes to 1.
      hash = 31 * hash + hashEnum(e);
    }
    return hash;
  }


  public static int hashBytes(byte[] bytes) {
    int h = updateHash(bytes.length, bytes, 0, bytes.length);
    // Zero is mapped to 1, so the result is never 0. An empty array is seeded with length 0, folds
    // to 0 and returns 1.
    return h == 0 ? 1 : h;
  }

  /**
   * Folds the given range of bytes into h the way String.hashCode() folds
   * characters: h = 31 * h + b for each byte.
   */
  static int updateHash(int h, byte[] bytes, int offset, int length) {
    for (int i = offset; i < offset + length; i++) {
      // Bytes are added as signed values, so 0xFF contributes -1, not 255.
      h = 31 * h + bytes[i];
    }
    return h;
  }

  public static int hashLong(long n) {
    // XORs the high 32 bits into the low 32 bits before truncating; n = 1L << 32 hashes to 1.
    return (int) (n ^ (n >>> 32));
  }

  public static int hashBoolean(boolean b) {
    // Same constants as Boolean.hashCode.
    return b ? 1231 : 1237;
  }
  
}
