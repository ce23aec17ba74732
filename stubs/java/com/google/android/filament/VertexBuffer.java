/*
 * Stand-in for Filament (com.google.android.filament, not served; a renderer): a vertex buffer that holds
 * the last data written into each of its buffers.
 */
package com.google.android.filament;

import java.nio.Buffer;

/**
 * Keeps counts and each index's last buffer; unlike Filament, the builder ignores attribute
 * layouts and setBufferAt uploads nothing to the engine.
 */
public class VertexBuffer {
  public enum VertexAttribute { POSITION, TANGENTS, COLOR, UV0, UV1 }

  public enum AttributeType { FLOAT2, FLOAT3, FLOAT4, USHORT2, UBYTE4 }

  public final int vertexCount;
  public final Buffer[] buffers;
  boolean destroyed;

  VertexBuffer(int bufferCount, int vertexCount) {
    this.vertexCount = vertexCount;
    this.buffers = new Buffer[bufferCount];
  }

  public int getVertexCount() {
    return vertexCount;
  }

  public void setBufferAt(Engine engine, int bufferIndex, Buffer buffer) {
    buffers[bufferIndex] = buffer;
  }

  public static class Builder {
    private int bufferCount = 1;
    private int vertexCount;

    public Builder bufferCount(int bufferCount) {
      this.bufferCount = bufferCount;
      return this;
    }

    public Builder vertexCount(int vertexCount) {
      this.vertexCount = vertexCount;
      return this;
    }

    public Builder attribute(VertexAttribute attribute, int bufferIndex, AttributeType attributeType, int byteOffset, int byteStride) {
      return this;
    }

    public VertexBuffer build(Engine engine) {
      return new VertexBuffer(bufferCount, vertexCount);
    }
  }
}
