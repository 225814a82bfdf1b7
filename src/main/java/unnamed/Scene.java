package unnamed;

public class Scene {

    /** The controlling screen. */
    public GameScreen2 controller;

    /**
     * Both lists are made by GameLoop.platform when the Scene is built, so the platform must exist
     * before any Scene is created.
     */
    private ElementList pages = GameLoop.platform.createList();
    public ElementList locations = GameLoop.platform.createList();

    public int locationId;
    public int sceneId;
    public int pageIndex;

    public static ClassRegistry classRegistry;

    /**
     * Add a PageRef object to this scene.
     *
     * @param obj the object to add.
     */
    public final void addPage(PageRef obj) {
        pages.addElement(obj);
    }

    /**
     * Linearly search for a PageRef by its page index.
     *
     * @param pageIndex expected page index
     * @return the matching PageRef, or null if not found
     */
    public final PageRef findPage(int pageIndex) {
        // The first match wins when several refs share a page index.
        int count = pages.size();
        for (int i = 0; i < count; i++) {
            PageRef ref = (PageRef) pages.elementAt(i);
            if (ref.pageIndex == pageIndex) {
                return ref;
            }
        }
        return null;
    }

    /**
     * Creates a new object instance of the named class using reflection.
     * The class name is resolved via {@link ClassRegistry}.
     *
     * @param className name of the class to instantiate
     * @return new instance, or null if class could not be loaded
     * @see ClassRegistry
     */
    public static Object createInstance(String className) {
        Class cls;
        Object obj;

        obj = null;
        // classRegistry is static and must be set before the first call, or this throws on a null
        // reference.
        cls = classRegistry.find(className);
        if (cls == null) {
            return obj;
        }
        try {
            // Needs a public no-argument constructor; if instantiation fails, the trace is printed
            // and null is returned, as for an unknown name.
            obj = cls.newInstance();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
        return obj;
    }

    /**
     * Pauses the controller, if any.
     */
    public void onHide() {
        if (controller != null) {
            controller.pause();
        }
    }
}
