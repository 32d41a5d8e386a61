/*
 * Converts a text duration such as "3D 5H 4M 2S" to milliseconds, and formats millisecond counts
 * as short display strings in three styles. Each formatter first truncates to whole seconds, then
 * splits the value into hours, minutes and seconds with integer division. formatCountdown and
 * formatDuration also split days out of the hours. formatSeconds passes its value on to
 * formatClock.
 */
package com.taltavik.newgameproject.shop;

public class Time {

    public static long parseDuration(String duration) {
        // Spaces are removed so that the text between two markers parses as a number.
        duration = duration.replace(" ", "");
        //format-> "3D 5H 4M 2S"
        int dPos = duration.indexOf("D");
        // The H, M and S markers must all be present and in that order. D is optional, and without
        // it dPos is -1, so hours start at index 0.
        int hPos = duration.indexOf("H");
        int mPos = duration.indexOf("M");
        int sPos = duration.indexOf("S");
        float d = 0, h, m, s;

        if(dPos != -1) {
            d = Float.parseFloat(duration.substring(0, dPos));
        }

        h = Float.parseFloat(duration.substring(dPos + 1, hPos));

        m = Float.parseFloat(duration.substring(hPos + 1, mPos));

        s = Float.parseFloat(duration.substring(mPos + 1, sPos));

        // Example: "1D 2H 3M 4S" gives ((1*24 + 2)*3600 + 3*60 + 4)*1000 = 93784000 ms.
        long time = (long )((((d*24) + h)*3600 + m*60 + s)*1000);

        return time;
    }

    public static String formatClock(long timeLeft) {
        // Fractions of a second are truncated here.
        int secondsLeft = (int) (timeLeft / 1000);

        int hours = secondsLeft / 3600;
        int minutes = (secondsLeft - hours * 3600) / 60;
        int seconds = secondsLeft - (hours * 3600 + minutes * 60);

        // Hours are never split into days, and once hours are non-zero the seconds are dropped.
        // For example, 3725000 ms is 3725 s, which is 1 h 2 m 5 s and prints as "1h:2m".
        if(hours == 0)
        {
            if(minutes == 0)
            {
                if(seconds == 0)
                    return "0s";
                else
                    return seconds+"s";
            }
            else
                return minutes+"m:"+seconds+"s";
        }
        else
            return hours+"h:"+minutes+"m";
    }

    public static String formatCountdown(long timeLeft) {
        int secondsLeft = (int) (timeLeft / 1000);

        int hours = secondsLeft / 3600;
        int minutes = (secondsLeft - hours * 3600) / 60;
        int seconds = secondsLeft - (hours * 3600 + minutes * 60);

        // Example: 90061000 ms is 90061 s, or 25 h 1 m 1 s, which becomes 1 day and 1 hour and
        // prints as "1d 1h".
        int days = hours / 24;
        hours = hours - (days * 24);

        // The check runs after the split, so any negative input gives "0h 0m" whatever its parts
        // were.
        if(timeLeft < 0) {
            return "0h 0m";
        }
        if(days == 0)
        {
            if(hours == 0)
            {
                if(minutes == 0)
                {
                    if(seconds <= 0)
                        return "0h 0m";
                    else
                        return seconds+"s";
                }
                else
                    return minutes+"m "+seconds+"s";
            }
            else
                return hours+"h "+minutes+"m";
        }
        else
            return days+"d "+hours+"h";
    }

    public static String formatDuration(long timeLeft){

        int secondsLeft = (int) (timeLeft / 1000);

        int hours = secondsLeft / 3600;
        int minutes = (secondsLeft - hours * 3600) / 60;
        int seconds = secondsLeft - (hours * 3600 + minutes * 60);

        int days = hours / 24;
        hours = hours - (days * 24);

        // Only the largest non-zero unit is shown, apart from hours, which also show minutes. Zero
        // prints as "00:00".
        if(days == 0)
        {
            if(hours == 0)
            {
                if(minutes == 0)
                {
                    if(seconds == 0)
                        return "00:00";
                    else
                        return seconds+" seconds";
                }
                else
                    return minutes+" minutes";
            }
            else
                return hours+" hours & "+minutes+" minutes";
        }
        else
            return days+" days";
    }

    /**
     * formatClock for a time given in seconds.
     */
    public static String formatSeconds(int seconds) {
        // Multiplying by a long keeps large second counts from overflowing int.
        return formatClock(seconds * 1000L);
    }
}
