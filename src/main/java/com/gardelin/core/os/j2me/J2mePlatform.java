/*
 * Provides the game's platform services on a MIDP device. Most factory methods return a new object
 * on each call; getInput returns the one SmsFactory made in the constructor, and the two
 * store-opening methods first look in RecordStoreWrapper.instances, so a name that is already open
 * gives back its existing wrapper. The MIDlet passed to the constructor is used to set the current
 * display, to quit and to open URLs. Failures become null returns (loadImage, openStream,
 * openExistingStore) or printed stack traces, not exceptions.
 */
package com.gardelin.core.os.j2me;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AudioFactory;
import unnamed.ClassRegistry;
import unnamed.ClassRegistry2;
import unnamed.ComponentVector;
import unnamed.ConnectionFactory;
import unnamed.ElementList;
import unnamed.GameCanvas;
import unnamed.GameView;
import unnamed.KeyValueStore;
import unnamed.ObjectCache;
import unnamed.Picture;
import unnamed.Platform;
import unnamed.RandomSource;
import unnamed.RandomSource2;
import unnamed.RecordStoreAccess;
import unnamed.RecordStoreWrapper;
import unnamed.Renderable;
import unnamed.Sized;
import unnamed.SmsFactory;
import unnamed.TextFont;
import unnamed.Toggle;

public final class J2mePlatform implements Platform {

	/**
	 * The single SmsFactory handed out by getInput; every call returns this same object.
	 */
	private SmsFactory store;
	private J2melet midlet;
	public J2mePlatform(J2melet midlet) {
		this.midlet = midlet;
		store = new SmsFactory();
	}
	
	public final GameView createCanvas(Renderable renderable) {
		GameCanvas canvas = new GameCanvas(renderable);
		// Each call replaces whatever the display showed, so the newest canvas is always the one
		// in front.
		Display.getDisplay(this.midlet).setCurrent(canvas);
		return canvas;
	}

	public final ElementList createList() {
		return new ComponentVector();
	}

	public final TextFont createFont(int face, int style, int size) {
		// The face and style arguments are ignored; the font is always the plain system face with
		// only the size passed through.
		return new TextFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
	}

	public final Sized loadImage(String path) {
		Image image;
		try {
			image = Image.createImage(path);
		}
		catch(IOException e) {
			// A missing or unreadable image gives null rather than an exception, so callers must
			// check for null.
			return null;
		}
		return new Picture(image);
	}

	public final ClassRegistry loadClassRegistry(String path) {
		return new ClassRegistry2(path);
	}

	public final AudioFactory createAudioFactory() {
		return new AudioFactory();
	}

	public final Toggle createToggle() {
		return new Toggle();
	}

	public final DataInputStream openStream(String name) {
		InputStream in = getClass().getResourceAsStream(name);
		// getResourceAsStream gives null for an absent resource, and that null is passed on rather
		// than wrapped.
		if(in == null) return null;
		return new DataInputStream(in);
	}

	public final KeyValueStore createCache() {
		return new ObjectCache();
	}

	public final RandomSource createRandom() {
		return new RandomSource2();
	}

	public final RecordStoreAccess openExistingStore(String name) {
		// A wrapper already registered for the name is reused. Otherwise a new one is built only
		// if the store exists, and null is returned if it does not.
		RecordStoreAccess access = (RecordStoreAccess)RecordStoreWrapper.instances.get(name);
		if(access != null) return access;
		if(RecordStoreWrapper.exists(name))
			return new RecordStoreWrapper(name);
		return null;
	}

	public final RecordStoreAccess openOrCreateStore(String name) {
		RecordStoreAccess access = (RecordStoreAccess)RecordStoreWrapper.instances.get(name);
		if(access != null)
			return access;
		// Unlike openExistingStore, this builds a wrapper even when no store exists under the name
		// yet.
		return new RecordStoreWrapper(name);
	}

	public final void deleteStore(String name) {
		// A name with no store is ignored. An open wrapper for it is closed before the delete, so
		// the delete never runs on a store this code still holds.
		if(!RecordStoreWrapper.exists(name))
			return;
		RecordStoreWrapper wrapper = (RecordStoreWrapper)RecordStoreWrapper.instances.get(name);
		if(wrapper != null)
			wrapper.close();
		RecordStoreWrapper.deleteStore(name);
	}

	public final void exitApp() {
		try {
			// destroyApp(false) lets the MIDlet refuse. A refusal only prints its trace, and
			// notifyDestroyed still ends the application.
			midlet.destroyApp(false);
		}
		catch(MIDletStateChangeException e) {
			e.printStackTrace();
		}
		midlet.notifyDestroyed();
	}

	public final void openUrl(String url) {
		try {
			// The URL is handed to the device. If it cannot be handled, the error is printed and
			// the game carries on.
			midlet.platformRequest(url);
		}
		catch(ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}

	public final ConnectionFactory getInput() {
		return store;
	}

	public final void collectGarbage() {
		// System.gc is only a request. The 100 ms sleep holds the caller so the collector has time
		// to run before work resumes.
		System.gc();
		try {
			Thread.sleep(100);
		}
		catch(InterruptedException e) {
			e.printStackTrace();
		}
	}

	public final long getTime() {
		return System.currentTimeMillis();
	}
}
