/*
 * Empty class with no members, named like android.media.MediaPlayer.
 */
package com.brimevel;

public class MediaPlayer{
}
