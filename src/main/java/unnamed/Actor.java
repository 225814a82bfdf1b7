package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class Actor extends MatrixTransform {
	private boolean active;
	private boolean drawable;
	public int nameHash;
	public int flags;
	public int renderFlags;
	public Updatable2 controller;
	public Playable frameSet;
	private Component animator;
	AnimationSet animationSet;
	public int currentSequence;
	private int motionStatus;
	public int frameTick;
	public int speedScale;
	public Actor parent;
	private ElementList children = GameLoop.platform.createList();
	public int statusFlags;
	
	public Actor() { 
		this.active = true; 
		this.drawable = true;
		// A currentSequence of -1 means no track has been set yet; setSequence and playSequence set
		// it from the track's id.
		this.currentSequence = -1; 
		this.speedScale = 1024; 
	}
	
	public final void applyFrame() {
		if ((this.flags & 56) == 0) 
			return;
		if (this.frameSet == null) 
			return;
		if (this.animationSet == null) 
			return;
		if (this.animator == null) 
			return;

		this.animator.applyFrame(this.frameSet, this.frameTick);
	}

	public void setSequence(int id, int startTick) {
		this.motionStatus = 0;
		this.frameTick = startTick;
		if (this.animationSet == null) 
			return;
		
		if(id != -1) {
			Component found;
			// The new track is attached in place of the current animator; if no track matches, the
			// current animator is detached and the field becomes null.
			if((found = this.animationSet.findTrackById(id)) != null) {
				found.attach(this.animator);
			} else if (this.animator != null) {
				this.animator.detach();
			}
			this.animator = found;
			if(this.animator != null) {
				this.currentSequence = this.animator.getId();
			}
		}
	}

	/**
	 * Switches to the animation set with the given id; the next played motion comes from it.
	 */
	public void loadMotion(int id) {
		AnimationSet found;
		if (this.frameSet != null && (found = this.frameSet.findAnimationSet(id)) != null && found != this.animationSet) {
			this.animationSet = found;
			this.currentSequence = -1;
		}
	}

	public void playSequence(int id) {
		this.motionStatus = 0;
		this.frameTick = 0;
		// Clears the end-frame bit so isEndFrame is false straight after restarting, until the
		// next animate step.
		this.statusFlags &= ~0x002;
		if (this.animationSet == null) return;
		
		if(id != -1) {
			Component found;
			if((found = this.animationSet.findTrackById(id)) != null) {
				found.attach(this.animator);
			} else if (this.animator != null) {
				this.animator.detach();
			}
			this.animator = found;
			if(this.animator != null) {
				this.currentSequence = this.animator.getId();
			}
		}
	}

	public void animate(int dt) { //update and animate if needed
		if (this.controller != null) {
			this.controller.update();
		}
		
		// Status bits are cleared on every update, so isEndFrame and hasArrived only report what
		// happened during the latest step.
		this.statusFlags = 0;
		if ((this.flags & 0x38) != 0) {
			// The dt argument is ignored and replaced by the global frame delta, so every actor
			// advances by the same time step.
			dt = GameLoop.frameDelta;
			if (this.frameSet == null) return;
			if (this.animationSet == null) return;
			if (this.animator == null) return;

			// packed result: bits 0-1 the status passed in, bits 2-3 the new status, rest frame tick
			int packed = this.animator.advance(this.frameSet, this.frameTick, this.motionStatus, dt * this.speedScale);
			int status = packed & 0x3;
			
			if (status == 1) {
				this.statusFlags = this.statusFlags | 0x004;
			} else if (status == 2) {
				this.statusFlags = this.statusFlags | 0x002;
			}
			
			this.motionStatus = (packed >> 2) & 0x3;
			// This is an arithmetic shift, so a negative packed value gives a negative frame tick.
			this.frameTick = packed >> 4;
		}
	}

	public void update(int dt) {
		this.animate(dt);
		
		// Flag 0x100 moves frame application from update to render, so the frame is applied once
		// on either path, never on both.
		if ((this.flags & 0x100)==0) {
			this.applyFrame();
		}
		this.updateTransform();

		ElementList children = this.children;  
		// Children are walked from last to first, and only those with flag bits 0x30 set and
		// active are updated.
		for (int i = (children.size() - 1); i >= 0; i--) {
			Actor child;
			if (((child = (Actor) children.elementAt(i)).flags & 0x30) != 0) {
				if (child.active)
				{
					child.update(dt);
				}
			}
		}
	}	

	public void updateTransform() { 
		// Flag 0x040 leaves the transform untouched here and makes render draw with a null
		// transform.
		if ((this.flags & 0x040) == 0) {
			if (this.parent != null) {
				this.concatenate(this.parent);
				this.updatePosition(); // maps the origin to the new position
				return;
			} 
			this.applyTransform();
		}
	}

	public void render(RenderContext renderer) {
		if(frameSet == null) return;
		if((this.flags & 0x100)!=0) {
			applyFrame();
		}
		if((this.flags & 0x040)!=0) {
			renderer.drawMesh(this.frameSet, null);
		}
		else {
			renderer.drawMesh(this.frameSet, this.transform);
		}
		ElementList children = this.children;
		for (int i = (children.size() - 1); i >= 0; i--) {
			Actor child;
			if (((child = (Actor)children.elementAt(i)).flags & 0x003) != 0) {
				if (child.drawable) {
					child.render(renderer);
				}
			}
		}
	}

	protected void decode(DataInputStream dis) throws IOException {
		GameLoop.actorReader.read(this, dis);
		loadDefaultAnimation();
		applyTransform();
		if(this.frameSet != null) {
			this.frameSet.setRenderFlags(this.renderFlags);
		}
	}
	private void loadDefaultAnimation() {
		if(this.frameSet != null) {
			int id = this.frameSet.getDefaultAnimationSet();
			int sequence = this.frameSet.getDefaultSequence();
			this.motionStatus = 0;
			this.frameTick = 0;
			if(this.frameSet == null) return;
			// An animation set id of -1 keeps the current set. If the lookup fails, the set and the
			// animator are dropped and no sequence is played.
			if(id != -1) {
				AnimationSet found;
				if((found = this.frameSet.findAnimationSet(id)) != null) {
					this.animationSet = found;
				} else if(this.animationSet != null) {
					this.animationSet = null;
					if(this.animator != null) {
						this.animator.detach();
						this.animator = null;
					}
					return;
				}
			}
			this.playSequence(sequence);
		}
	}
	public static void decodeSafely(DataInputStream dis, Actor obj) {
		if (dis == null)
			return;
		try {
			obj.decode(dis);
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Bit 8 is raised by VehicleEntity when a move reaches its target.
	 */
	public final boolean hasArrived() {
		boolean arrived = false;
		if((this.statusFlags & 0x008) != 0) {
			arrived = true;
		}
		return arrived;
	} 

	public final boolean isEndFrame() {
		boolean endFrame = false;
		if((this.statusFlags & 0x002) != 0) {
			endFrame = true;
		}
		return endFrame;
	}

	public static void assignFrameSet(Actor obj, String key) {
		obj.frameSet = loadFrameSet(key);
		obj.loadDefaultAnimation();
	}
	public static Playable loadFrameSet(String key) {
		Playable p;
		KeyValueStore store = GameScreen.resourceCache;
		// A cached entry is not returned itself; the caller gets the result of copy on it.
		// A newly created one is cached and returned directly.
		if((p = (Playable)store.get(key))!= null) {
			return p.copy();
		}
		if ((p = GameScreen.rendererRef.createModel(key)) != null) {
			store.put(key, p);
			return p;
		}
		return null;
	}
	public void releaseReferences() {
		super.releaseReferences();	
		if (this.frameSet != null) {
			this.frameSet.release();
			this.frameSet = null;
		}
		if (this.animator != null) {
			this.animator = null;
		}
		if (this.animationSet != null) {
			this.animationSet.release();
			this.animationSet = null;
		}
		ElementList children = this.children;
		for (int i = (children.size() - 1); i >= 0; i--){ 
			((Actor)children.elementAt(i)).releaseReferences();
		}
		// Children are released before the list is cleared, so each child drops its own references
		// first.
		children.removeAllElements(); // clear the list object
	}
}
