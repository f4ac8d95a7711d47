package com.zenneto.lib.logtracker;

public final class R {
}
