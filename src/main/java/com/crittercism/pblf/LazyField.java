package com.crittercism.pblf;

import java.util.Objects;

public class LazyField {

  static {
    ExtensionRegistry.getEmptyRegistry();
  }

  // The extension registry used when parsing the delayed bytes.
  private ExtensionRegistry extensionRegistry;

  /**
   * The raw bytes of the field that have not been parsed yet. Could be
   * {@code null}.
   */
  private ByteString delayedBytes;

  /** All instances share one hash code. */
  @Override
  public int hashCode() {
    // equals may compare a parsed value on one side with raw bytes on the other, so no
    // field-derived hash would stay consistent with it.
    return 1;
  }



  /**
   * The parsed value; available after setValue or getValue is called.
   */
  private volatile ProtoMessage value;
  private volatile ByteString memoizedBytes;


  /**
   * Constructs an empty LazyField without an ExtensionRegistry. Before a value
   * is set, {@link #toByteString()} returns empty bytes and
   * {@link #getSerializedSize()} returns 0.
   */
  public LazyField() {
  }

  /**
   * Constructs a LazyField from an immutable bytes reference that represents
   * the serialization of its value; the bytes are parsed on first access.
   */
  public LazyField(ExtensionRegistry extensionRegistry, ByteString bytes) {
    this.extensionRegistry = Objects.requireNonNull(extensionRegistry,
        "found null ExtensionRegistry");
    this.delayedBytes = Objects.requireNonNull(bytes, "found null ByteString");
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof LazyField)) {
      return false;
    }

    LazyField other = (LazyField) o;
    // The volatile field is read once per side, so all the branch checks below see the same
    // snapshot.
    ProtoMessage value1 = value;
    ProtoMessage value2 = other.value;
    if (value1 == null && value2 == null) {
      // Neither side is parsed, so equality is decided on the encoded bytes alone.
      return toByteString().equals(other.toByteString());
    } else if (value1 != null && value2 != null) {
      return value1.equals(value2);
    } else if (value1 != null) {
      // The unparsed side is parsed with this side's default instance, which caches a value in the
      // other field as a side effect.
      return value1.equals(other.getValue(value1.getDefaultMessageInstance()));
    } else {
      return getValue(value2.getDefaultMessageInstance()).equals(value2);
    }
  }

  /**
   * Get the field's value, parsing the delayed bytes with the parser of the
   * given default instance if needed. The value is cached, so later calls
   * are fast.
   */
  public ProtoMessage getValue(ProtoMessage defaultInstance) {
    ensureValue(defaultInstance);
    return value;
  }

  /**
   * Sets the field's value, dropping any delayed or memoized bytes, and
   * returns the previous value.
   */
  public ProtoMessage setValue(ProtoMessage value) {
    ProtoMessage originalValue = this.value;
    // Both byte caches are cleared so that size and toByteString follow the new value instead of
    // stale bytes.
    this.delayedBytes = null;
    this.memoizedBytes = null;
    this.value = value;
    return originalValue;
  }

  /**
   * Get the number of bytes required to encode the value.
   */
  public int getSerializedSize() {
    // Cached bytes take priority over the value. Unparsed bytes are measured without parsing them.
    if (memoizedBytes != null) {
      return memoizedBytes.size();
    }
    else if (delayedBytes != null) {
        return delayedBytes.size();
      }
    else if (value != null) {
      return value.getSerializedSize();
    }
    else {
      return 0;
    }
  }

  /**
   * Get the raw bytes of the encoded value.
   */
  public ByteString toByteString() {
    // Fast path for a LazyField with lazy bytes.
    if (memoizedBytes != null) {
      return memoizedBytes;
    } else if (delayedBytes != null) {
      return delayedBytes;
    }

    // Double-checked under the lock. memoizedBytes is volatile, so the unlocked read above sees a
    // fully published reference.
    synchronized (this) {
      if (memoizedBytes != null) {
        return memoizedBytes;
      }
      if (value == null) {
        // With no value and no bytes, the encoding is empty, which matches getSerializedSize
        // returning 0.
        memoizedBytes = ByteString.EMPTY;
      } else {
        memoizedBytes = value.toByteString();
      }
      return memoizedBytes;
    }
  }

  private void ensureValue(ProtoMessage defaultInstance) {
    if (value != null) {
      return;
    }
    synchronized (this) {
      // Rechecked under the lock so that concurrent callers parse the bytes at most once.
      if (value != null) {
        return;
      }
      try {
        if (delayedBytes != null) {
          value = (ProtoMessage) defaultInstance.getMessageParser().parseFrom(delayedBytes, extensionRegistry);
          // The original bytes are kept, so toByteString returns them without reserializing the
          // parsed value.
          memoizedBytes = delayedBytes;
        } else {
          value = defaultInstance;
          memoizedBytes = ByteString.EMPTY;
        }
      } catch (MessageParseException e) {
        // A parse failure is not thrown: the field reads as the default instance and encodes as
        // empty bytes.
        value = defaultInstance;
        memoizedBytes = ByteString.EMPTY;
      }
    }
  }

}
