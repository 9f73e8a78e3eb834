/*
 * Reads and strips EXIF metadata on an image file through android.media.ExifInterface, opening the
 * file anew in each static method. getImageLocation and getDeviceInfo only read. cleanExif removes
 * the GPS latitude/longitude tags with their reference tags and the make/model tags, then writes
 * the change back into the same file. Every method catches its own exceptions, so no exception
 * reaches the caller; a failure shows up as null, an empty string or nothing at all.
 */
package company.szkj.smartbusiness.ui.home.exif;

import android.location.Location;
import android.media.ExifInterface;

public class ExifCleaner {

   // 获取图片GPS位置
    public static Location getImageLocation(String imagePath) {
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            float[] latLong = new float[2];
            
            // getLatLong fills the array and returns true only when the GPS tags are present;
            // otherwise the method falls through to return null.
            if (exif.getLatLong(latLong)) {
                // The provider name is left empty; only the coordinates are filled in.
                Location location = new Location("");
                location.setLatitude(latLong[0]);
                location.setLongitude(latLong[1]);
                return location;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 获取拍摄设备信息
    public static String getDeviceInfo(String imagePath) {
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            String make = exif.getAttribute(ExifInterface.TAG_MAKE);
            String model = exif.getAttribute(ExifInterface.TAG_MODEL);
            
            // A missing tag comes back as null and is concatenated as the text "null".
            return "设备: " + make + " " + model;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // 清除位置和设备信息
    public static void cleanExif(String imagePath) {
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            
            // 清除位置相关信息
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, null);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, null);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, null);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, null);
            
            // 清除设备信息
            exif.setAttribute(ExifInterface.TAG_MAKE, null);
            exif.setAttribute(ExifInterface.TAG_MODEL, null);
            
            // setAttribute with null only removes the tags in memory; nothing reaches the file
            // until this call.
            exif.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
