package eu.m724.jarupdater.environment;

import java.nio.file.Path;

/**
 * An {@link Environment} where channel, version and jar file are constant.
 */
public class ConstantEnvironment implements Environment {

    /**
     * Values are stored as passed, without null checks, and each getter returns its constructor
     * argument unchanged for the object's lifetime.
     */
    private String runningVersion;
    private String channel;
    private Path runningJarFilePath;

    /**
     * Creates an {@link Environment} with constant values.
     * 
     * @param runningVersion running version label
     * @param channel running version channel
     * @param runningJarFilePath path to running JAR file
     */
    public ConstantEnvironment(String runningVersion, String channel, Path runningJarFilePath) {
        this.runningVersion = runningVersion;
        this.channel = channel;
        this.runningJarFilePath = runningJarFilePath;
    }

    @Override
    public String getRunningVersion() {
        return runningVersion;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public Path getRunningJarFilePath() {
        return runningJarFilePath;
    }

}
