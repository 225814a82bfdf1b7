package unnamed;

/**
 * Collision context of a scene (the "collide" registration); actors receive it in their
 * collision hooks.
 */
public class Aim {
}
