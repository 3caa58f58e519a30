/*
 * Application subclass that adds nothing to Application's default behavior.
 */
package com.midador.chorditor;

import android.app.Application;

public class ChorditorApp extends Application {

}
