/*
 * Plain mutable holder of audio output settings with defaults (surround on, no volume offset),
 * handed to the CNCServer and read when CNC audio settings messages are built.
 */
package technology.cariad.cat.audiostream.audio;

public class AudioSettings {
    public int volumeOffset = 0;
    public boolean surroundSound = true;
    public int threeDimensionalSound = 2;

    public int getThreeDimensionalSound() {
        return threeDimensionalSound;
    }

    public boolean isSurroundSound() {
        return surroundSound;
    }

    public int getVolumeOffset() {
        return volumeOffset;
    }

    @Override
    public String toString() {
        return "AudioSettings{" +
                "volumeOffset=" + volumeOffset +
                ", surroundSound=" + surroundSound +
                ", threeDimensionalSound=" + threeDimensionalSound +
                '}';
    }
}
