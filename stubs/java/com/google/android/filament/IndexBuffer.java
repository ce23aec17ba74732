/*
 * Stand-in for Filament (com.google.android.filament, not served; a renderer): an index buffer that holds
 * the last data written into it.
 */
package com.google.android.filament;

import java.nio.Buffer;

public class IndexBuffer {
  public final int indexCount;
  public Buffer buffer;
  boolean destroyed;

  IndexBuffer(int indexCount) {
    this.indexCount = indexCount;
  }

  public int getIndexCount() {
    return indexCount;
  }

  public void setBuffer(Engine engine, Buffer buffer) {
    this.buffer = buffer;
  }

  public static class Builder {
    public enum IndexType { USHORT, UINT }

    private int indexCount;

    public Builder indexCount(int indexCount) {
      this.indexCount = indexCount;
      return this;
    }

    public Builder bufferType(IndexType indexType) {
      return this;
    }

    public IndexBuffer build(Engine engine) {
      return new IndexBuffer(indexCount);
    }
  }
}
