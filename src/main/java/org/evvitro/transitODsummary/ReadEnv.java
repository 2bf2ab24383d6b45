package org.evvitro.transitODsummary;

import java.util.Properties;

/**
 * Gives the process environment as Properties, for %VAR% replacement in control files.
 */
public class ReadEnv {

    public static Properties getEnvVars() {
        Properties p = new Properties();
        p.putAll(System.getenv());
        return p;
    }
}
