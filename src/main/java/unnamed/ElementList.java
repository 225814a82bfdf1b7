package unnamed;

/**
 * Ordered list of objects, as the platform hands it out; the members are those of Vector.
 */
public interface ElementList {

    public int size();

    public Object elementAt(int index);

    public void addElement(Object obj);

    /**
     * Returns whether the object was found and removed, as Vector does.
     */
    public boolean removeElement(Object obj);

    public void removeElementAt(int index);

    public void removeAllElements();
}
