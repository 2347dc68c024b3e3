// Stand-in for Matisse's MimeType (not served): the video and audio types, by file ending.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * Matisse's own enum has image types and no audio ones; this stub has the reverse.
 */
public enum MimeType {
    MPEG("mpeg", "mpg"),
    MP4("mp4", "m4v"),
    QUICKTIME("mov"),
    THREEGPP("3gp", "3gpp"),
    MKV("mkv"),
    WEBM("webm"),
    TS("ts"),
    AVI("avi"),
    MP3("mp3"),
    AAC("aac", "m4a"),
    WAV("wav");

    private final String[] extensions;

    MimeType(String... extensions) {
        this.extensions = extensions;
    }

    public static Set<MimeType> ofVideo() {
        return EnumSet.range(MPEG, AVI);
    }

    public static Set<MimeType> ofAudio() {
        return EnumSet.range(MP3, WAV);
    }

    public boolean matches(String fileName) {
        String name = fileName.toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (name.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }
}
