package com.ixvano.splashon_site;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvano.splashon_site.data.model.User;
import com.ixvano.splashon_site.network.data.Authentication;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import standin.ApiStandIn;

/**
 * Starts the API stand-in once on a free local port, points the app at it, and gives each test
 * its seed data back.
 */
public final class StandIn {

    private static ApiStandIn sServer;

    public static synchronized ApiStandIn start() throws Exception {
        if (sServer == null) {
            sServer = new ApiStandIn(0, Paths.get(ApiStandIn.DEFAULT_DATA));
            sServer.start();
            System.setProperty("events.api.base", sServer.apiBase());
            System.setProperty("places.api.base", sServer.placesBase());
        } else {
            sServer.reset();
        }
        return sServer;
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
}
