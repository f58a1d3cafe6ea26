package com.sec.android.band.wifi;

public class RvfManager {
}
