/*
 * Holds one sample: its timestamp in microseconds and its byte data, both set once.
 */
package technology.cariad.cat.audiostream.audio.sink;

class SampleBuffer {
    public final long timestampUs;
    public final byte[] data;

    public SampleBuffer(long timestampUs, byte[] data) {
        super();

        this.timestampUs = timestampUs;
        this.data = data;
    }
}
