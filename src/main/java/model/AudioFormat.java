package model;

/**
 * Target formats of the audio converter. The name, lower-cased, is the file extension.
 */
public enum AudioFormat {
    MP3
}
