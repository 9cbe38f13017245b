/*
 * Decodes images from files, byte arrays, raw resources and streams into Bitmaps reduced by a
 * sample factor so large covers fit in memory. File decoding reads the image header first and
 * derives the factor from width and height against a requested size. Every byte-array, resource
 * and stream entry point ends up in decodeSampledBitmapFromStream, which buffers the whole stream
 * and picks the factor from its byte count. Both paths clear the bounds-only flag in
 * setupDecodeOptions before the real decode, and retry once after an OutOfMemoryError. When no
 * size is given, PlayerUtils.getAverageSize supplies it for both dimensions.
 */
package com.norsarix.xplay.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.CustomExceptionHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Holds the width and height exactly as the decoder reported them, with no checks of its own.
     */
    public static class BitmapInfo {
        public int Width;
        public int Height;
        public BitmapInfo(int w, int h) {
             Width = w;
             Height = h;
        }
    }

    public static Bitmap decodeSampledBitmapFromFile(String pathName) {
        int size = PlayerUtils.getAverageSize();
        return decodeSampledBitmapFromFile(pathName, size, size);
    }

    /**
     * With inJustDecodeBounds set, decodeFile reads only the header and fills outWidth/outHeight
     * without allocating pixels, so this is cheap to call before a full decode.
     */
    public static BitmapInfo getBitmapSizeByPath(String pathName) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        return new BitmapInfo(options.outWidth, options.outHeight);
    }

    /**
     * Both sides must exceed 1, so a 1x1 image is rejected, the same shape isBlankImage treats as
     * blank. A file the decoder can't read is rejected too, because its reported sizes stay below
     * 2.
     */
    public static boolean isValidBitmap(String pathName) {
        BitmapInfo info = getBitmapSizeByPath(pathName);
        return info.Width > 1 && info.Height > 1;
    }

    /**
     * The file is opened twice, once here for the header and once in decodeFileToBitmap for the
     * pixels. Null comes back when the file can't be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(String pathName, int reqWidth, int reqHeight) {
        //First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        //Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        //Decode bitmap with inSampleSize set
        return decodeFileToBitmap(pathName, options);
    }

    public static Bitmap decodeSampledBitmapFromByteArray(final byte[] data) {
        int size = PlayerUtils.getAverageSize();
        return decodeSampledBitmapFromByteArray(data, size, size);
    }

    public static Bitmap decodeSampledBitmapFromByteArray(final byte[] data, int reqWidth, int reqHeight) {
        return decodeSampledBitmapFromStream(new ByteArrayInputStream(data), reqWidth, reqHeight);
    }

    public static Bitmap decodeSampledBitmapFromStream(final InputStream inputStream) {
        int size = PlayerUtils.getAverageSize();
        return decodeSampledBitmapFromStream(inputStream, size, size);
    }

    /**
     * The raw resource stream opened here is closed by decodeSampledBitmapFromStream in its
     * finally block, so it must not be used afterwards.
     */
    public static Bitmap decodeSampledBitmapFromResource(int resourceId) {
        final InputStream inputStream = App.getInstance().getResources().openRawResource(resourceId);
        int size = PlayerUtils.getAverageSize();
        return decodeSampledBitmapFromStream(inputStream, size, size);
    }

    public static Bitmap decodeSampledBitmapFromResource(int resourceId, int reqWidth, int reqHeight) {
        final InputStream inputStream = App.getInstance().getResources().openRawResource(resourceId);
        return decodeSampledBitmapFromStream(inputStream, reqWidth, reqHeight);
    }

    /**
     * Takes ownership of inputStream: it is copied to the end into memory and then closed in the
     * finally block. The in-memory copy is what gets decoded, and because it is a
     * ByteArrayInputStream it can be reset for the out-of-memory retry. An IOException while
     * copying is printed and gives a null result.
     */
    public static Bitmap decodeSampledBitmapFromStream(final InputStream inputStream, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream fullCopyInput = null;
        ByteArrayOutputStream outputStream = null;
        
        try {
        	outputStream = new ByteArrayOutputStream();
			PlayerUtils.copyStream(inputStream, outputStream);
			fullCopyInput = new ByteArrayInputStream(outputStream.toByteArray());
			
			//First decode with inJustDecodeBounds=true to check dimensions
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
 
            //Calculate inSampleSize
            options.inSampleSize = calculateInSampleSizeByDataSize(outputStream.size(), reqWidth, reqHeight);
            
            //Decode bitmap with inSampleSize set
            bitmap = decodeInputStreamToBitmap(fullCopyInput, options);
            
        } catch (IOException e) {
		    e.printStackTrace();
		} finally {
		    try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
                if (fullCopyInput != null) fullCopyInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
		}
        
        return bitmap;
    }

    /**
     * On OutOfMemoryError, the error is reported and memory is cleaned up, then the stream is reset
     * to its mark (the start of the caller's byte copy) and one retry is made with the same
     * options. A second OutOfMemoryError propagates to the caller.
     */
    private static Bitmap decodeInputStreamToBitmap(InputStream stream, BitmapFactory.Options options) throws IOException {
        Bitmap bitmap = null;
        try {
            setupDecodeOptions(options);
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        } catch (OutOfMemoryError e) {
            CustomExceptionHandler.caughtException(e);
            App.cleanUpMemory();
            if (stream != null) {
                stream.reset();
                bitmap = BitmapFactory.decodeStream(stream, null, options);
            }
        }
        return bitmap;
    }
    
    /**
     * Uses the same single retry as the stream version, except that the file is simply reopened by
     * path. A second OutOfMemoryError propagates to the caller.
     */
    private static Bitmap decodeFileToBitmap(String pathName, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        try {
            setupDecodeOptions(options);
            bitmap = BitmapFactory.decodeFile(pathName, options);
        } catch (OutOfMemoryError e) {
            CustomExceptionHandler.caughtException(e);
            App.cleanUpMemory();
            bitmap = BitmapFactory.decodeFile(pathName, options);
        }
        return bitmap;
    }

    /**
     * Example: a 2000x3000 image against a 500x500 request gives widthRatio 4 and heightRatio 6.
     * The smaller ratio, 4, wins, so the decode comes out about 500x750. An image already within
     * the request keeps factor 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        //Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            //Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            //Choose the smallest ratio as inSampleSize value, this will guarantee final image with both dimensions larger than or equal to the requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        Log.i(null, "calculateInSampleSize=" + inSampleSize);
        return inSampleSize;
    }
    
    /**
     * The thresholds use decimal thousands: 400,000 bytes or more gives 4, 200,000 to 399,999
     * gives 2, and anything smaller keeps 1. The factor rests on the byte count only.
     */
    private static int calculateInSampleSizeByDataSize(int dataSize, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        if (dataSize >= 400 * 1000) {
            inSampleSize = 4;
        } else if  (dataSize < 400 * 1000 && dataSize >= 200 * 1000) inSampleSize = 2;

        Log.i(null, "calculateInSampleSizeByDataSize=" + inSampleSize);
        return inSampleSize;
    }

    /**
     * Only exactly 1x1 counts as blank, and bitmap must be non-null.
     */
    public static boolean isBlankImage(Bitmap bitmap) {
        return (((bitmap.getWidth() == 1) && (bitmap.getHeight() == 1)));
    }
    
    /**
     * Clears the bounds-only flag left set by the header pass, so the next decode allocates pixels
     * instead of returning null. The other two flags are set on every full decode.
     */
    private static void setupDecodeOptions(final BitmapFactory.Options options) {
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
    }
}
