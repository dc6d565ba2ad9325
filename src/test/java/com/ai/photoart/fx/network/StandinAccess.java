package com.ai.photoart.fx.network;

import com.ai.photoart.fx.repository.BillingRepository;
import com.ai.photoart.standin.BackendServer;

import java.io.IOException;

/**
 * The one backend stand-in of the test run, for tests outside this package; logs a user in and gives them
 * the credits a try needs.
 */
public final class StandinAccess {

    private StandinAccess() {
    }

    public static BackendServer loggedInWithCredits(float credits) throws IOException {
        BackendServer server = StandinBackend.get();
        BillingRepository.getInstance().fetchSubscriptionStatus().blockingFirst();
        server.setCredits(server.currentUid(), credits);
        return server;
    }
}
