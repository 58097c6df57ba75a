package helper;

/**
 * Intent extra keys and share texts used between the render, creation and share screens.
 */
public class ShareExtras {

    /**
     * Extra holding the absolute path of the video to show and share.
     */
    public static final String VIDEO_PATH = "video_path";

    public static final String SHARE_TEXT_PREFIX = "I Created This Amazing Video With MV Master :";

    public static final String SHARE_TEXT_SUFFIX = "https://play.google.com/store/apps/details?id=com.tordevex.status.videomaker";
}
