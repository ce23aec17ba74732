/*
 * Stand-in for Filament (com.google.android.filament, not served; a renderer): the engine that owns
 * buffers, material instances and renderables. It renders nothing; it keeps what it is handed so
 * the calling code can run.
 */
package com.google.android.filament;

import java.util.HashMap;
import java.util.Map;

public class Engine {
  /** Engine settings written by the caller. */
  public static class Config {
    public long resourceAllocatorCacheSizeMB;
    public boolean disableHandleUseAfterFreeCheck;
  }

  private final Config config = new Config();
  private final Map<Integer, MaterialInstance> renderableMaterials = new HashMap<>();
  private int nextEntity = 1;

  public static Engine create() {
    return new Engine();
  }

  public Config getConfig() {
    return config;
  }

  /** A new entity id, as Filament's EntityManager hands out. */
  public int createEntity() {
    return nextEntity++;
  }

  void setRenderableMaterial(int entity, MaterialInstance materialInstance) {
    renderableMaterials.put(entity, materialInstance);
  }

  public MaterialInstance getRenderableMaterial(int entity) {
    return renderableMaterials.get(entity);
  }

  public void destroyVertexBuffer(VertexBuffer vertexBuffer) {
    vertexBuffer.destroyed = true;
  }

  public void destroyIndexBuffer(IndexBuffer indexBuffer) {
    indexBuffer.destroyed = true;
  }

  public void destroyMaterialInstance(MaterialInstance materialInstance) {
    materialInstance.destroyed = true;
  }

  public void flush() {
  }

  public void flushAndWait() {
  }
}
