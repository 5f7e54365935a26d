/*
 * Opens and manages one video stream for a camera. startVideo asks MIPSDKMobile for a live or
 * playback stream, and the success callback turns the server's reply into a property map and, for
 * non-upload requests, starts a VideoChannelThread that is handed the VideoReceiver. Host, port,
 * alias and the security and resampling flags are copied from the connection session once, in the
 * constructor, and reused when the reply names an HTTP-style protocol. The video id recorded by
 * startVideo links it to StopVideo, Rescale and Crop, which send stop, rescale and crop requests
 * for that stream. Rescale and Crop share a lock and a volatile flag that their callbacks set.
 */
package com.velvoza.mipsdkmobile.communication;

import com.velvoza.mipsdkmobile.ErrorState;
import com.velvoza.mipsdkmobile.MIPSDKMobile;
import com.velvoza.mipsdkmobile.callbacks.ErrorCallback;
import com.velvoza.mipsdkmobile.callbacks.SuccessCallback;
import com.velvoza.mipsdkmobile.callbacks.VideoReceiver;
import com.velvoza.mipsdkmobile.callbacks.VideoStreamCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class VideoFactory {
    private VideoChannelThread  vChannelThread;
    protected final String actInfo  = "ava";
    /**
     * Sent as the compression level, as the text "73", on every Live or Playback request.
     */
    private final int video_quality = 73;
    /**
     * Default frame rate: when no fpsRange is given it is sent as "8.0" (Float.toString of 8f),
     * and it is also passed to each VideoChannelThread.
     */
    private final int fps = 8;
    private final boolean segmentationRequired = false;
    private final boolean canUseSegmentation = false;
    /**
     * Set by the first startVideo call and not cleared anywhere in this class, so later startVideo
     * calls on the same factory send nothing and return null.
     */
    protected boolean videoChannelStarted               = false;

    private MIPSDKMobile connection         = null;
    private String hostCommunication     = null;
    private int portCommunication   = 0;
    private String videoId = null;
    /**
     * Serialises Rescale and Crop; each waits up to 1000 ms for it.
     */
    private ReentrantLock   locker = new ReentrantLock();
    private String serverAlias;
    private boolean isSecureConnection;
    private boolean supportsExtendedResampling;

    private VideoReceiver receiver;

    public VideoFactory(MIPSDKMobile mobile, VideoReceiver vReceiver) {
        this.connection = mobile;
        // Without a connection or session, host, alias stay null, port stays 0 and the flags stay
        // false, and the success handler then uses those values for HTTP streams.
        if (connection != null && connection.getSession() != null) {
            ConnectionSession session = connection.getSession();
            hostCommunication = session.getServerHost();
            portCommunication = session.getServerPort();
            serverAlias = session.getServerAlias();
            isSecureConnection = session.isSecureConnection();
            supportsExtendedResampling = session.hasSupportsExtendedResampling();
        }

        this.receiver = vReceiver;

        // Created once and shared by every Rescale and Crop call; they only record the outcome in
        // successfullyCalledChangeStream.
        changeStreamSuccessCallback = new SuccessCallback() {

            @Override
            public void onSuccess(CommunicationCommand command) {
                successfullyCalledChangeStream = true;
            }
        };
        changeStreamErrorCallback = new ErrorCallback() {

            @Override
            public void onErrorOccurred(CommunicationCommand command) {
                successfullyCalledChangeStream = false;
            }
        };
    }

    /**
     * Returns an ErrorState only when the reply map holds a non-zero ErrorCode; otherwise returns
     * null, also when there is no connection and the map is null, and keeps VideoId if the map has
     * one. With isError set no request is sent and the result carries INERROR_STREAMING_REQUIRED.
     */
    public ErrorState startVideo(boolean isError, String extCamFullID, String fpsRange,
            HashMap<String, String> properties, boolean live, boolean pull) {
        HashMap<String, Object>[] videoProperties = new HashMap[1];

        if (!videoChannelStarted) {
            videoChannelStarted = true;
            // live picks "Live", otherwise "Playback"; "Upload" is never requested from here.
            final String videoRequestType = live ? "Live" : "Playback";
            // The ", ava" text ends up in the channel thread name, e.g. "VideoChannelThread for
            // 42, ava.".
            videoProperties[0] = requestVideo(connection, isError, extCamFullID, fpsRange, properties, videoRequestType, pull, ", ava");
            if (videoProperties[0] != null) {
                // ErrorCode must be stored as an Integer for these casts to succeed; a code of 0
                // counts as no error.
                if (videoProperties[0].get("ErrorCode") != null && (int) videoProperties[0].get("ErrorCode") != 0) {
                    int errorCode = (int) videoProperties[0].get("ErrorCode");
                    String errorMsg = (String) videoProperties[0].get("ErrorString");
                    return (new ErrorState(errorCode, errorMsg));
                } else {
                    if (videoProperties[0].get("VideoId") != null)
                        videoId = (String) videoProperties[0].get("VideoId");
                }
            }
        }
        return null;
    }

    public String getVideoId() {
        return videoId;
    }

    /**
     * Request video command is sent to server
     */
    private HashMap<String, Object> requestVideo(MIPSDKMobile mobile, final boolean isError, final String extCamFullID,
            String fpsRange, HashMap<String, String> properties, final String videoRequestType,
            boolean pull, final String actInfo) {
        // Returns null without a connection; otherwise returns the same map object the callbacks
        // write into, so the caller sees whatever they have written by the time it reads it.
        if (mobile == null) {
            return null;
        }
        final HashMap<String, Object> videoProperties = new HashMap<String, Object>();
        // The error is reported through the map without contacting the server.
        if (isError) {
            videoProperties.put("ErrorCode", CommunicationCommand.INERROR_STREAMING_REQUIRED);
            return videoProperties;
        }

        String videoMode = null;
        String compressionLevel = null;
        // Live and Playback get a Pull or Push mode plus the default frame rate and compression
        // level when missing; Upload sends null for fpsRange, compression level and mode.
        if (!"Upload".equals(videoRequestType)) {
            videoMode = pull ? "Pull" : "Push";
            fpsRange = fpsRange != null ? fpsRange // null value means should take
                                                   // default value
                    : Float.toString((float) fps);
            compressionLevel = Integer.toString(video_quality);
        } else {
            fpsRange = null;
        }

        // Every request asks for a transcoded stream.
        final String streamType = "Transcoded";

        SuccessCallback successcallback = new SuccessCallback() {

            @Override
            public void onSuccess(CommunicationCommand command) {
                requestVideoSuccessHandling(command, videoProperties, videoRequestType, pull,
                        actInfo);
            }
        };
        ErrorCallback errorCallback = new ErrorCallback() {

            @Override
            public void onErrorOccurred(CommunicationCommand command) {
                requestVideoErrorHandling(command, videoProperties, extCamFullID);
            }
        };

        mobile.requestVideoStream(extCamFullID, fpsRange, compressionLevel, properties, videoRequestType,
                videoMode, streamType, successcallback, errorCallback);
        return videoProperties;
    }

    private void requestVideoSuccessHandling(final CommunicationCommand command,
            final HashMap<String, Object> videoProperties, final String videoRequestType,
            final boolean pullMethod, final String threadInfo) {
        // A null command or a reply whose result is exactly "Error" leaves the map untouched.
        if (command != null) {
            HashMap<String, String> result = command.getOutputParam();
            String vAddress = result.get("Address");
            String vPort = result.get("Port");
            String vID = result.get("VideoId");
            String vProtocol = result.get("Protocol");
            String _ptz = result.get("PTZ");
            String _preset = result.get("Preset");
            String _playback = result.get("Playback");
            String _sequences = result.get("Sequences");
            String _exportAvi = result.get("ExportAvi");
            String _exportJpeg = result.get("ExportJpeg");
            String _streamType = result.get("StreamType");
            if (!"Error".equals(command.getResult())) {
                String protocol;
                String address;
                int port = 0;

                // port stays 0 when the reply has no Port.
                if (vPort != null)
                    port = Integer.parseInt(vPort);

                // A missing, http or https protocol (any case) means the video is fetched through
                // the session's own server: reply address and port are replaced by the session
                // host and port, and the scheme follows isSecureConnection, e.g. "HTTP" on a
                // secure session becomes "https". Any other protocol keeps the reply's Address and
                // Port.
                if (vProtocol == null || "http".equalsIgnoreCase(vProtocol)
                        || "https".equalsIgnoreCase(vProtocol)) {
                    address = hostCommunication;
                    port = portCommunication;
                    protocol = isSecureConnection ? "https" : "http";
                } else {
                    address = vAddress;
                    protocol = vProtocol;
                }

                videoProperties.put("VideoId", vID);
                videoProperties.put("Protocol", protocol);
                videoProperties.put("SrcWidth", result.get("SrcWidth"));
                videoProperties.put("SrcHeight", result.get("SrcHeight"));
                // "Yes" gives true and any other text false; a missing PTZ, Preset, Playback or
                // Sequences stays null, while missing ExportAvi and ExportJpeg default to true.
                videoProperties.put("PTZ", _ptz != null ? _ptz.equals("Yes") : _ptz);
                videoProperties.put("Preset", _preset != null ? _preset.equals("Yes") : _preset);
                videoProperties.put("Playback",
                        _playback != null ? _playback.equals("Yes") : _playback);
                videoProperties.put("Sequences",
                        _sequences != null ? _sequences.equals("Yes") : _sequences);
                videoProperties.put("ExportAvi",
                        _exportAvi != null ? _exportAvi.equals("Yes") : true);
                videoProperties.put("ExportJpeg",
                        _exportJpeg != null ? _exportJpeg.equals("Yes") : true);
                videoProperties.put("OriginalSize", result.get("OriginalSize"));

                // Uploads start no channel thread; only the push location is recorded.
                if ("Upload".equals(videoRequestType)) {
                    videoProperties.put("VideoPushLocation", result.get("VideoPushLocation"));
                } else {
                    try {
                        // Blocks until the channel object is built on a helper thread.
                        vChannelThread = createVideoChannel(
                                vID, address, port, protocol, pullMethod, _streamType, 
                                serverAlias, fps, supportsExtendedResampling);
                        
                        if (vChannelThread != null) {
                            // The receiver is attached after start, so the thread runs briefly
                            // before it has one.
                            vChannelThread.setName("VideoChannelThread for " + vID + threadInfo + ".");
                            vChannelThread.start();
                            vChannelThread.setVideoReceiver(receiver);
                        } else {
                            // A null channel means construction failed or the wait was
                            // interrupted; the map then carries INERROR_UNKNOWN.
                            videoProperties.put("ErrorCode", CommunicationCommand.INERROR_UNKNOWN);
                        }
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Builds the VideoChannelThread on a separate thread and joins it, so the caller waits for
     * construction to finish. The one-element array carries the result out of the anonymous
     * thread; it stays null if the constructor throws IOException and may still be null if the
     * join is interrupted. The VideoStreamCallback given to the channel does nothing on either
     * event.
     */
    private VideoChannelThread createVideoChannel(final String videoID, final String host,
            final int port, final String protocol, final boolean pullMethod,
            final String _streamType, final String serverAlias, final int fps, 
            final boolean supportsExtenderdResampling) throws IOException {

        final VideoChannelThread[] channelHolder = new VideoChannelThread[1];
        channelHolder[0] = null;

        Thread creatingVideoChannelThread = new Thread("Creating Video Channel") {

            @Override
            public void run() {
                super.run();

                try {
                    channelHolder[0] = new VideoChannelThread(videoID, host, port, serverAlias, 
                            protocol, pullMethod, _streamType, fps, supportsExtenderdResampling, 
                            new VideoStreamCallback() {

                        @Override
                        public void stopVideoStream(String videoId) {
                        }

                        @Override
                        public void receivedFrame(String videoId, VideoCommand command) {
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        creatingVideoChannelThread.start();
        try {
            creatingVideoChannelThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt status that catching InterruptedException cleared, so callers
            // further up can still see it.
            Thread.currentThread().interrupt();
        }

        return channelHolder[0];
    }

    /**
     * Copies the capability flags by the same rules as the success handler and records Error and
     * ErrorCode, which startVideo reads; unlike the success handler, the "Error" check ignores
     * case, and any other result writes nothing.
     */
    private void requestVideoErrorHandling(CommunicationCommand command,
            HashMap<String, Object> videoProperties, String extCamFullID) {
        HashMap<String, String> result = command.getOutputParam();
        String _ptz = result.get("PTZ");
        String _preset = result.get("Preset");
        String _playback = result.get("Playback");
        String _sequences = result.get("Sequences");
        String _exportAvi = result.get("ExportAvi");
        String _exportJpeg = result.get("ExportJpeg");
        if ("Error".equalsIgnoreCase(command.getResult())) {
            videoProperties.put("PTZ", _ptz != null ? _ptz.equals("Yes") : _ptz);
            videoProperties.put("Preset", _preset != null ? _preset.equals("Yes") : _preset);
            videoProperties.put("Playback", _playback != null ? _playback.equals("Yes") : _playback);
            videoProperties.put("Sequences", _sequences != null ? _sequences.equals("Yes")
                    : _sequences);
            videoProperties.put("ExportAvi", _exportAvi != null ? _exportAvi.equals("Yes") : true);
            videoProperties.put("ExportJpeg", _exportJpeg != null ? _exportJpeg.equals("Yes")
                    : true);
            videoProperties.put("Error", command.getError());
            videoProperties.put("ErrorCode", command.getErrorCode());
        }
    }

    /**
     * Does nothing until a video id has been received. Stops the local channel thread first, then
     * asks the server to stop the stream with no callbacks; videoId is kept, so a second call
     * sends another stop request.
     */
    public void StopVideo() {
        if (this.videoId != null) {
            if (this.vChannelThread != null) {
                vChannelThread.stopThread();
                vChannelThread = null;
            }
            if(this.connection != null) {
                this.connection.stopVideoStream(this.videoId, null, null);
            }
        }
    }

    /**
     * Returns whether a change-stream callback reported success by the time the call returns; the
     * flag is cleared first so an earlier call's success is not reported. With no or empty video
     * id nothing is sent and false is returned.
     */
    public boolean Rescale(int width, int height) {
        successfullyCalledChangeStream = false;
        try {
            try {
                locker.tryLock(1000,TimeUnit.MILLISECONDS);

                if(videoId!=null && !videoId.isEmpty())
                    connection.rescaleVideo(videoId,width,height,changeStreamSuccessCallback,changeStreamErrorCallback);
            }
            catch (InterruptedException e){
                e.printStackTrace();
            }
        }
        catch (Throwable E){

        }
        // tryLock may have timed out, so unlocking only when held avoids
        // IllegalMonitorStateException.
        if (locker.isHeldByCurrentThread())
            locker.unlock();
        return successfullyCalledChangeStream;
    }

    /**
     * Same flow as Rescale, but sends a crop region given as x and y offsets plus width and
     * height.
     */
    public boolean Crop(int x_off, int y_off, int width, int height) {
        successfullyCalledChangeStream = false;
        try {
            try {
                locker.tryLock(1000,TimeUnit.MILLISECONDS);

                if(videoId!=null && !videoId.isEmpty())
                    connection.cropVideo(videoId,x_off,y_off,width,height,changeStreamSuccessCallback,changeStreamErrorCallback);
            }
            catch (InterruptedException e){
                e.printStackTrace();
            }
        }
        catch (Throwable E){

        }
        if (locker.isHeldByCurrentThread())
            locker.unlock();
        return successfullyCalledChangeStream;
    }

    /**
     * Written by the callbacks and read by Rescale and Crop, possibly on different threads;
     * volatile makes the callback's write visible to the reader.
     */
    private volatile boolean successfullyCalledChangeStream;
    private SuccessCallback changeStreamSuccessCallback;
    private ErrorCallback changeStreamErrorCallback;

}
