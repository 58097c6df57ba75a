package download;

/**
 * Counts the downloads the user asked for and the ones that finished, for the whole process.
 */
public class DownloadMonitor {

    private static DownloadMonitor instance;

    private int requested;
    private int completed;

    private DownloadMonitor() {
    }

    public static synchronized DownloadMonitor getInstance() {
        if (instance == null) {
            instance = new DownloadMonitor();
        }
        return instance;
    }

    public synchronized void onDownloadRequested() {
        requested++;
    }

    public synchronized void onDownloadCompleted() {
        completed++;
    }
}
