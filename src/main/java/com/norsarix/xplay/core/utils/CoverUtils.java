/*
 * Locates, fetches and removes album cover images. A cover file lives in the image directory given
 * by ScanActivity, under a name built from the hash code of the album title, or of artist plus
 * title for a track with no album. That name is followed by one of four endings, and lookups try
 * the endings in an order set by a stored preference, returning the first file that exists.
 * Bitmaps come either from cover bytes embedded in an audio file or, for http paths, from a
 * download decoded through BitmapUtils.
 */
package com.norsarix.xplay.core.utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.norsarix.xplay.activities.ScanActivity;
import com.norsarix.xplay.core.App.Store;
import com.norsarix.xplay.core.CustomExceptionHandler;
import com.norsarix.xplay.core.GoogleCoverDownloader;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.Scanner;
import com.norsarix.xplay.core.dto.IAlbumHolder;
import com.norsarix.xplay.core.dto.ImageData;
import com.norsarix.xplay.core.dto.TrackItem;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import org.apache.http.HttpEntity;

public final class CoverUtils {

    public static String EXTENSION_PNG = ".png";
    public static String EXTENSION_JPG = ".jpg";

    public static String SUFFIX_PATH_DEFAULT_COVER = "default";
    /**
     * Built once at class load from the two fields above, so later assignments to those public
     * fields don't reach these.
     */
    public static String COVER_PATH_END_PNG = SUFFIX_PATH_DEFAULT_COVER + EXTENSION_PNG;
    public static String COVER_PATH_END_JPG = SUFFIX_PATH_DEFAULT_COVER + EXTENSION_JPG;

    private static String[] AVALIABLE_COVER_PATH_ENDS = new String[]{EXTENSION_PNG, EXTENSION_JPG};
    
    private static String[] AVALIABLE_COVER_PATH_DEFAULT_ENDS = new String[]{COVER_PATH_END_PNG, COVER_PATH_END_JPG};

    public static String getCoverPath() {
        return getCoverPath(PlayerService.getInstance().getCurrentTrack());
    }

    public static String getCoverPath(IAlbumHolder item) {
        return getCoverPathByIdentiferIfCoverExists(getCoverIdentiferByAlbumHolder(item));
    }

    public static Bitmap fetchBitmapCoverFromAudioFile(String filePath) {
        Log.i(null, "fetchBitmapCoverFromAudioFile_filePath=" + filePath);
        ImageData imageData = Scanner.getImageData(filePath);
        Bitmap bitmap = null;
        if (imageData.getCover().length > 0) bitmap = BitmapUtils.decodeSampledBitmapFromByteArray(imageData.getCover());
        return bitmap;
    }

    public static Bitmap fetchBitmapCoverFromAudioFileIfExistsOrDownload(final String path, int reqWidth, int reqHeight) throws IOException {
        Bitmap bitmap = null;
        // Any path starting with http, in any letter case, is downloaded and decoded at the
        // requested size. Anything else is read as a local audio file and decoded at the default
        // average size.
        if (path.toLowerCase().startsWith("http")) {
            HttpEntity httpEntity = GoogleCoverDownloader.tryDownload(path);
            if (httpEntity != null) {
                try {
                    // decodeSampledBitmapFromStream closes the entity's content stream. An
                    // IOException from getContent is reported and leaves the result null.
                    bitmap = BitmapUtils.decodeSampledBitmapFromStream(httpEntity.getContent(), reqWidth, reqHeight);
                } catch (IOException e) {
                    CustomExceptionHandler.caughtException(e);
                }
            }
        } else {
            bitmap = fetchBitmapCoverFromAudioFile(path);
        }
        return bitmap;
    }

    public static boolean isEmbeddedCover(String url) {
        // Recognises the default.png and default.jpg endings regardless of case, and an empty url
        // is never embedded.
        return url.length() > 0 && (url.toLowerCase().endsWith(COVER_PATH_END_PNG) || url.toLowerCase().endsWith(COVER_PATH_END_JPG));
    }

    public static String makeCoverPathWithoutExtension(IAlbumHolder item) {
        return getPathByCoverIdentiferWithoutExtension(getCoverIdentiferByAlbumHolder(item));
    }

    /**
     * Removes every candidate ending regardless of preference order. File.delete returns false for
     * a file that doesn't exist, and that result is ignored.
     */
    public static void deleteExistingCovers(IAlbumHolder item) {
        String coverIdentifer = getCoverIdentiferByAlbumHolder(item);
        for (String extension : getPossibleCoverPaths()) {
            String coverPath = getPathByCoverIdentiferWithoutExtension(coverIdentifer) + extension;
            File file = new File(coverPath);
            file.delete();
        }
    }
    
    /**
     * The first existing candidate wins, so the ending order decides which of several saved covers
     * is used. When none exists, an empty string is returned.
     */
    private static String getCoverPathByIdentiferIfCoverExists(String coverIdentifer) {
        String pathByCoverIdentiferWithoutExtension = getPathByCoverIdentiferWithoutExtension(coverIdentifer);
        String coverPath = "";

        for (String extension : getPossibleCoverPaths()) {
            coverPath = pathByCoverIdentiferWithoutExtension + extension;
            File file = new File(coverPath);
            if (file.exists()) return coverPath;
        } 
        return "";
    } 
    
    private static String getPathByCoverIdentiferWithoutExtension(String identifer) {
        return ScanActivity.getImageDir() + "/" + identifer;
    }

    /**
     * Non-empty album text always wins. A TrackItem without an album falls back to artist and
     * title joined with no separator. Null, or any other holder with an empty album, yields an
     * empty identifier.
     */
    private static String getCoverIdentiferByAlbumHolder(IAlbumHolder item) {
        String coverIdentifer = "";
        if (item == null);
        else if (item.getAlbumValue().length() > 0) {
            coverIdentifer = getCoverIdentiferFromString(item.getAlbumValue());
        }
        else if (item instanceof TrackItem) {
            TrackItem trackItem = (TrackItem)item;    
            coverIdentifer = getCoverIdentiferFromString(trackItem.getArtistValue() + trackItem.getTitle());
        }
        return coverIdentifer;
    }

    private static String getCoverIdentiferFromString(String string) {
        // Example: "a" hashes to 97, giving "97", and a negative hash keeps its minus sign. A hash
        // of 0 gives an empty identifier. Different strings with equal hashes share one cover
        // file.
        int hashCode = string.hashCode();

        String coverIdentifer = "";
        if (hashCode != 0) coverIdentifer = String.valueOf(hashCode);
        return coverIdentifer;
    }
    
    /**
     * Always returns four endings. With the downloaded-covers preference on, the order is .png,
     * .jpg, default.png, default.jpg. With it off, the two default endings come first, so
     * <id>default.png is found before <id>.png.
     */
    private static String[] getPossibleCoverPaths() {
        Vector<String> vector = new Vector<String>();

        if (Store.getIsUseDownloadedCoversInsteadEmbedded()) {
            vector.addAll(Arrays.asList(AVALIABLE_COVER_PATH_ENDS));
            vector.addAll(Arrays.asList(AVALIABLE_COVER_PATH_DEFAULT_ENDS));
        } else {
            vector.addAll(Arrays.asList(AVALIABLE_COVER_PATH_DEFAULT_ENDS));
            vector.addAll(Arrays.asList(AVALIABLE_COVER_PATH_ENDS));
        }
        
        String possibleCoverPaths[] = new String[vector.size()];
        vector.toArray(possibleCoverPaths);
        
        return possibleCoverPaths;
    }
}
