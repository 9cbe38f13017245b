package com.norsarix.xplay.activities;

public final class R {
}
