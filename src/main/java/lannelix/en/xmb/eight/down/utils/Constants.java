package lannelix.en.xmb.eight.down.utils;

public class Constants {
    /** The textbook handed to the reader as its "path". */
    public static final String PATH_FILE = "textbook/english_grade3";

    /** Values of download_table's status column, as SchoolApp's start SQL reads them. */
    public static class DownloadState {
        public static final String DOWNLOADING = "1";
        public static final String PAUSE = "3";
        public static final String DOWNLOAD_SUCCESS = "4";
        public static final String DOWNLOAD_FAIL = "5";
        public static final String WAIT = "7";
    }
}
