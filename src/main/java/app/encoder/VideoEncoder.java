/*
 * Runs an AVC encoder fed through its input Surface and, when audio is asked for, an AAC encoder
 * fed from the microphone on a thread of its own. Both encoders drain through drainCodec into one
 * MP4 muxer. Each encoder's first output format adds a track, and the muxer starts when the count
 * reaches expectedTracks, which is 1 or 2. Track and start state is shared between the threads and
 * guarded by synchronizing on this object. The owner draws into inputSurface, calls drain(false)
 * to collect output and drain(true) once to end the stream, then calls release.
 */
package app.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 from an input Surface, and AAC from the microphone when asked, muxed into an MP4.
 * The muxer starts once every expected track has its format.
 */
public class VideoEncoder implements Runnable {

    private static final int SAMPLE_RATE = 44100;
    /**
     * Dequeue timeout in microseconds (10 ms); fifty timed-out waits make the half-second limit in
     * drainCodec.
     */
    private static final int TIMEOUT_US = 10000;

    public Surface inputSurface;
    private final MediaCodec videoCodec;
    private MediaCodec audioCodec;
    private AudioRecord audioRecord;
    private Thread audioThread;
    /**
     * Cleared by release; the audio thread then queues an empty end-of-stream buffer and stops.
     */
    private volatile boolean audioRunning;
    private final MediaMuxer muxer;
    private final int expectedTracks;
    /**
     * Tracks added so far; reaching expectedTracks starts the muxer.
     */
    private int addedTracks;
    private int videoTrack = -1;
    private int audioTrack = -1;
    /**
     * Volatile because drain and drainCodec read it outside the lock while the other thread may
     * set it.
     */
    private volatile boolean muxerStarted;

    public VideoEncoder(int width, int height, int bitRate, File outputFile, int orientation,
                        boolean recordAudio) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // One key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        videoCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        videoCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires the input surface to be created after configure and before start.
        inputSurface = videoCodec.createInputSurface();
        videoCodec.start();

        muxer = new MediaMuxer(outputFile.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // Only a rotation hint stored in the file; the frames themselves are written unrotated.
        muxer.setOrientationHint(orientation);
        expectedTracks = recordAudio ? 2 : 1;

        if (recordAudio) {
            MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
            audioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            audioCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            audioCodec.start();
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBuffer * 4);
            audioRecord.startRecording();
            audioRunning = true;
            audioThread = new Thread(this, "WC_AudioEncoder");
            // The thread runs this object's run method.
            audioThread.start();
        }
    }

    /**
     * Writes what the video encoder has ready. With endOfStream the input ends and this waits for
     * the encoder's last buffer.
     */
    public void drain(boolean endOfStream) {
        if (endOfStream) {
            // After this call no more frames are taken, and drainCodec waits for the final buffer.
            videoCodec.signalEndOfInputStream();
        } else if (videoTrack >= 0 && !muxerStarted) {
            // frames wait in the encoder for the audio track, so the first key frame is kept
            return;
        }
        drainCodec(videoCodec, true, endOfStream);
    }

    private void drainCodec(MediaCodec codec, boolean video, boolean endOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int waits = 0;
        while (true) {
            // Waits up to 10 ms per try only at end of stream; otherwise it returns as soon as
            // nothing is ready.
            int index = codec.dequeueOutputBuffer(info, endOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // the end of stream is awaited for half a second at most
                if (!endOfStream || ++waits > 50) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Both threads add tracks here, so adding a track and starting the muxer happen
                // under one lock.
                synchronized (this) {
                    int track = muxer.addTrack(codec.getOutputFormat());
                    if (video) {
                        videoTrack = track;
                    } else {
                        audioTrack = track;
                    }
                    if (++addedTracks == expectedTracks) {
                        muxer.start();
                        muxerStarted = true;
                    }
                }
                // Until the audio format arrives, the video side stops draining here and its
                // output stays queued in the encoder; at end of stream it goes on.
                if (video && !muxerStarted && !endOfStream) {
                    return;
                }
            } else if (index >= 0) {
                waits = 0;
                ByteBuffer data = codec.getOutputBuffer(index);
                // Codec config buffers are skipped because the track format added to the muxer
                // already carries that data.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    // audio before the muxer starts is dropped
                    synchronized (this) {
                        if (muxerStarted) {
                            muxer.writeSampleData(video ? videoTrack : audioTrack, data, info);
                        }
                    }
                }
                // Each dequeued buffer is released whether or not it was written, so the codec can
                // reuse it.
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * The audio thread: feeds the microphone's PCM to the AAC encoder until release.
     */
    @Override
    public void run() {
        // Timestamps are microseconds from this start: bytes / 2 bytes per mono 16-bit sample /
        // 44100 samples per second. For example, 88200 bytes give 1,000,000 µs, one second after
        // start.
        long start = System.nanoTime() / 1000;
        long bytes = 0;
        boolean ended = false;
        try {
            while (!ended) {
                // Read before dequeueing, so once release clears the flag the next buffer is
                // queued empty with the end-of-stream flag and nothing more is read.
                boolean end = !audioRunning;
                int index = audioCodec.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    ByteBuffer buffer = audioCodec.getInputBuffer(index);
                    // A negative read result counts as 0 bytes.
                    int read = end ? 0 : Math.max(0, audioRecord.read(buffer, buffer.capacity()));
                    audioCodec.queueInputBuffer(index, 0, read, start + bytes * 1000000 / (SAMPLE_RATE * 2),
                            end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    bytes += read;
                    ended = end;
                    // stay with the microphone's clock: never run ahead of real time
                    long ahead = start + bytes * 1000000 / (SAMPLE_RATE * 2) - System.nanoTime() / 1000;
                    if (ahead > 1000) {
                        // ahead is in microseconds and the sleep in milliseconds: 5000 µs ahead
                        // sleeps 5 ms; 1000 µs or less does not sleep.
                        Thread.sleep(ahead / 1000);
                    }
                }
                // Drains after every pass; once ended is set it waits for the AAC end-of-stream
                // buffer.
                drainCodec(audioCodec, false, ended);
            }
        } catch (InterruptedException e) {
            // ends the audio
        }
    }

    public void release() {
        if (audioThread != null) {
            audioRunning = false;
            try {
                // Joining first ensures the thread has stopped using the recorder and the audio
                // codec before they are freed.
                audioThread.join();
            } catch (InterruptedException e) {
                // release what is there
            }
            audioRecord.stop();
            audioRecord.release();
            audioCodec.stop();
            audioCodec.release();
        }
        videoCodec.stop();
        videoCodec.release();
        try {
            // MediaMuxer.stop throws on a muxer that never started, so only a started one is
            // stopped; release runs in either case.
            if (muxerStarted) {
                muxer.stop();
            }
        } finally {
            muxer.release();
        }
    }
}
