package eu.m724.jarupdater.environment;

import java.nio.file.Path;

/**
 * The environment the updater runs in. This is how it knows what the current channel, version and jar
 * file is.
 */
public interface Environment {

    /** @return label of the running version */
    String getRunningVersion();

    /** @return channel of the running version */
    String getChannel();

    /** @return path to running JAR file */
    Path getRunningJarFilePath();

}
