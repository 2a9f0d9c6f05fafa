package com.ixvano.splashon_site;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.ixvano.splashon_site.data.model.User;
import com.ixvano.splashon_site.network.data.Authentication;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import standin.ApiStandIn;

/**
 * Starts the API stand-in once on a free local port, points the app at it, and gives each test
 * its seed data back.
 */
public final class StandIn {

    private static ApiStandIn sServer;

    private static boolean sStopped;

    private static HttpServer sRefusing;

    public static synchronized ApiStandIn start() throws Exception {
        if (sRefusing != null) {
            sRefusing.stop(0);
            sRefusing = null;
        }
        if (sServer == null) {
            sServer = new ApiStandIn(0, Paths.get(ApiStandIn.DEFAULT_DATA));
            sServer.start();
            System.setProperty("events.api.base", sServer.apiBase());
            System.setProperty("places.api.base", sServer.placesBase());
        } else if (sStopped) {
            sServer = new ApiStandIn(port(), Paths.get(ApiStandIn.DEFAULT_DATA));
            sServer.start();
            sStopped = false;
        } else {
            sServer.reset();
        }
        return sServer;
    }

    private static int port() {
        return Integer.parseInt(sServer.base().replaceAll(".*:", ""));
    }

    /**
     * Puts in the stand-in's place a server that turns every call down with a non-success status,
     * in the envelope of a save reply, which the other replies read past.
     */
    public static void refuseCalls() throws Exception {
        sServer.stop();
        sStopped = true;
        sRefusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port()), 0);
        sRefusing.createContext("/", exchange -> {
            byte[] body = "{\"status\":\"error\",\"message\":\"Refused\",\"data\":{\"guest_ids\":{}}}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        sRefusing.start();
    }

    /** Stores the stand-in's planner as logged in, as a successful login does. */
    public static void logIn() {
        User user = new User();
        user.id = "7";
        user.key = "k7-3f9a21";
        user.email = "planner@example.com";
        Authentication.saveUser(RuntimeEnvironment.getApplication(), user);
    }

    /** Runs the main looper, where Volley delivers, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }

    /** Cuts the device off the network: NetworkChecker sees no network and the server can't be reached. */
    public static void goOffline() {
        sServer.stop();
        sStopped = true;
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
    }

    /** Makes a change on the server the way another device of the planner would. */
    public static String post(String call, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder("user_id=7&user_key=k7-3f9a21&user_email=planner%40example.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(sServer.apiBase() + call).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) throw new AssertionError(call + " refused");
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The JSON of one event of the stand-in's seed data, as the app gets it. */
    public static String eventJson(int index) throws Exception {
        String data = new String(java.nio.file.Files.readAllBytes(Paths.get(ApiStandIn.DEFAULT_DATA)), StandardCharsets.UTF_8);
        return com.google.gson.JsonParser.parseString(data.replace("{base}", sServer.base())).getAsJsonObject()
                .getAsJsonArray("events").get(index).getAsJsonObject().get("event").toString();
    }

    /** Does what a pull on the layout does once it is let go: shows the spinner and calls its listener. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
