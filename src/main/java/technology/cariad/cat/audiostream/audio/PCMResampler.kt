/*
 * Downsamples interleaved little-endian 16-bit PCM: bytes become doubles, a tap filter runs over
 * the chunk together with preceding samples, linear interpolation moves to the new rate, and the
 * result is converted back to bytes. resamplePcm is the entry point and resample chains the filter
 * and interpolation steps. Taps come from a table keyed by rate pair, and a pair without an entry
 * gets one 1.0 tap. duplicateSamples and the block helpers separately double every frame. Nothing
 * is kept between calls; continuity across chunks rests on the lastData the caller passes in.
 */
package technology.cariad.cat.audiostream.audio

import androidx.annotation.IntRange
import androidx.annotation.Size
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.min

/*
 * Helper class to resample audio PCM data.
 */
object PCMResampler {
    /**
     * applyFilter multiplies the first of these 34 taps by the sample 33 frames back and the last
     * by the current sample; only the 48000 to 44100 pair has an entry.
     */
    private val coefficients = mapOf(
        (48000 to 44100) to doubleArrayOf(-0.000717366667042301,
            0.000820830550883739,
            -0.00060703605347973,
            -1.0E-18,
            0.000933532272500848,
            -0.001957987403564134,
            0.002704791075368412,
            -0.002773964245563457,
            0.001880287957897337,
            -1.1E-17,
            -0.002537471815209474,
            0.005061602840817287,
            -0.006699497035552577,
            0.006624036529332054,
            -0.004351739981659402,
            5.3E-17,
            0.005592603165118246,
            -0.010954085525956215,
            0.014292850131971267,
            -0.01398674795506588,
            0.009132305530973855,
            -2.5E-17,
            -0.011756407029280321,
            0.02324023825347606,
            -0.030820171713637448,
            0.03092281937440281,
            -0.020936184278833193,
            3.1E-17,
            0.0305342209608075,
            -0.06712355821239904,
            0.10457167200475691,
            -0.13699113011119093,
            0.15898360804799808,
            0.8338358986642593))

    /**
     * A block is one frame, holding every channel's sample at one index; for 16-bit stereo,
     * blockIndex 3 copies bytes 12 to 15.
     */
    fun extractBlock(
        buffer: ByteArray,
        blockIndex: Int,
        sampleSizeInBytes: Int,
        channelCount: Int,
    ): ByteArray {
        val blockSize = sampleSizeInBytes * channelCount
        return ByteArray(blockSize) { i -> buffer[blockIndex * blockSize + i] }
    }

    fun writeBlock(
        buffer: ByteArray,
        blockIndex: Int,
        sampleSizeInBytes: Int,
        channelCount: Int,
        blockData: ByteArray,
    ) = (sampleSizeInBytes * channelCount).let { blockSize ->
        repeat(blockSize) { i ->
            buffer[blockIndex * blockSize + i] = blockData[i]
        }
    }

    /**
     * Each frame is written twice in a row; bytes after the last whole frame stay zero, e.g. 10
     * bytes of 16-bit stereo give 16 written bytes in a 20-byte result.
     */
    fun duplicateSamples(
        inputBuffer: ByteArray,
        @Size(multiple = 8) bitsPerSample: Int,
        @IntRange(from = 1, to = 2) channelCount: Int,
    ): ByteArray {
        val sampleSizeInBytes = bitsPerSample / 8
        val resampledRawAudio = ByteArray(inputBuffer.size * 2)
        val samplesPerChannel = inputBuffer.size / (sampleSizeInBytes * channelCount)

        var currentIndex = 0
        repeat(samplesPerChannel) { index ->
            val block = extractBlock(inputBuffer, index, sampleSizeInBytes, channelCount)
            repeat(2) { _ ->
                writeBlock(resampledRawAudio, currentIndex, sampleSizeInBytes, channelCount, block)
                currentIndex++
            }
        }

        return resampledRawAudio
    }

    fun bytesToSamples(inputBuffer: ByteArray): DoubleArray {
        // Without rewind the position would sit at the end after put and the short view would be
        // empty; the view holds size / 2 shorts, so an odd last byte is dropped.
        val buffer = (ByteBuffer
            .allocate(inputBuffer.size)
            .order(ByteOrder.LITTLE_ENDIAN)
            .put(inputBuffer)
            .rewind() as ByteBuffer)
            .asShortBuffer()

        val shortsBuffer = ShortArray(buffer.capacity())
        buffer.get(shortsBuffer)

        return shortsBuffer.map { it.toDouble() }.toDoubleArray()
    }

    fun samplesToBytes(input: DoubleArray): ByteArray {
        val buffer =
            ByteBuffer.allocate(input.size * 2)
                .order(ByteOrder.LITTLE_ENDIAN)
                .rewind() as ByteBuffer

        // Values are clamped to the 16-bit range before toInt truncates, e.g. 40000.0 becomes
        // 32767; the view shares the array and keeps little-endian order.
        buffer.asShortBuffer().put(input.map {
            it.coerceIn(Short.MIN_VALUE.toDouble(), Short.MAX_VALUE.toDouble()).toInt().toShort()
        }.toShortArray())

        return buffer.array()
    }

    /**
     * With the single 1.0 tap, applyFilter has no history and passes every sample through
     * unchanged.
     */
    fun getCoefficients(inputSampleRate: Int, outputSampleRate: Int): DoubleArray =
        coefficients[inputSampleRate to outputSampleRate] ?: doubleArrayOf(1.0)

    fun applyFilter(
        inputBuffer: DoubleArray,
        channelCount: Int,
        lastData: DoubleArray,
        coefficients: DoubleArray
    ): DoubleArray {
        // History is counted in interleaved values: 33 frames times 2 channels is 66 for stereo.
        val historyLength = (coefficients.size - 1) * channelCount
        val lastSize = lastData.size

        val combinedBuffer =
            if (historyLength > 0) DoubleArray(inputBuffer.size + historyLength)
                .also { combinedBuffer ->
                    val sourceStart = (historyLength - lastSize).coerceAtLeast(0)
                    val sourceEnd = (lastSize - historyLength).coerceAtLeast(0)
                    lastData.copyInto(
                        destination = combinedBuffer,
                        destinationOffset = sourceStart,
                        startIndex = sourceEnd,
                        endIndex = lastSize,
                    )
                    inputBuffer.copyInto(combinedBuffer, historyLength)
                }
            else inputBuffer

        // Stepping by channelCount keeps the channels apart; the last tap multiplies
        // inputBuffer[i] itself.
        return DoubleArray(inputBuffer.size) { i ->
            coefficients.mapIndexed { j, coef ->
                combinedBuffer[(i + j * channelCount)] * coef
            }.sum()
        }
    }

    fun interpolate(
        inputBuffer: DoubleArray, channelCount: Int, ratio: Double
    ): DoubleArray {
        val maxIndex = inputBuffer.size - channelCount
        // Example: 960 stereo values at ratio 0.91875 give ceil(441) = 441 frames; clamping to
        // maxIndex, the last frame's start, prevents reads past the end.
        val frameCount = ceil(inputBuffer.size * ratio / channelCount).toInt()
        val outputBuffer = DoubleArray(channelCount * frameCount)

        val stepLength = 1 / ratio
        repeat(channelCount) { channel ->
            repeat(frameCount) { frame ->
                val x = frame * stepLength
                val xA = min(maxIndex, floor(x).toInt() * channelCount) + channel
                val xB = min(maxIndex, ceil(x).toInt() * channelCount) + channel

                // x % 1 is the fraction toward the next frame; when both indices clamp to one
                // frame, the weight is 0.
                val weight = if (xA == xB) 0.0 else x % 1
                val y = (1 - weight) * inputBuffer[xA] + weight * inputBuffer[xB]

                outputBuffer[frame * channelCount + channel] = y
            }
        }

        return outputBuffer
    }

    fun resample(
        inputBuffer: DoubleArray,
        channelCount: Int,
        inputSampleRate: Int,
        outputSampleRate: Int,
        ratio: Double,
        lastData: DoubleArray
    ): DoubleArray {
        val coefficients = getCoefficients(
            inputSampleRate = inputSampleRate,
            outputSampleRate = outputSampleRate
        )
        val filteredData = applyFilter(
            inputBuffer = inputBuffer,
            channelCount = channelCount,
            lastData = lastData,
            coefficients = coefficients
        )
        val resampled = interpolate(
            inputBuffer = filteredData,
            channelCount = channelCount,
            ratio = ratio
        )

        return resampled
    }

    fun resamplePcm(
        inputBuffer: ByteArray,
        @Size(multiple = 8) bitsPerSample: Int,
        @IntRange(from = 1, to = 2) channelCount: Int,
        @IntRange(from = 4000, to = 192000) inputSampleRate: Int,
        @IntRange(from = 4000, to = 192000) outputSampleRate: Int,
        _lastData: ByteArray,
    ): ByteArray {
        val ratio = outputSampleRate.toDouble() / inputSampleRate.toDouble()

        // 44100 to 48000 has ratio about 1.088 and returns the input array itself; equal rates
        // pass through unchanged because the filter and the interpolation are identities.
        if (bitsPerSample != 16 || ratio > 1.0) return inputBuffer
        val lastDataDoubles = bytesToSamples(_lastData)

        val inputBufferDoubles = bytesToSamples(inputBuffer)

        val resampledDoubles = resample(
            inputBuffer = inputBufferDoubles,
            channelCount = channelCount,
            inputSampleRate = inputSampleRate,
            outputSampleRate = outputSampleRate,
            ratio = ratio,
            lastData = lastDataDoubles
        )

        return samplesToBytes(resampledDoubles)
    }
}
