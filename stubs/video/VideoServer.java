/*
 * STAND-IN for the mobile video server behind the video SDK (com.velvoza.mipsdkmobile), which
 * these machines cannot reach. A small working replacement speaking the same protocol, on the
 * loopback interface only; JDK only, one file:
 *
 *     java stubs/video/VideoServer.java [port] [user] [password] [--https]
 *
 * port 0 (the default) takes any free port; the first line on stdout is "listening on <port>".
 * The user and password default to "operador" / "clave-video". With --https it speaks HTTPS
 * (as the video push screen's "https" protocol needs) with a self-signed certificate for
 * localhost that keytool makes at start; clients must be told to trust it. With
 * -Dkeystore=<stub.p12> (PKCS12, password "changeit", made by stubs/certs.sh) it uses the
 * stand-ins' certificate instead, which the app's JVM trusts. It prints a line for each upload
 * request ("upload <VideoId>: <n> frames") and for each upload stream closed.
 *
 * Commands: HTTP POST to /<alias>/Communication (any alias), an XML document ended by
 * "\r\n\r\n": <Communication><ConnectionId/><Command SequenceId="n"><Type>Request</Type>
 * <Name/><InputParams><Param Name="" Value=""/></InputParams></Command></Communication>.
 * Answers: Type Response, OutputParams, Result OK|Error, ErrorCode, ErrorString, Sequences.
 *   Connect       PublicKey, PrimeLength (1024|2048): Diffie-Hellman; answers ConnectionId, PublicKey
 *   LogIn         Username, Password, each AES/CBC encrypted with the DH secret (16 bytes IV, 32 key)
 *   RequestStream CameraId, SignalType Live|Playback|Upload, MethodType Push|Pull, Fps, and for
 *                 playback StartPlayback (ISO 8601, default an hour ago) and PlaySpeed;
 *                 answers VideoId, SrcWidth, SrcHeight, StreamType
 *   ChangeStream  VideoId with DestWidth+DestHeight (rescale), SrcLeft/Top/Right/Bottom (crop),
 *                 SeekType Time + Time (seek), Speed (0 pauses, negative plays backwards)
 *   CloseStream   VideoId;   Disconnect
 *   GetSequences  CameraId, Time, BeforeCount, AfterCount, BeforeTime, AfterTime (ms): recordings
 *                 of 5 minutes starting every 10 minutes, as <Sequences><Sequence StartTime EndTime/>
 * Video: HTTP POST to /<alias>/Video/<VideoId>/. Live and playback answer frames it draws itself
 * (JPEG), a stream of them for Push, one per request for Pull. Each frame: 36-byte header, little
 * endian (id in GUID byte order, time stamp ms, frame count, payload size, header size with the
 * extensions, extension flags), then the blocks Sizes (0x01, 48 bytes: source width, height, crop
 * left, top, right, bottom, destination width, height, resampling factor), Live events (0x02, 8)
 * or Playback events (0x04, 8) + Playback info (0x200, 16: sequence start, end), then the JPEG.
 * Upload streams take frames in the same layout as the body of the POST (application/octet-stream),
 * check each (id, sizes, a decodable image) and answer a 36-byte header whose frame count is the
 * number of frames taken so far.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VideoServer {

    static final BigInteger PRIME_1024 = new BigInteger("F488FD584E49DBCD20B49DE49107366B336C380D451D0F7C88B31C7C5B2D8EF6"
            + "F3C923C043F0A55B188D8EBB558CB85D38D334FD7C175743A31D186CDE33212CB52AFF3CE1B1294018118D7C84A70A72D686C403"
            + "19C807297ACA950CD9969FABD00A509B0246D3083D66A45D419F9C7CBD894B221926BAABA25EC355E92F78C7", 16);
    static final BigInteger PRIME_2048 = new BigInteger("87A8E61DB4B6663CFFBBD19C651959998CEEF608660DD0F25D2CEED4435E3B00"
            + "E00DF8F1D61957D4FAF7DF4561B2AA3016C3D91134096FAA3BF4296D830E9A7C209E0C6497517ABD5A8A9D306BCF67ED91F9E672"
            + "5B4758C022E0B1EF4275BF7B6C5BFC11D45F9088B941F54EB1E59BB8BC39A0BF12307F5C4FDB70C581B23F76B63ACAE1CAA6B790"
            + "2D52526735488A0EF13C6D9A51BFA4AB3AD8347796524D8EF6A167B5A41825D967E144E5140564251CCACB83E6B486F6B3CA3F79"
            + "71506026C0B857F689962856DED4010ABD0BE621C3A3960A54E710C375F26375D7014103A4B54330C198AF126116D2276E11715F"
            + "693877FAD7EF09CADB094AE91E1A1597", 16);
    static final int SRC_W = 320, SRC_H = 240;
    static final long PERIOD = 600_000, LENGTH = 300_000;   // a recording of 5 min every 10 min

    static String user = "operador", password = "clave-video";
    static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    static final Map<String, Stream> streams = new ConcurrentHashMap<>();

    static class Session {
        byte[] iv, key;
        boolean loggedIn;
    }

    static class Stream {
        final String id = UUID.randomUUID().toString(), signal;
        final boolean pull;
        final double fps;
        int destW = SRC_W, destH = SRC_H, left, top, right = SRC_W, bottom = SRC_H, frames;
        double position, speed = 1;   // playback time (ms) and speed
        long tick = System.currentTimeMillis();
        volatile boolean closed;

        Stream(String signal, boolean pull, double fps) {
            this.signal = signal;
            this.pull = pull;
            this.fps = fps;
        }
    }

    /** An answer with Result Error. */
    static class Fault extends Exception {
        final int code;

        Fault(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        List<String> arguments = new ArrayList<>(List.of(args));
        boolean https = arguments.remove("--https");
        int port = arguments.size() > 0 ? Integer.parseInt(arguments.get(0)) : 0;
        if (arguments.size() > 2) {
            user = arguments.get(1);
            password = arguments.get(2);
        }
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        HttpServer server = https ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
        if (https) ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                if (path.endsWith("/Communication")) {
                    command(exchange);
                } else if (path.matches(".*/Video/[^/]+/?")) {
                    video(exchange, path.replaceAll(".*/Video/([^/]+)/?", "$1"));
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
            } catch (Exception e) {
                // a request it cannot read, or a client that went away: closed without an answer
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
        System.out.flush();
    }

    /**
     * TLS with the key store -Dkeystore names, else with a new self-signed certificate for
     * localhost and the loopback address, made by keytool.
     */
    static SSLContext selfSigned() throws Exception {
        if (System.getProperty("keystore") != null) {
            char[] secret = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Path.of(System.getProperty("keystore")))) {
                keys.load(in, secret);
            }
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, secret);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        }
        Path store = Files.createTempDirectory("videoserver").resolve("key.p12");
        char[] secret = "videoserver".toCharArray();
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-alias", "videoserver",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:" + InetAddress.getLoopbackAddress().getHostAddress(),
                "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "videoserver")
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, secret);
        }
        Files.delete(store);
        Files.delete(store.getParent());
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, secret);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        return context;
    }

    // ---------------------------------------------------------------- commands

    static void command(HttpExchange exchange) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(exchange.getRequestBody()).getDocumentElement();
        String connectionId = text(root, "ConnectionId");
        Element command = (Element) root.getElementsByTagName("Command").item(0);
        String name = text(command, "Name");
        Map<String, String> in = new LinkedHashMap<>();
        NodeList params = command.getElementsByTagName("Param");
        for (int i = 0; i < params.getLength(); i++) {
            Element p = (Element) params.item(i);
            in.put(p.getAttribute("Name"), p.getAttribute("Value"));
        }
        Map<String, String> out = new LinkedHashMap<>();
        StringBuilder extra = new StringBuilder();
        String result = "<Result>OK</Result>";
        try {
            if ("Connect".equals(name)) {
                connectionId = connect(in, out);
            } else {
                Session session = connectionId == null ? null : sessions.get(connectionId);
                if (session == null) throw new Fault(12, "Wrong connection id");
                if ("LogIn".equals(name)) {
                    logIn(session, in);
                } else if ("Disconnect".equals(name)) {
                    sessions.remove(connectionId);
                } else {
                    if (!session.loggedIn) throw new Fault(23, "Not logged in");
                    switch (name) {
                        case "RequestStream": requestStream(in, out); break;
                        case "ChangeStream": changeStream(in); break;
                        case "CloseStream": closeStream(stream(in)); break;
                        case "GetSequences": sequences(in, extra); break;
                        default: throw new Fault(11, "Unknown command " + name);
                    }
                }
            }
        } catch (Fault f) {
            result = "<Result>Error</Result><ErrorCode>" + f.code + "</ErrorCode><ErrorString>" + esc(f.getMessage())
                    + "</ErrorString>";
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Communication><ConnectionId>")
                .append(esc(connectionId == null ? "" : connectionId)).append("</ConnectionId><Command SequenceId=\"")
                .append(esc(command.getAttribute("SequenceId"))).append("\"><Type>Response</Type><Name>").append(esc(name))
                .append("</Name><InputParams/><OutputParams>");
        out.forEach((k, v) -> xml.append("<Param Name=\"").append(esc(k)).append("\" Value=\"").append(esc(v)).append("\"/>"));
        xml.append("</OutputParams>").append(result).append(extra).append("</Command></Communication>\r\n\r\n");
        byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    /** Diffie-Hellman with generator 2; keys travel as Base64 of the little-endian two's complement. */
    static String connect(Map<String, String> in, Map<String, String> out) throws Fault {
        BigInteger prime = "2048".equals(in.get("PrimeLength")) ? PRIME_2048 : PRIME_1024;
        BigInteger clientKey;
        try {
            clientKey = new BigInteger(reverse(Base64.getMimeDecoder().decode(in.get("PublicKey"))));
        } catch (RuntimeException e) {
            throw new Fault(16, "Incorrect public key");
        }
        if (clientKey.signum() <= 0 || clientKey.compareTo(prime) >= 0) throw new Fault(16, "Incorrect public key");
        BigInteger exponent = new BigInteger(256, new SecureRandom());
        byte[] secret = clientKey.modPow(exponent, prime).toByteArray();
        byte[] keyBytes = new byte[48];
        for (int i = 0, j = secret.length - 1; i < 48; i++, j = j == 0 ? secret.length - 1 : j - 1)
            keyBytes[i] = secret[j];
        Session session = new Session();
        session.iv = java.util.Arrays.copyOfRange(keyBytes, 0, 16);
        session.key = java.util.Arrays.copyOfRange(keyBytes, 16, 48);
        String id = UUID.randomUUID().toString();
        sessions.put(id, session);
        out.put("ConnectionId", id);
        out.put("PublicKey", Base64.getEncoder().encodeToString(
                reverse(BigInteger.TWO.modPow(exponent, prime).toByteArray())));
        return id;
    }

    static void logIn(Session session, Map<String, String> in) throws Fault {
        if (in.get("Username") == null || in.get("Password") == null) throw new Fault(13, "Missing Username or Password");
        String givenUser = decrypt(session, in.get("Username")), givenPassword = decrypt(session, in.get("Password"));
        if (!user.equals(givenUser) || !password.equals(givenPassword)) throw new Fault(15, "Incorrect user or password");
        session.loggedIn = true;
    }

    static String decrypt(Session session, String value) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(session.key, "AES"), new IvParameterSpec(session.iv));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static void requestStream(Map<String, String> in, Map<String, String> out) throws Fault {
        String signal = in.getOrDefault("SignalType", "Live");
        if (!signal.matches("Live|Playback|Upload")) throw new Fault(14, "Wrong SignalType " + signal);
        if (!"Upload".equals(signal) && isEmpty(in.get("CameraId"))) throw new Fault(13, "Missing CameraId");
        String[] fps = in.getOrDefault("Fps", "8").split(",");
        Stream stream = new Stream(signal, "Pull".equals(in.get("MethodType")),
                Math.max(1, Math.min(25, number(fps[fps.length - 1].trim()))));
        try {
            stream.position = in.get("StartPlayback") != null ? Instant.parse(in.get("StartPlayback")).toEpochMilli()
                    : System.currentTimeMillis() - 3_600_000;
        } catch (RuntimeException e) {
            throw new Fault(14, "Wrong StartPlayback " + in.get("StartPlayback"));
        }
        stream.speed = in.get("PlaySpeed") != null ? number(in.get("PlaySpeed")) : 1;
        streams.put(stream.id, stream);
        out.put("VideoId", stream.id);
        out.put("SrcWidth", Integer.toString(SRC_W));
        out.put("SrcHeight", Integer.toString(SRC_H));
        out.put("StreamType", "Transcoded");
    }

    static void changeStream(Map<String, String> in) throws Fault {
        Stream s = stream(in);
        synchronized (s) {
            if (in.containsKey("DestWidth") || in.containsKey("DestHeight")) {
                int w = (int) number(in.get("DestWidth")), h = (int) number(in.get("DestHeight"));
                if (w <= 0 || h <= 0 || w > 4 * SRC_W || h > 4 * SRC_H) throw new Fault(14, "Wrong size");
                s.destW = w;
                s.destH = h;
            }
            if (in.containsKey("SrcLeft")) {
                int l = (int) number(in.get("SrcLeft")), t = (int) number(in.get("SrcTop"));
                int r = (int) number(in.get("SrcRight")), b = (int) number(in.get("SrcBottom"));
                if (l < 0 || t < 0 || r > SRC_W || b > SRC_H || l >= r || t >= b) throw new Fault(14, "Wrong crop");
                s.left = l;
                s.top = t;
                s.right = r;
                s.bottom = b;
            }
            if (in.containsKey("Time") || in.containsKey("Speed")) {
                if (!"Playback".equals(s.signal)) throw new Fault(23, "Not a playback stream");
                advance(s);
                if (in.containsKey("Time")) {
                    if (!"Time".equals(in.get("SeekType"))) throw new Fault(14, "Wrong SeekType");
                    s.position = number(in.get("Time"));
                }
                if (in.containsKey("Speed")) s.speed = number(in.get("Speed"));
            }
        }
    }

    static void sequences(Map<String, String> in, StringBuilder xml) throws Fault {
        if (isEmpty(in.get("CameraId"))) throw new Fault(13, "Missing CameraId");
        long time = (long) number(in.get("Time")), now = System.currentTimeMillis();
        long beforeCount = (long) number(in.getOrDefault("BeforeCount", "0"));
        long afterCount = (long) number(in.getOrDefault("AfterCount", "0"));
        long earliest = in.get("BeforeTime") != null ? time - (long) number(in.get("BeforeTime")) : Long.MIN_VALUE;
        long latest = Math.min(now, in.get("AfterTime") != null ? time + (long) number(in.get("AfterTime")) : Long.MAX_VALUE);
        List<Long> starts = new ArrayList<>();
        long first = Math.floorDiv(time, PERIOD) * PERIOD;   // the last recording starting at or before time
        for (long start = first + PERIOD * afterCount; start > first; start -= PERIOD)
            if (start <= latest) starts.add(start);
        for (long start = first, n = 0; n < beforeCount && start >= earliest; start -= PERIOD, n++)
            if (start <= now) starts.add(start);
        xml.append("<Sequences>");
        for (long start : starts)
            xml.append("<Sequence StartTime=\"").append(start).append("\" EndTime=\"").append(start + LENGTH)
                    .append("\" TimeStamp=\"").append(start).append("\"/>");
        xml.append("</Sequences>");
    }

    static void closeStream(Stream s) {
        s.closed = true;
        streams.remove(s.id);
        if ("Upload".equals(s.signal)) log("closed " + s.id + " after " + s.frames + " frames");
    }

    static void log(String line) {
        synchronized (System.out) {
            System.out.println(line);
            System.out.flush();
        }
    }

    static Stream stream(Map<String, String> in) throws Fault {
        Stream s = in.get("VideoId") == null ? null : streams.get(in.get("VideoId"));
        if (s == null) throw new Fault(14, "Unknown VideoId");
        return s;
    }

    // ---------------------------------------------------------------- video

    static void video(HttpExchange exchange, String videoId) throws Exception {
        byte[] request = exchange.getRequestBody().readAllBytes();
        Stream s = streams.get(videoId);
        if (s == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if ("Upload".equals(s.signal)) {
            int taken = upload(s, request);
            if (taken < 0) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            log("upload " + s.id + ": " + taken + " frames");
            byte[] reply = header(s, System.currentTimeMillis(), taken, 0, 0, 0).array();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
        } else if (s.pull) {
            byte[] frame = frame(s);
            exchange.sendResponseHeaders(200, frame.length);
            exchange.getResponseBody().write(frame);
        } else {
            exchange.sendResponseHeaders(200, 0);
            OutputStream body = exchange.getResponseBody();
            while (!s.closed) {
                body.write(frame(s));
                body.flush();
                Thread.sleep((long) (1000 / s.fps));
            }
        }
    }

    /** Checks and takes the frames of one upload request; -1 if any is wrong. */
    static int upload(Stream s, byte[] request) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
        byte[] id = guid(s.id), got = new byte[16];
        int n = 0;
        while (b.remaining() >= 36) {
            b.get(got);
            b.getLong();
            b.getInt();
            int size = b.getInt(), headerSize = b.getShort() & 0xffff, flags = b.getShort();
            int ext = flags != 0 ? headerSize - 36 : 0;
            if (!java.util.Arrays.equals(id, got) || size <= 0 || ext < 0 || b.remaining() < ext + size) return -1;
            b.position(b.position() + ext);
            byte[] payload = new byte[size];
            b.get(payload);
            if (ImageIO.read(new ByteArrayInputStream(payload)) == null) return -1;
            n++;
        }
        if (n == 0 || b.hasRemaining()) return -1;
        synchronized (s) {
            return s.frames += n;
        }
    }

    static void advance(Stream s) {
        long now = System.currentTimeMillis();
        s.position += (now - s.tick) * s.speed;
        s.tick = now;
    }

    /** Draws the next frame: a moving bar whose place follows the frame's time, cropped and scaled. */
    static byte[] frame(Stream s) throws IOException {
        boolean playback = "Playback".equals(s.signal);
        long time;
        int count, w, h, l, t, r, btm;
        synchronized (s) {
            advance(s);
            time = playback ? (long) s.position : System.currentTimeMillis();
            count = s.frames++;
            w = s.destW; h = s.destH; l = s.left; t = s.top; r = s.right; btm = s.bottom;
        }
        BufferedImage source = new BufferedImage(SRC_W, SRC_H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = source.createGraphics();
        g.setColor(playback ? new Color(20, 110, 60) : new Color(20, 60, 140));
        g.fillRect(0, 0, SRC_W, SRC_H);
        g.setColor(Color.WHITE);
        g.fillRect((int) Math.floorMod(time / 100, SRC_W), 0, 10, SRC_H);
        g.dispose();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        g = image.createGraphics();
        g.drawImage(source, 0, 0, w, h, l, t, r, btm, null);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        byte[] payload = jpeg.toByteArray();

        int ext = 48 + 8 + (playback ? 16 : 0);
        ByteBuffer b = header(s, time, count, payload.length, ext + payload.length, playback ? 0x01 | 0x04 | 0x200 : 0x01 | 0x02);
        b.putShort(32, (short) (36 + ext));
        b.putInt(SRC_W).putInt(SRC_H).putInt(l).putInt(t).putInt(r).putInt(btm).putInt(w).putInt(h).putInt(1);
        b.position(b.position() + 12);
        b.putInt(0).putInt(0);   // live or playback event flags: none
        if (playback) {
            long start = Math.floorDiv(time, PERIOD) * PERIOD;
            boolean recorded = time <= start + LENGTH;
            b.putLong(recorded ? start : 0).putLong(recorded ? start + LENGTH : 0);
        }
        return b.put(payload).array();
    }

    /** The 36-byte header, with room for `more` bytes after it. */
    static ByteBuffer header(Stream s, long time, int count, int payloadSize, int more, int flags) {
        return ByteBuffer.allocate(36 + more).order(ByteOrder.LITTLE_ENDIAN).put(guid(s.id)).putLong(time)
                .putInt(count).putInt(payloadSize).putShort((short) 36).putShort((short) flags);
    }

    /** UUID bytes in GUID order: the first three groups little endian. */
    static byte[] guid(String uuid) {
        UUID id = UUID.fromString(uuid);
        byte[] b = ByteBuffer.allocate(16).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits()).array();
        return new byte[] {b[3], b[2], b[1], b[0], b[5], b[4], b[7], b[6], b[8], b[9], b[10], b[11], b[12], b[13], b[14], b[15]};
    }

    // ---------------------------------------------------------------- helpers

    static double number(String text) throws Fault {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            throw new Fault(14, "Wrong number " + text);
        }
    }

    static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    static byte[] reverse(byte[] bytes) {
        for (int i = 0; i < bytes.length / 2; i++) {
            byte tmp = bytes[i];
            bytes[i] = bytes[bytes.length - 1 - i];
            bytes[bytes.length - 1 - i] = tmp;
        }
        return bytes;
    }

    static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? null : list.item(0).getTextContent();
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
