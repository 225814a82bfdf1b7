/*
 * Abstract MIDlet base with an empty destroyApp that never throws; subclasses supply startApp and
 * pauseApp.
 */
package com.gardelin.core.os.j2me;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class J2melet extends MIDlet {
	
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {}
}
