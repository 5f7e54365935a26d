/*
 * Receives one video stream: it opens an HTTP, HTTPS or TCP connection layer for a video id, reads
 * frames on a worker task in a cached thread pool, and passes each parsed VideoCommand to a
 * VideoReceiver if one is set, otherwise to the VideoStreamCallback. The constructor builds the
 * connection, works out the pull wait and makes the first request through pullVideo, throwing if
 * no input stream came back. run submits the read loop and blocks on its Future. Each pass reads a
 * fixed-size header, checks it for the video id, reads the optional extension header and the
 * payload, and in pull mode requests the next frame. stopThread clears running, closes the
 * connection, nulls both streams and cancels the Future, after which the worker calls
 * stopVideoStream on the callback.
 */
package com.velvoza.mipsdkmobile.communication;

import com.velvoza.mipsdkmobile.MLog;
import com.velvoza.mipsdkmobile.callbacks.VideoReceiver;
import com.velvoza.mipsdkmobile.callbacks.VideoStreamCallback;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class VideoChannelThread extends Thread {

    private static final String LOG_VIDEOCHANNEL = VideoChannelThread.class.getSimpleName();

    /**
     * Byte form of videoIdS from VideoCommand.UUIDtoByteArray; matchVideoId reads indexes 0 to 15,
     * so it needs at least 16 bytes.
     */
    private byte[] videoId = null;

    private String videoIdS = null;

    /**
     * Volatile because the worker loop reads it while stopThread may clear it from another thread.
     */
    private volatile boolean running = true;

    private ConnectionLayer vStream = null;

    /**
     * Volatile because pullVideo replaces it and stopThread nulls it while the worker is reading
     * from it.
     */
    private volatile InputStream iStream = null;

    /**
     * Last frame number seen. Starting at -1 means frameCount + 1 is 0, so a first frame numbered
     * 0 passes the gap check silently.
     */
    private long frameCount = -1;

    private VideoReceiver vReceiver = null;

    /**
     * Upper bound for both payload size and extension-header length; anything above it is logged
     * and that frame is skipped.
     */
    private final long frameSize = 10000000; // size limit of uncompressed frame

    private boolean pullMode = false;

    /**
     * Milliseconds pullVideo waits after each response; 0 means no wait.
     */
    private long pullTimeout = 0;

    private String streamType;

    /**
     * Written into both live-event fields of the synthetic command built by
     * receivedConnectionLost.
     */
    public static int LIVEEVENT_CONNECTION_LOST = 0x10; //16

    /**
     * Passed on to VideoCommand.setHeaderSizes when the 0x01 extension block is parsed.
     */
    private boolean extendedResamplingTag = false;

    private VideoStreamCallback videoStreamCallback;


    public VideoChannelThread(String videoId, String ip, int port, String servicesURL,
                              String connectionType, boolean pullMode, String streamType, float videoSourceFps, boolean handlesExtendedResamplingTag,
                              final VideoStreamCallback videoStreamCallback) throws IOException {
        this.videoIdS = videoId;
        this.pullMode = pullMode;
        this.videoId = VideoCommand.UUIDtoByteArray(this.videoIdS);
        this.streamType = streamType;
        this.videoStreamCallback = videoStreamCallback;
        this.extendedResamplingTag = handlesExtendedResamplingTag;

        // A null or unrecognised type falls back to HTTP with the path
        // "/<servicesURL>/Video/<videoId>/"; "TCP" and "https" are matched ignoring case.
        if (connectionType == null) {
            vStream = new HTTPConnection(ip, port, "/" + servicesURL + "/Video/" + videoIdS + "/");
        } else if (connectionType.equalsIgnoreCase("TCP")) {
            vStream = new TCPConnection(ip, port);
        } else if ("https".equalsIgnoreCase(connectionType)) {
            vStream = new HTTPSConnection(ip, port, "/" + servicesURL + "/Video/" + videoIdS + "/");
        } else {
            vStream = new HTTPConnection(ip, port, "/" + servicesURL + "/Video/" + videoIdS + "/");
        }

        // Example: 5 fps gives a 200 ms delay, which is above 150, so pullTimeout becomes 120; 10
        // fps gives 100 ms and so 0. An fps of 0 makes the float infinite, which casts to
        // Long.MAX_VALUE before 80 is subtracted.
        if (pullMode) {
            // if delay <= 150 ms - do not wait at all
            // calculate pull timeout 80 ms less as needed according to FPS
            float delay = 1 / videoSourceFps;
            delay *= 1000;
            pullTimeout = (long) delay;
            if (pullTimeout > 150) {
                pullTimeout -= 80;
            } else {
                pullTimeout = 0;
            }
        }

        // The first request is made in both modes; if it yields no stream, pullVideo has already
        // called stopThread.
        pullVideo();

        // Throwing here means a caller never holds an instance without an input stream.
        if (iStream == null) {
            receivedConnectionLost();
            throw new IOException("InputStream of Video is not correctly initialized!");
        }
    }


    /**
     * Prints the first length bytes to standard output as index:hex pairs separated by commas. The
     * & 0xff turns a negative byte into 0 to 255, so 0xFA prints "fa", and the hex is not
     * zero-padded, so 0x0A prints "a".
     */
    static public void dumpByteArray(byte[] arr, int length) {
        System.out.print("[Bytes to dump: " + length + "] ");
        for (int i = 0; i < length; i++) {
            System.out.print("[" + i + "]:" + Integer.toHexString(arr[i] & 0xff));
            if (i != length - 1) {
                System.out.print(",");
            }
        }
        System.out.println();
    }


    private ExecutorService executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
    private Future future;
    /**
     * State for checkWhetherToAttemptNewReadRequest: when the current two-second window began and
     * how many calls fell inside it.
     */
    long timeForRepeatReadAttempts = 0;
    int countRepeatReadAttempts = 0;

    /**
     * Blocks this thread on the worker's Future. A cancel from stopThread comes back as a
     * CancellationException and is only printed.
     */
    @Override
    public void run() {
        future = executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // One header buffer is reused for every frame.
                    byte[] headerBytes = new byte[VideoCommand.HEADER_SIZE];
                        while (running) {
                            try {
                                int readCount = iStream.read(headerBytes, 0, VideoCommand.HEADER_SIZE);
                                // On end of stream, readCount stays -1 and falls through to
                                // matchVideoId, where the loop bound is negative, so nothing
                                // matches. The stream stops only once the repeat check trips.
                                if (readCount == -1) {
                                    // stop after repeated end-of-stream reads within a short time
                                    if(checkWhetherToAttemptNewReadRequest()) {
                                        stopThread();
                                        ConnectivityStateReceiver.onTimeout();
                                        break;
                                    }
                                } else {
                                    // Reads until the header is full, as a stream may deliver it in
                                    // pieces. A header cut short by end of stream makes
                                    // matchVideoId scan fewer offsets.
                                    while (readCount != VideoCommand.HEADER_SIZE) {
                                        int rc = iStream.read(headerBytes, readCount, VideoCommand.HEADER_SIZE - readCount);
                                        if (rc == -1) {
                                            break;
                                        }
                                        readCount += rc;
                                    }
                                }
                                // Headers that do not contain the video id are dropped silently,
                                // but the pull request below still runs.
                                if (matchVideoId(headerBytes, readCount)) {
                                    VideoCommand cmd = new VideoCommand(videoIdS, headerBytes);
                                    // Example: a last frame of 41 followed by 43 logs a gap. The
                                    // check applies only to "Transcoded" streams and is skipped
                                    // when the last frame was 0.
                                    if ("Transcoded".equals(streamType) && frameCount + 1 != cmd.getFrameCount() && frameCount != 0) {
                                        MLog.e(LOG_VIDEOCHANNEL, "Error in received video frame. Missed frame(s) " +
                                                "current: " + cmd.getFrameCount() + ", lastone: " + frameCount + "!");
                                    }
                                    frameCount = cmd.getFrameCount();
                                    // continue goes straight to the next header read, without
                                    // reading this frame's payload and without a pull request.
                                    if (cmd.getPayloadSize() < 0 || cmd.getPayloadSize() > frameSize) {
                                        MLog.e(LOG_VIDEOCHANNEL, "Error in received video frame. " +
                                                "The size of the buffer is not correct size[" + cmd.getPayloadSize() + "]!");
                                        continue;
                                    }
                                    short ehflags = cmd.getExtHeaderFlags();
                                    if (ehflags != 0) {
                                        byte[] nextHeader = null;
                                        // The extension size counts the main header too, so only
                                        // the bytes past HEADER_SIZE are read here.
                                        int dataLength = cmd.getExtHeaderSize() - VideoCommand.HEADER_SIZE;
                                        if (dataLength < 0 || dataLength > frameSize) {
                                            MLog.e(LOG_VIDEOCHANNEL, "Error in received video frame. " +
                                                    "The size of the extension header is not correct size[" + cmd.getExtHeaderSize() + "]!");
                                            continue;
                                        }
                                        int startIndex = 0;
                                        nextHeader = new byte[dataLength];
                                        int rc = -1;
                                        // If the stream ends early, the rest of nextHeader keeps
                                        // Java's zero fill.
                                        while (startIndex != dataLength) {
                                            rc = iStream.read(nextHeader, startIndex, dataLength - startIndex);
                                            if (rc == -1) {
                                                break;
                                            }
                                            startIndex += rc;
                                        }
                                        // parse the extension headers from the beginning
                                        startIndex = 0;
                                        // Blocks sit in flag-bit order, and startIndex adds up
                                        // their sizes, so the checks must stay in this order.
                                        // Example: flags 0x03 parse sizes at 0 and live events at
                                        // 48, which leaves startIndex at 56. Bits 0x20, 0x80 and
                                        // 0x100 are only stepped over. setHeaderSizes takes no
                                        // offset because its block always comes first.
                                        if ((ehflags & 0x01) == 0x01) {
                                            cmd.setHeaderSizes(nextHeader, extendedResamplingTag);
                                            startIndex += 48;
                                        }
                                        if ((ehflags & 0x02) == 0x02) {
                                            cmd.setHeaderLiveEvents(nextHeader, startIndex);
                                            startIndex += 8;
                                        }
                                        if ((ehflags & 0x04) == 0x04) {
                                            cmd.setHeaderPlaybackEvents(nextHeader, startIndex);
                                            startIndex += 8;
                                        }
                                        if ((ehflags & 0x08) == 0x08) {
                                            cmd.setNativeDataHeaders(nextHeader, startIndex);
                                            // This block's length comes from the data just parsed,
                                            // not from a fixed size.
                                            startIndex += cmd.headerNativeDataHeaders.nativeDataHeaderSize;
                                        }
                                        if ((ehflags & 0x10) == 0x10) {
                                            cmd.setMotionEventsHeader(nextHeader, startIndex);
                                            startIndex += 8;
                                        }
                                        if ((ehflags & 0x20) == 0x20) {
                                            startIndex += 48;
                                        }
                                        if ((ehflags & 0x40) == 0x40) {
                                            cmd.setHeaderStreamInfo(nextHeader, startIndex);
                                            startIndex += 52;
                                        }
                                        if ((ehflags & 0x80) == 0x80) {
                                            startIndex += 24;
                                        }
                                        if ((ehflags & 0x100) == 0x100) {
                                            startIndex += 16;
                                        }
                                        if ((ehflags & 0x200) == 0x200) {
                                            cmd.setHeaderPlaybackInfo(nextHeader, startIndex);
                                            startIndex += 16;
                                        }

                                        // Bytes past the known blocks are handed to the command as
                                        // they are. A negative count, meaning the blocks claimed
                                        // more than was read, stores nothing.
                                        int unsupporterdHeaderBytesCount = dataLength - startIndex;
                                        if( unsupporterdHeaderBytesCount> 0 ){
                                            byte[] superfluousBytes = new byte[unsupporterdHeaderBytesCount];
                                            System.arraycopy(nextHeader, startIndex, superfluousBytes, 0, unsupporterdHeaderBytesCount);
                                            cmd.setUsupportedHeaderBytes(superfluousBytes);
                                        }

                                    }
                                    int startIndex = 0;
                                    byte[] imgBuf = null;
                                    // A zero payload leaves the command without a payload. The
                                    // do-while reads until size bytes have arrived or the stream
                                    // ends, and an early end leaves the tail of imgBuf zeroed.
                                    if (cmd.getPayloadSize() != 0) {
                                        int size = cmd.getPayloadSize();
                                        imgBuf = new byte[size];
                                        int rc = -1;
                                        do {
                                            rc = iStream.read(imgBuf, startIndex, cmd.getPayloadSize() - startIndex);
                                            if (rc == -1) {
                                                break;
                                            }
                                            startIndex += rc;
                                        } while (startIndex != size);
                                        cmd.setPayload(imgBuf);
                                    }

                                    // A set VideoReceiver takes every frame. Without one, frames
                                    // go to the callback unless the stream type is "Segmented", in
                                    // which case they are dropped.
                                    if (vReceiver != null) {
                                        vReceiver.receiveVideo(cmd);
                                    } else {
                                        if (!"Segmented".equals(streamType)) {
                                            videoStreamCallback.receivedFrame(videoIdS,cmd );
                                        }
                                    }
                                }

                                // Each pass in pull mode asks for the next frame. A failed request
                                // has already run stopThread, which nulls iStream, so the
                                // connection-lost event follows.
                                if (pullMode) {
                                    if (vStream != null) {
                                        pullVideo();
                                        if (iStream == null) {
                                            MLog.w(LOG_VIDEOCHANNEL, "video stream has been closed; sending connection lost event.");
                                            receivedConnectionLost();
                                        }
                                    }
                                }
                            } catch (SocketException se) {
                                // A peer reset stops the stream, and so does another socket error
                                // that repeats at once (as end of stream does above); a single one
                                // goes on to the next read.
                                if ("Connection reset by peer".equals(se.getMessage()) || checkWhetherToAttemptNewReadRequest()) {
                                    stopThread();
                                    MLog.w(LOG_VIDEOCHANNEL, "Closing VideoStream '" + videoIdS + "' by peer!");
                                }
                            } catch (SocketTimeoutException e) {
                                if (running) {
                                    MLog.w(LOG_VIDEOCHANNEL, "Timeout in reading video stream, sending connection lost event.");
                                    receivedConnectionLost();
                                } else {
                                    MLog.e(LOG_VIDEOCHANNEL, "Timeout in reading video stream!");
                                }
                            } catch (IOException e) {
                                // EOF and protocol errors end the loop, and so does another I/O
                                // error that repeats at once (as end of stream does above); a
                                // single one is logged and reading continues.
                                if (e instanceof EOFException || e instanceof ProtocolException || checkWhetherToAttemptNewReadRequest()) {
                                    receivedConnectionLost();
                                    ConnectivityStateReceiver.onTimeout();
                                    break;
                                } else {
                                    MLog.d(LOG_VIDEOCHANNEL, "Exception while reading video stream!", e);
                                }
                            } catch (OutOfMemoryError ooe) {
                            }
                        }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // This is reached however the loop ends, so the callback always hears that the
                // stream stopped.
                MLog.d(LOG_VIDEOCHANNEL, "Thread for VideoStream '" + videoIdS + "' has been closed!");
                try {
                    videoStreamCallback.stopVideoStream(videoIdS);
                } catch (Exception e) {
                    MLog.e(LOG_VIDEOCHANNEL, "Exception while closing videochannel!");
                }
            }
        });

        try {
            future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (CancellationException ce) {
            ce.printStackTrace();
        }

    } // end run()

    /**
     * Builds a command with no header bytes or payload that carries the connection-lost live
     * event. It goes only to vReceiver, and nothing is sent when none is set.
     */
    private void receivedConnectionLost() {
        VideoCommand cmd = new VideoCommand(videoIdS);
        cmd.setHeaderLiveEvents(LIVEEVENT_CONNECTION_LOST, LIVEEVENT_CONNECTION_LOST);
        if (vReceiver != null) {
            vReceiver.receiveVideo(cmd);
        }
    }

    public void setVideoReceiver(VideoReceiver vReceiver) {
        this.vReceiver = vReceiver;
    }

    /**
     * Tries offsets j from 0 through length - 17. Each window must hold the id with its first
     * three groups byte-reversed: header bytes 0-3 are id[3..0], 4-5 are id[5..4], 6-7 are
     * id[7..6], and 8-15 are in order. Example: a 32-byte header tries j = 0 to 15, while 16 or
     * fewer bytes try nothing. The first matching window returns true.
     */
    private boolean matchVideoId(byte[] hb, int length) {
        for (int j = 0; j < length - 16; j++) {
            if (hb[j + 3] == videoId[0] && hb[j + 15] == videoId[15] && hb[j + 2] == videoId[1] && hb[j + 14] == videoId[14] &&
                    hb[j + 1] == videoId[2] && hb[j + 13] == videoId[13] && hb[j + 0] == videoId[3] && hb[j + 12] == videoId[12]) {

                if (hb[j + 5] == videoId[4] && hb[j + 11] == videoId[11] && hb[j + 4] == videoId[5] && hb[j + 10] == videoId[10]) {

                    if (hb[j + 7] == videoId[6] && hb[j + 9] == videoId[9] && hb[j + 6] == videoId[7] && hb[j + 8] == videoId[8]) {

                        return true;

                    } else {
                        continue;
                    }

                } else {
                    continue;
                }

            }
        }
        return false;
    }

    /**
     * Counts calls made within 2000 ms of the window start and resets the window on any later
     * call. It first returns true on the sixth call inside one window: the first call sets the
     * count to 0, and the next five raise it to 5, which is over 4.
     */
    private boolean checkWhetherToAttemptNewReadRequest() {
        if( System.currentTimeMillis() - timeForRepeatReadAttempts < 2000) {
            countRepeatReadAttempts ++;
        }
        else{
            countRepeatReadAttempts = 0;
            timeForRepeatReadAttempts = System.currentTimeMillis();
        }
        if(countRepeatReadAttempts >4){
            return true;
        }
        return false;
    }

    public String getVideoId() {
        return videoIdS;
    }

    /**
     * Turns false once stopThread has run.
     */
    public boolean isRunning() {
        return running;
    }


    /**
     * The running check makes repeat calls do nothing. Cancelling with true interrupts the worker
     * task.
     */
    public void stopThread() {
        if (running) {
            MLog.d("RECEIVE_VIDEO", "Thread for VideoStream '" + videoIdS + "' will be closed.");
            running = false;
            try {
                if (vStream != null) {
                    vStream.closeConnection();
                }
            } catch (Exception e) {
                MLog.w("RECEIVE_VIDEO", "Exception while closing InputStream.");
            }
            // With vStream null, pullVideo does nothing, so no more requests are sent after a
            // stop.
            vStream = null;
            iStream = null;
            if (future != null) {
                cancelRequest();
            }
        }
    }

    private void cancelRequest() {
        if (future != null) {
            future.cancel(true);
        }
    }

    /**
     * Sends the request "1". Only a status of 0 replaces iStream; any other status keeps the old
     * stream, which is still null on the constructor's first call. The wait holds this object's
     * monitor and ignores an interrupt.
     */
    private void pullVideo() {
        if (vStream != null) {
            int resp = vStream.sendStringRequest("1");
            if (resp == 0) {
                // there is a response from the server
                try {
                    iStream = vStream.receiveResponse();
                } catch (IOException e) {
                    MLog.d(LOG_VIDEOCHANNEL, "Exception in vStream.receiveResponse()", e);
                    iStream = null;
                }
                if (pullTimeout != 0) {
                    // really wait
                    synchronized (this) {
                        try {
                            this.wait(pullTimeout);
                        } catch (InterruptedException e) {  }
                    }
                }
            }

            // A missing stream stops the whole channel here, so callers need only check iStream
            // afterwards.
            if (iStream == null) {
                stopThread();
            }
        }
    }


}
