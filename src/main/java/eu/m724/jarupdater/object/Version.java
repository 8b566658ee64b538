package eu.m724.jarupdater.object;

import com.google.gson.annotations.SerializedName;

/**
 * Remote metadata file for a version.
 */
public class Version {

    /** Metadata file format version */
    public static final int SPEC = 1;

    // Ensured data
    /** Sequential ID of version */
    private int id;

    // Informative data
    private long timestamp;
    /**
     * Gson fills fields by name, except fileUrl, which is read from the JSON key "file".
     */
    private String label;

    // Download data
    @SerializedName("file")
    private String fileUrl;
    /**
     * Stored as given; nothing here checks its format.
     */
    private String sha256;

    public Version(int id, long timestamp, String label, String fileUrl, String sha256) {
        this.id = id;
        this.timestamp = timestamp;
        this.label = label;
        this.fileUrl = fileUrl;
        this.sha256 = sha256;
    }

    public int getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLabel() {
        return label;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getSha256() {
        return sha256;
    }

}
