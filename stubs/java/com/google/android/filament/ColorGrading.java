/*
 * Stand-in for Filament (com.google.android.filament, not served; a renderer): colour grading settings.
 */
package com.google.android.filament;

/**
 * Keeps only quality and tone mapper; build ignores the engine, unlike Filament's native build.
 */
public class ColorGrading {
  public enum QualityLevel { LOW, MEDIUM, HIGH, ULTRA }

  public final QualityLevel quality;
  public final ToneMapper toneMapper;

  ColorGrading(QualityLevel quality, ToneMapper toneMapper) {
    this.quality = quality;
    this.toneMapper = toneMapper;
  }

  public static class Builder {
    private QualityLevel quality = QualityLevel.MEDIUM;
    private ToneMapper toneMapper;

    public Builder quality(QualityLevel quality) {
      this.quality = quality;
      return this;
    }

    public Builder toneMapper(ToneMapper toneMapper) {
      this.toneMapper = toneMapper;
      return this;
    }

    public ColorGrading build(Engine engine) {
      return new ColorGrading(quality, toneMapper);
    }
  }
}
