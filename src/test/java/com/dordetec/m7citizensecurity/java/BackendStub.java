package com.dordetec.m7citizensecurity.java;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs stubs/backend/BackendServer.java (the stand-in back end) as its own process, on the
 * placeholder hosts given (every one in stubs/hosts when none is), and waits until it listens.
 * Its key store is stub.p12 in the stand-ins' build folder: the system property "stubs.dir", else
 * "build.dir"/stubs, else target/stubs.
 */
public class BackendStub {

    public final Process process;
    private final StringBuffer salida = new StringBuffer();

    public BackendStub(String... hosts) throws Exception {
        this(null, hosts);
    }

    /** pantallas: the folder of the screens the back end publishes (or null). */
    public BackendStub(File pantallas, String... hosts) throws Exception {
        String raiz = System.getProperty("user.dir");
        String stubs = System.getProperty("stubs.dir", System.getProperty("build.dir", raiz + "/target") + "/stubs");
        List<String> orden = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath()));
        if (pantallas != null) orden.add("-Dscreens=" + pantallas.getAbsolutePath());
        orden.addAll(List.of("stubs/backend/BackendServer.java", stubs + "/stub.p12"));
        orden.addAll(Arrays.asList(hosts));
        process = new ProcessBuilder(orden).directory(new File(raiz)).redirectErrorStream(true).start();
        CountDownLatch listo = new CountDownLatch(1);
        Thread lector = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String linea; (linea = in.readLine()) != null; ) {
                    salida.append(linea).append('\n');
                    System.out.println("[backend] " + linea);
                    if (linea.equals("ready")) listo.countDown();
                }
            } catch (Exception ignored) {
            }
            listo.countDown();
        });
        lector.setDaemon(true);
        lector.start();
        // Another test may still hold the addresses: the server waits up to two minutes for them
        if (!listo.await(180, TimeUnit.SECONDS) || !salida.toString().contains("ready\n")) {
            stop();
            throw new IllegalStateException("backend stub did not start:\n" + salida);
        }
    }

    /** What the server has printed so far (requests, and the mails and SMS it sends). */
    public String salida() {
        return salida.toString();
    }

    public void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
