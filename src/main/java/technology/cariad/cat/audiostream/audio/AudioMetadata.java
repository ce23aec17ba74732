/*
 * Holds descriptive data for a track or station and turns it into a CNCPayload for sending. Fields
 * are filled through the setters or directly. toPayload writes only the fields that are set, while
 * toString prints every field.
 */
package technology.cariad.cat.audiostream.audio;

import technology.cariad.cat.audiostream.cnc.CNCPayload;

public class AudioMetadata {
    public String trackIdentifier;

    public String title;
    public String artist;
    public String album;
    public String genre;
    public String year;
    public String comments;

    public String stationName;

    public int trackNumber;
    public int rating;

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrackIdentifier(String trackIdentifier) {
        this.trackIdentifier = trackIdentifier;
    }

    /**
     * Each value goes under a key named after its field, for example title under "title".
     */
    public CNCPayload toPayload() {
        CNCPayload payload = new CNCPayload();

        // Null strings are left out of the payload entirely, not written as empty values.
        if (title != null) {
            payload.putString("title", title);
        }

        if (album != null) {
            payload.putString("album", album);
        }

        if (artist != null) {
            payload.putString("artist", artist);
        }

        if (trackIdentifier != null) {
            payload.putString("trackIdentifier", trackIdentifier);
        }

        if (genre != null) {
            payload.putString("genre", genre);
        }

        if (year != null) {
            payload.putString("year", year);
        }

        if (comments != null) {
            payload.putString("comments", comments);
        }

        if (stationName != null) {
            payload.putString("stationName", stationName);
        }

        // Ints default to 0, so zero or below counts as unset: a trackNumber of 3 is written,
        // while a rating of 0 adds no key.
        if (trackNumber > 0) {
            payload.putInt("trackNumber", trackNumber);
        }

        if (rating > 0) {
            payload.putInt("rating", rating);
        }

        return payload;
    }

    @Override
    public String toString() {
        // Unlike toPayload, this shows unset strings as null and unset numbers as 0.
        return "AudioMetadata{" +
                "trackIdentifier=\'" + trackIdentifier + '\'' +
                ", title=\'" + title + '\'' +
                ", artist=\'" + artist + '\'' +
                ", album=\'" + album + '\'' +
                ", genre=\'" + genre + '\'' +
                ", year=\'" + year + '\'' +
                ", comments=\'" + comments + '\'' +
                ", stationName=\'" + stationName + '\'' +
                ", trackNumber=" + trackNumber +
                ", rating=" + rating +
                '}';
    }
}
