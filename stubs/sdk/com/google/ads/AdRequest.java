package com.google.ads;

/** Stand-in for the ad SDK's request: no ad service is reached from this build. */
public class AdRequest {
}
