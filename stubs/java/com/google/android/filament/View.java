/*
 * Stand-in for Filament (com.google.android.filament, not served; a renderer): a view with its colour
 * grading.
 */
package com.google.android.filament;

public class View {
  private ColorGrading colorGrading;

  public ColorGrading getColorGrading() {
    return colorGrading;
  }

  public void setColorGrading(ColorGrading colorGrading) {
    this.colorGrading = colorGrading;
  }
}
