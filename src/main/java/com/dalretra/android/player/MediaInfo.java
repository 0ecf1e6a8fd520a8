/*
 * Carries player and stream state as public int fields with no methods, so callers fill and read
 * it directly and no value is checked.
 */
package com.dalretra.android.player;

public class MediaInfo {
       public int video_available;
       public int audio_available;
       public int live;
       public int cur_play_pos;
       public int dwDuration;
       public int format;
       public int channels;
       public int freq;
       public int fps;
       public int videoWidth;
       public int videoHeight;
       public int skipped;
       public int delivered;
       public int already_buffer_time;
}
