/*
 * Passes AudioData objects from a producer to a consumer through a bounded queue and keeps a small
 * stack of spare objects for reuse. Producers call obtainData, fill the object and hand it over
 * with offerData; consumers take it with receiveData and return it with recycleData. Both queue
 * calls wait at most 500 ms, and each records when it was last attempted.
 */
package technology.cariad.cat.audiostream.audio;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

class AudioBuffer {

    /**
     * With room for only 20 entries, offerData waits when the consumer falls behind.
     */
    public final ArrayBlockingQueue<AudioData> queue = new ArrayBlockingQueue<>(20);

    /**
     * The pool is a stack whose top index is poolTop, and -1 means it is empty.
     */
    public final AudioData[] pool = new AudioData[25];
    public int poolTop = -1;

    public long lastPutTime = System.currentTimeMillis();
    public long lastTakeTime = lastPutTime;

    public void clearQueue() {
        queue.clear();
    }

    /**
     * Reused objects keep every field from their last use, since nothing here resets them, so
     * callers must set all fields again.
     */
    public AudioData obtainData() {
        synchronized (pool) {
            if (poolTop > -1) {
                final AudioData data = pool[poolTop];
                if (data != null) {
                    poolTop--;
                    return data;
                }
            }
        }

        // This point is reached when the pool has no spare object, and a new one is made.
        return new AudioData();
    }

    public AudioData receiveData() throws InterruptedException {
        // The time is taken before waiting, so it marks the attempt, not the arrival; the result
        // is null if nothing came within 500 ms.
        lastTakeTime = System.currentTimeMillis();

        return queue.poll(500, TimeUnit.MILLISECONDS);
    }

    public boolean offerData(final AudioData data) throws InterruptedException {
        lastPutTime = System.currentTimeMillis();
        // This returns false if the queue stays full for 500 ms, and the object is then not
        // queued.
        return queue.offer(data, 500, TimeUnit.MILLISECONDS);
    }

    public void recycleData(final AudioData data) {
        synchronized (pool) {
            // Once 25 objects are held, further ones are not stored and are left to garbage
            // collection.
            if (poolTop + 1 < pool.length) {
                poolTop++;
                pool[poolTop] = data;
            }
        }
    }

    /**
     * Holds one chunk of audio: its bytes, their length and sample count, a timestamp, the task it
     * belongs to and a validity flag.
     */
    public static class AudioData {
        public AudioStreamTask task;

        public boolean valid;

        public byte[] data;
        public long timestamp;
        public int sampleCount;
        public int length;

        public AudioStreamTask getTask() {
            return task;
        }

        public byte[] getData() {
            return data;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public int getLength() {
            return length;
        }

        public int getSampleCount() {
            return sampleCount;
        }

        public boolean isValid() {
            return valid;
        }

        public void setTask(AudioStreamTask task) {
            this.task = task;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        public void setSampleCount(int sampleCount) {
            this.sampleCount = sampleCount;
        }
    }
}
