/* Stand-in for the platform SDK (sign-in, billing and social service), which is not available here: only the members the app calls. */
package com.ralnevan.global.android;

import com.ralnevan.ww.android.network.f;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;

public class RalnevanImpl {
    static final String SDK_VERSION = "2.0";
    private static final RalnevanImpl instance = new RalnevanImpl();

    public static RalnevanImpl getInstance() {
        return instance;
    }

    /** Where the platform server is: system property ralnevan.server, this machine by default. */
    public static class AppConfig {
        public String f() {
            return System.getProperty("ralnevan.server", "http://localhost:18080/");
        }

        public String b() {
            return "RalnevanSDK/" + SDK_VERSION;
        }
    }

    public class ClientFactory {
        private final String visitId;

        ClientFactory(String visitId) {
            this.visitId = visitId;
        }

        /** A network client of the given kind; refused while no platform server is set. */
        public f a(int kind) throws InvalidCredentialsConfigurationException {
            if (getAppConfig().f().isEmpty()) {
                throw new InvalidCredentialsConfigurationException("no platform server set");
            }
            return new f(visitId);
        }
    }

    public ClientFactory newClientFactory(String visitId) {
        return new ClientFactory(visitId);
    }

    public AppConfig getAppConfig() {
        return new AppConfig();
    }
}
