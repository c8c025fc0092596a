package com.zallatia.unimagsdk.io;

import android.media.AudioTrack;

import IDTech.MSR.XMLManager.StructConfigParameters;

/**
 * Stand-in for the UniMag SDK's base of the player that turns a command into audio for the
 * reader, with the profile it plays by.
 */
public abstract class PlayerAudioTrack {

    protected StructConfigParameters config = new StructConfigParameters();

    public abstract AudioTrack getCommandAudioTrack(byte[] command);
}
