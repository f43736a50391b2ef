package com.mivorio.dev137436.app238723;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a Playlist: its URI, its texts and its TrackType. It travels in intents and bundles
 * as a Parcelable.
 */
public class AudioItem implements Parcelable {

    // The item that stands for "no item": it is the same track as no other item.
    private static final AudioItem EMPTY = new AudioItem(null, null, null, null, null, null, TrackType.FILE);

    private final String uri;
    private final String title;
    private final String description;
    private final String artist;
    private final String album;
    private final String year;
    private final TrackType type;

    public AudioItem(String uri, String title, String description, String artist, String album,
                     String year, TrackType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.artist = artist;
        this.album = album;
        this.year = year;
        // A null type becomes FILE, so getSource() and writeToParcel never see null.
        this.type = type != null ? type : TrackType.FILE;
    }

    /**
     * @return The item that stands for no item (its URI is null).
     */
    public static AudioItem empty() {
        // The one shared instance; with its null URI, isSameItem is false against it, even against
        // itself.
        return EMPTY;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    /**
     * @return The kind of this track (its isLiveStream() tells a live stream).
     */
    public TrackType getSource() {
        return type;
    }

    /**
     * @return True if the track is a file in the app's assets.
     */
    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /**
     * @return True if the track is a file on the web that the download cache can hold.
     */
    public boolean isCacheable() {
        // Streams, assets and non-web URIs are never looked up in the cache.
        return type == TrackType.FILE && hasWebUri();
    }

    /**
     * @return True if the URI is worth showing and sharing, that is, a web address.
     */
    public boolean showsUri() {
        return type != TrackType.ASSET && hasWebUri();
    }

    private boolean hasWebUri() {
        return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    /**
     * Tells if this and the other item are the same track: the same URI.
     *
     * @param other The other item (may be null).
     * @return True if both name the same URI.
     */
    public boolean isSameItem(AudioItem other) {
        // A null URI matches nothing, not even another null URI, so two empty items are never the
        // same track.
        return other != null && uri != null && uri.equals(other.uri);
    }

    /**
     * Tells if two items, either of which may be null, are the same track.
     */
    public static boolean isSameItem(AudioItem a, AudioItem b) {
        // False when a is null, even if b is null too.
        return a != null && a.isSameItem(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
        // The type is written by name as the last field; createFromParcel reads the fields in this
        // same order, and TrackType.valueOf must know the name.
        dest.writeString(type.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads follow writeToParcel's order.
            return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), TrackType.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
