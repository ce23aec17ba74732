/*
 * Stand-in for Filament (com.google.android.filament, not served; a renderer): tone mappers.
 */
package com.google.android.filament;

public class ToneMapper {
  public static class Linear extends ToneMapper {
  }
}
