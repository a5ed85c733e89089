/*
 * Stateless static helpers for text repair, clock times on Calendar dates, numeric codes from card
 * bytes and reading streams; withTimeOf parses the HH:MM shape that formatTime produces.
 */
package com.dalbelia.metrovalencia.card;

import android.content.Context;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class TimeParser {
    public static String fixAccents(String input){
        // replaceAll takes regular expressions, but no pattern here has a metacharacter, so each
        // matches literally, and the replacements run in the listed order.
        return  input.replaceAll("Ã©", "é")
                     .replaceAll("Ã\u00ad", "í")
                     .replaceAll("Ã³", "ó")
                     .replaceAll("&iacute;", "í")
                     .replaceAll("Ã¨","è")
                     .replaceAll("Ãº","ú");
    }
    public static Calendar withTimeOf(Calendar source, String hourString){
        String [] hourMinute = hourString.split(":");
        if (hourMinute.length < 2){
            throw new IllegalArgumentException();
        }
        // Only the first two fields are read, so "08:05:30" gives 8 and 5 and the seconds are
        // dropped; a non-numeric part throws NumberFormatException.
        int hour    = Integer.valueOf(hourMinute[0], 10);
        int minute  = Integer.valueOf(hourMinute[1], 10);

        // Only the date is taken from source; the new calendar uses the default time zone.
        Calendar result = new GregorianCalendar();
        result.set(Calendar.YEAR, source.get(Calendar.YEAR));
        result.set(Calendar.MONTH, source.get(Calendar.MONTH));
        result.set(Calendar.DAY_OF_MONTH, source.get(Calendar.DAY_OF_MONTH));
        result.set(Calendar.HOUR_OF_DAY, hour);
        result.set(Calendar.MINUTE, minute);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);

        return result;
    }
    public static String formatTime(Calendar time){
        int hour    = time.get(Calendar.HOUR_OF_DAY);
        int minute  = time.get(Calendar.MINUTE);
        return String.format("%02d:%02d", hour, minute);
    }

    // Reads the bytes as a little-endian unsigned number
    private static long bytesToLong(byte[] bytes) {
        long result = 0;
        for (int i = 0; i < bytes.length; i++) {
            // Byte i is weighted by 256^i, so {0x01, 0x02} gives 1 + 2*256 = 513.
            result = (long) (result + (bytes[i] & 0xFF) * Math.pow(256, i));
        }
        return result;
    }
    public static String toCode(byte[] data) {
        int checkDigit = 0;
        if (data.length > 0) {
            checkDigit = data[0];
            for (int i = 1; i < data.length; i++) {
                checkDigit ^= data[i];
            }
            // A negative byte sign-extends in the XOR; & 0xFF keeps the low eight bits, then % 100
            // gives a value from 0 to 99.
            checkDigit &= 0xFF;
            checkDigit = checkDigit % 100;
        }
        // For {0x01, 0x02} the XOR is 3 and the value is 513, giving "000000051303"; an empty
        // array gives twelve zeros.
        return String.format("%010d", bytesToLong(data)) + String.format("%02d", checkDigit);
    }

    // An utility method to show long 'Toast' messages
    public static void showToast(Context context, String text){
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    // An utility method to perform a read from an InputStream
    public static String readStream(InputStream stream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = stream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, length);
        }
        byteArrayOutputStream.close();
        // The caller's stream is closed too, and the bytes are decoded with the platform default
        // charset.
        stream.close();
        return byteArrayOutputStream.toString();
    }
}
