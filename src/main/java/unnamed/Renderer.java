package unnamed;

/**
 * Scene renderer of a session (the "scene" registration); the session draws its actors only
 * while one is set.
 */
public class Renderer {
}
