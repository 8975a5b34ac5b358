package com.google.ads;

/** Stand-in for the AdMob SDK's ad type, which can't be had here. */
public interface Ad {
}
